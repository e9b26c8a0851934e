/*
 * Builds a login script by reading the script.js resource beside this class and putting the
 * escaped username and password in place of the uuuu and pppp placeholders. A failure to read the
 * resource is rethrown as an unchecked Error.
 */
package com.fensalix.bfolders.autologin;

import java.io.IOException;
import java.io.InputStream;

import unnamed.FileUtils;

public class AutoLogin
{
  // ===========================================================
  // Class Methods
  // ===========================================================

  public static String buildScript(final CharSequence username, final CharSequence password)
  {
    final InputStream stream = AutoLogin.class.getResourceAsStream("script.js");
    String script;

    try
    {
      script = FileUtils.readStream(stream);
    }
    catch (final IOException ex)
    {
      throw new Error(ex);
    }

    // Every "uuuu" in the script is replaced, not just the first; the inserted text is escaped for
    // a quoted script string.
    script = script.replace("uuuu", escape(username));
    script = script.replace("pppp", escape(password));

    return script;
  }

  private static String escape(final CharSequence text)
  {
    final StringBuilder buffer = new StringBuilder();
    for (int i = 0; i < text.length(); i++)
    {
      final char c = text.charAt(i);
      if (c == '\\' || c == '\'' || c == '"' || c < ' ' || c == '\u2028' || c == '\u2029')
      {
        buffer.append(String.format("\\u%04x", (int) c));
      }
      else
      {
        buffer.append(c);
      }
    }
    return buffer.toString();
  }
}
