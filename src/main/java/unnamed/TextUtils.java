package unnamed;

/**
 * Text helpers for item titles.
 */
public class TextUtils
{
  /** The first non-blank line of the text, trimmed; empty when there is none. */
  public static String asText(String text)
  {
    // "\n  Hello \nWorld" gives "Hello".
    String[] lines = text.split("\r\n|\r|\n");
    for (int i = 0; i < lines.length; i++) {
      if (lines[i].trim().length() > 0) {
        return lines[i].trim();
      }
    }
    return "";
  }
}
