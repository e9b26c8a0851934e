package unnamed;

import java.nio.charset.Charset;
import java.util.List;

public class PalmAddressesCsvImporter extends ContactCsvImporter
{
  public PalmAddressesCsvImporter(DataStore store, Charset charset)
  {
    super(store, charset);
  }

  private void normalizeLineEndings(List list)
  {
    for (int i = 0; i < list.size(); ++i)
    {
      String str = (String) list.get(i);

      str = str.replace("\r\r\n", "\n");
      str = str.replace("\r\n", "\n");
      str = str.replace('\r', '\n');
      str = str.replace('\u000b', '\n');

      list.set(i, str);
    }
  }

  @Override
  protected void processRow(Object node, List args)
    throws StorageException, FormatException, CorruptedDatabaseException, ParseException,
           MissingChildException, MalformedDataException, ProtocolException, BlobException,
           ExportException
  {
    normalizeLineEndings(args);

    if (args.size() != 42)
      throw new MalformedDataException();

    node = resolvePath(node, (String) args.get(20));

    Object object = context.createObjectOfType(node, "jla:Contact");

    addIfPresent(object, "jlas:name", buildFullName(args));
    addIfPresent(object, "jlas:email", (String) args.get(6));
    addIfPresent(object, "jlas:telcell", (String) args.get(7));
    addIfPresent(object, "jlas:org", (String) args.get(3));
    addIfPresent(object, "jlas:jtitle", (String) args.get(2));
    addIfPresent(object, "jlas:url", (String) args.get(33));
    addIfPresent(object, "jlas:telwork", (String) args.get(4));
    addIfPresent(object, "jlas:faxwork", (String) args.get(22));
    addIfPresent(object, "jlas:adrwork", buildWorkAddress(args));
    addIfPresent(object, "jlas:telhome", (String) args.get(5));
    addIfPresent(object, "jlas:adrhome", buildHomeAddress(args));

    addCustomField(object, args, 8, "Main");
    addCustomField(object, args, 21, "Other");
    addCustomField(object, args, 35, "IM 1");
    addCustomField(object, args, 36, "IM 2");
    addCustomField(object, args, 14, "Custom 1");
    addCustomField(object, args, 15, "Custom 2");
    addCustomField(object, args, 16, "Custom 3");
    addCustomField(object, args, 17, "Custom 4");
    addCustomField(object, args, 37, "Custom 5");
    addCustomField(object, args, 38, "Custom 6");
    addCustomField(object, args, 39, "Custom 7");
    addCustomField(object, args, 40, "Custom 8");
    addCustomField(object, args, 41, "Custom 9");

    String note = buildNote(args);

    if (note.length() > 0)
    {
      context.setString(object, "jlas:note", note);

      context.removeKey(object, "jla:HasNote");
    }
  }

  private String buildNote(List args)
  {
    StringBuffer buffer = new StringBuffer();

    String str = (String) args.get(18);

    if (str.length() > 0)
      buffer.append(str);

    appendLabeled(buffer, "Other address", buildOtherAddress(args));

    appendLabeled(buffer, "Main", (String) args.get(8));
    appendLabeled(buffer, "Birthday", (String) args.get(34));
    appendLabeled(buffer, "Other", (String) args.get(21));
    appendLabeled(buffer, "IM 1", (String) args.get(35));
    appendLabeled(buffer, "IM 2", (String) args.get(36));
    appendLabeled(buffer, "Custom 1", (String) args.get(14));
    appendLabeled(buffer, "Custom 2", (String) args.get(15));
    appendLabeled(buffer, "Custom 3", (String) args.get(16));
    appendLabeled(buffer, "Custom 4", (String) args.get(17));
    appendLabeled(buffer, "Custom 5", (String) args.get(37));
    appendLabeled(buffer, "Custom 6", (String) args.get(38));
    appendLabeled(buffer, "Custom 7", (String) args.get(39));
    appendLabeled(buffer, "Custom 8", (String) args.get(40));
    appendLabeled(buffer, "Custom 9", (String) args.get(41));

    return buffer.toString();
  }

  private String buildWorkAddress(List args)
  {
    StringBuffer buffer = new StringBuffer();

    String str = (String) args.get(9);

    if (str.length() > 0)
      buffer.append(str);

    str = (String) args.get(10);

    if (str.length() > 0)
    {
      if (buffer.length() > 0)
        buffer.append('\n');

      buffer.append(str);
    }

    str = (String) args.get(11);

    if (str.length() > 0)
    {
      buffer.append(", ");
      buffer.append(str);
    }

    str = (String) args.get(12);

    if (str.length() > 0)
    {
      buffer.append(' ');
      buffer.append(str);
    }

    str = (String) args.get(13);

    if (str.length() > 0)
    {
      if (buffer.length() > 0)
        buffer.append('\n');

      buffer.append(str);
    }

    return buffer.toString();
  }

  private void addIfPresent(Object object, String name, String value)
    throws ParseException
  {
    if ((value == null) || (value.length() > 0))
      context.setString(object, name, value);
  }

  private String buildFullName(List args)
  {
    StringBuffer buffer = new StringBuffer();

    String str = (String) args.get(1);

    if (str.length() > 0)
    {
      buffer.append(str);
      buffer.append(" ");
    }

    str = (String) args.get(0);

    if (str.length() > 0)
    {
      buffer.append(str);
      buffer.append(" ");
    }

    return buffer.toString().trim();
  }

  private String buildOtherAddress(List args)
  {
    StringBuffer buffer = new StringBuffer();

    String str = (String) args.get(28);

    if (str.length() > 0)
      buffer.append(str);

    str = (String) args.get(29);

    if (str.length() > 0)
    {
      if (buffer.length() > 0)
        buffer.append('\n');

      buffer.append(str);
    }

    str = (String) args.get(30);

    if (str.length() > 0)
    {
      buffer.append(", ");
      buffer.append(str);
    }

    str = (String) args.get(31);

    if (str.length() > 0)
    {
      buffer.append(' ');
      buffer.append(str);
    }

    str = (String) args.get(32);

    if (str.length() > 0)
    {
      if (buffer.length() > 0)
        buffer.append('\n');

      buffer.append(str);
    }

    return buffer.toString();
  }

  private String buildHomeAddress(List args)
  {
    StringBuffer buffer = new StringBuffer();

    String str = (String) args.get(23);

    if (str.length() > 0)
      buffer.append(str);

    str = (String) args.get(24);

    if (str.length() > 0)
    {
      if (buffer.length() > 0)
        buffer.append('\n');

      buffer.append(str);
    }

    str = (String) args.get(25);

    if (str.length() > 0)
    {
      buffer.append(", ");
      buffer.append(str);
    }

    str = (String) args.get(26);

    if (str.length() > 0)
    {
      buffer.append(' ');
      buffer.append(str);
    }

    str = (String) args.get(27);

    if (str.length() > 0)
    {
      if (buffer.length() > 0)
        buffer.append('\n');

      buffer.append(str);
    }

    return buffer.toString();
  }

  private void appendLabeled(StringBuffer buffer, String label, String value)
  {
    if (value.length() > 0)
    {
      if (buffer.length() > 0)
        buffer.append('\n');

      buffer.append(label);
      buffer.append(": ");
      buffer.append(value);
    }
  }
}
