/*
 * Imports one row of a 52-column tab-separated address export as a jla:Contact object. Columns 49
 * and 50 give the folder the contact goes into, and fixed column numbers map to the name, phones,
 * email, organization, addresses and custom fields. Empty strings are not stored. The comment,
 * nickname, birthday and nine custom columns are also gathered into one note; when that note is
 * non-empty, it is stored and the jla:HasNote key is removed.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.List;

public class PalmAddressesTabImporter extends TabNoteImporter {

  public PalmAddressesTabImporter(DataStore store, Charset charset) {
    super(store, charset);
  }

  protected void processRow(Object container, List values) throws StorageException, FormatException, CorruptedDatabaseException, ParseException, MissingChildException, MalformedDataException, ProtocolException, BlobException, ExportException {
    normalizeLines(values);
    // Columns are counted after normalizeLines, and any count other than 52 rejects the row before
    // anything is created.
    if (values.size() != 52) {
      throw new MalformedDataException();
    }

    // Folder path is columns 49 and 50 joined by a space and trimmed; "Ann" and "" gives "Ann".
    String path = ((String)values.get(49)) + " " + ((String)values.get(50));
    path = path.trim();
    Object child = resolvePath(container, path);

    Object contact = context.createObjectOfType(child, "jla:Contact");

    setStringIfPresent(contact, "jlas:name", buildName(values));

    setStringIfPresent(contact, "jlas:email", (String)values.get(36));
    // Paired columns are joined by a space and trimmed, so two empty columns give "", which
    // setStringIfPresent skips; "555" and "" gives "555".
    setStringIfPresent(contact, "jlas:telcell", (((String)values.get(32)) + " " + ((String)values.get(33))).trim());
    setStringIfPresent(contact, "jlas:org", (((String)values.get(6))+" "+((String)values.get(7))).trim());
    setStringIfPresent(contact, "jlas:jtitle", ((String)values.get(5)));
    setStringIfPresent(contact, "jlas:url", ((String)values.get(37)));

    setStringIfPresent(contact, "jlas:telwork", (((String)values.get(23))+" "+((String)values.get(24))).trim());
    setStringIfPresent(contact, "jlas:faxwork", (((String)values.get(29))+" "+((String)values.get(30))).trim());
    setStringIfPresent(contact, "jlas:adrwork", buildWorkAddress(values));

    setStringIfPresent(contact, "jlas:telhome", (((String)values.get(26))+" "+((String)values.get(27))).trim());

    setStringIfPresent(contact, "jlas:adrhome", buildHomeAddress(values));
    // The nickname and the nine custom columns go into custom fields here and also into the note
    // built below.
    addCustomField(contact, values, 2, "Nickname");
    addCustomField(contact, values, 38, "Custom 1");
    addCustomField(contact, values, 39, "Custom 2");
    addCustomField(contact, values, 40, "Custom 3");
    addCustomField(contact, values, 41, "Custom 4");
    addCustomField(contact, values, 42, "Custom 5");
    addCustomField(contact, values, 43, "Custom 6");
    addCustomField(contact, values, 44, "Custom 7");
    addCustomField(contact, values, 45, "Custom 8");
    addCustomField(contact, values, 46, "Custom 9");
    String note = buildNote(values);
    if ( note.length() > 0 ) {
       context.setString(contact, "jlas:note", note);
       context.removeKey(contact, "jla:HasNote");
    }

  }

  private String buildNote(List l) {
    StringBuffer result = new StringBuffer();

    String comment = ((String)l.get(34));
    // The comment column leads the note without a label; each labeled part after it starts on its
    // own line.
    if ( comment.length() > 0 ) {
       result.append(comment);
    }

    appendLabeled(result, "Nickname", (String)l.get(2));
    appendLabeled(result, "Birthday", (String)l.get(35));
    appendLabeled(result, "Custom 1", (String)l.get(38));
    appendLabeled(result, "Custom 2", (String)l.get(39));
    appendLabeled(result, "Custom 3", (String)l.get(40));
    appendLabeled(result, "Custom 4", (String)l.get(41));
    appendLabeled(result, "Custom 5", (String)l.get(42));
    appendLabeled(result, "Custom 6", (String)l.get(43));
    appendLabeled(result, "Custom 7", (String)l.get(44));
    appendLabeled(result, "Custom 8", (String)l.get(45));
    appendLabeled(result, "Custom 9", (String)l.get(46));

    return result.toString();
  }

  private String buildWorkAddress(List l) {
    StringBuffer result = new StringBuffer();

    // The two street lines in columns 9 and 10 are joined by a newline and trimmed, so an empty
    // second line leaves no trailing newline.
    String adr1 = (((String)l.get(9))+ "\n" +((String)l.get(10))).trim();

    if ( adr1.length() > 0 ) {
       result.append(adr1);
    }

    String adr2 = (String)l.get(11);
    if ( adr2.length() > 0 ) {
       if ( result.length() > 0 ) {
          result.append('\n');
       }
       result.append(adr2);
    }

    String cityAdr = (String)l.get(12);
    // The city follows ", " and the state follows a space on the same line, while the country goes
    // on a new line; street "1 Main", city "Oslo", state "" and country "Norway" give "1 Main,
    // Oslo\nNorway".
    if ( cityAdr.length() > 0 ) {
       result.append(", ");
       result.append(cityAdr);
    }

    String stateAdr = (String)l.get(13);
    if ( stateAdr.length() > 0 ) {
       result.append(' ');
       result.append(stateAdr);
    }

    String countryAdr = (String)l.get(14);
    if ( countryAdr.length() > 0 ) {
       if ( result.length() > 0 ) {
          result.append('\n');
       }
       result.append(countryAdr);
    }


    return result.toString();

  }

  private void setStringIfPresent(Object contact, String key, String value) throws ParseException {
    // Only the empty string is skipped; null is still passed to context.setString.
    if ( value == null || value.length() > 0 ) {
       context.setString(contact, key, value);
    }
  }


  private String buildName(List l) {
    // The prefix, first, middle and last names (columns 3, 0, 1 and 4) are each followed by a
    // space when present, and the final trim removes the trailing space; "", "Ann", "", "Lee"
    // gives "Ann Lee".
    StringBuffer result = new StringBuffer();
    String prefix = (String)l.get(3);
    if ( prefix.length() > 0 ) {
       result.append(prefix);
       result.append(" ");
    }

    String first = (String)l.get(0);
    if ( first.length() > 0 ) {
       result.append(first);
       result.append(" ");
    }

    String middle = (String)l.get(1);
    if ( middle.length() > 0 ) {
       result.append(middle);
       result.append(" ");
    }

    String last = (String)l.get(4);
    if ( last.length() > 0 ) {
       result.append(last);
    }

    return result.toString().trim();
  }

  private String buildHomeAddress(List l) {
    // Uses the same layout as buildWorkAddress, reading columns 16 to 21 instead of 9 to 14.
    StringBuffer result = new StringBuffer();

    String adr1 = (((String)l.get(16))+ "\n" +((String)l.get(17))).trim();

    if ( adr1.length() > 0 ) {
       result.append(adr1);
    }

    String adr2 = (String)l.get(18);
    if ( adr2.length() > 0 ) {
       if ( result.length() > 0 ) {
          result.append('\n');
       }
       result.append(adr2);
    }

    String cityAdr = (String)l.get(19);
    if ( cityAdr.length() > 0 ) {
       result.append(", ");
       result.append(cityAdr);
    }

    String stateAdr = (String)l.get(20);
    if ( stateAdr.length() > 0 ) {
       result.append(' ');
       result.append(stateAdr);
    }

    String countryAdr = (String)l.get(21);
    if ( countryAdr.length() > 0 ) {
       if ( result.length() > 0 ) {
          result.append('\n');
       }
       result.append(countryAdr);
    }

    return result.toString();
  }

  private void appendLabeled(StringBuffer buff, String label, String value) {
    // An empty value adds nothing; a newline separates a new entry from any text already in the
    // buffer, giving for example "Nickname: Bo".
    if ( value.length() > 0 ) {
       if ( buff.length() > 0 ) {
          buff.append('\n');
       }
       buff.append(label);
       buff.append(": ");
       buff.append(value);
    }
  }
}
