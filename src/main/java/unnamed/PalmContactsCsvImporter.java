package unnamed;

import java.nio.charset.Charset;
import java.util.List;

public class PalmContactsCsvImporter extends ContactCsvImporter
{
   public PalmContactsCsvImporter(final DataStore store, final Charset charset)
   {
      super(store, charset);
   }

   /**
    * Util. method to convert different line-endings into the one used internally
    */
   private void normalizeLineEndings(final List fields)
   {
      for (int i = 0; i < fields.size(); i++)
      {
         final String value = (String) fields.get(i);
         final String normalized = value //
               .replace("\r\r\n", "\n") //
               .replace("\r\n", "\n") //
               .replace('\r', '\n') //
               .replace('\u000B', '\n'); // vertical tab
         fields.set(i, normalized);
      }
   }

   @Override
   protected void processRow(final Object base, final List fields)
   throws StorageException, FormatException, ParseException, MissingChildException, RepositoryException,
   ProtocolException, BlobException, ExportException
   {
      this.normalizeLineEndings(fields);
      if (fields.size() != 50)
         return;

      // the last column names the target folder
      final Object folder = this.resolvePath(base, (String) fields.get(49));

      final Object item = this.context.createObjectOfType(folder, "jla:Contact");

      this.setFieldValue(item, "jlas:name", this.buildName(fields));
      this.setFieldValue(item, "jlas:email", (String) fields.get(32));
      this.setFieldValue(item, "jlas:telcell", (String) fields.get(33));
      this.setFieldValue(item, "jlas:org", (String) fields.get(9));
      this.setFieldValue(item, "jlas:jtitle", (String) fields.get(10));
      this.setFieldValue(item, "jlas:url", (String) fields.get(37));
      this.setFieldValue(item, "jlas:telwork", (String) fields.get(28));
      this.setFieldValue(item, "jlas:faxwork", (String) fields.get(30));
      this.setFieldValue(item, "jlas:adrwork", this.buildWorkAddress(fields));
      this.setFieldValue(item, "jlas:telhome", (String) fields.get(29));
      this.setFieldValue(item, "jlas:adrhome", this.buildHomeAddress(fields));

      this.addCustomField(item, fields, 8, "Profession");
      this.addCustomField(item, fields, 5, "Nickname");
      this.addCustomField(item, fields, 31, "Other");
      this.addCustomField(item, fields, 34, "Pager");
      this.addCustomField(item, fields, 35, "IM 1");
      this.addCustomField(item, fields, 36, "IM 2");
      this.addCustomField(item, fields, 38, "Custom 1");
      this.addCustomField(item, fields, 39, "Custom 2");
      this.addCustomField(item, fields, 40, "Custom 3");
      this.addCustomField(item, fields, 41, "Custom 4");
      this.addCustomField(item, fields, 42, "Custom 5");
      this.addCustomField(item, fields, 43, "Custom 6");
      this.addCustomField(item, fields, 44, "Custom 7");
      this.addCustomField(item, fields, 45, "Custom 8");
      this.addCustomField(item, fields, 46, "Custom 9");

      final String notes = this.buildNote(fields);
      if (notes.length() > 0)
      {
         this.context.setString(item, "jlas:note", notes);
         this.context.removeKey(item, "jla:HasNote");
      }
   }

   private String buildNote(final List fields)
   {
      final StringBuffer note = new StringBuffer();

      final String notes = (String) fields.get(47);
      if (notes.length() > 0)
         note.append(notes);
      this.appendLabeled(note, "Other address", this.buildOtherAddress(fields));
      this.appendLabeled(note, "Nickname", (String) fields.get(5));
      this.appendLabeled(note, "Anniversary", (String) fields.get(6));
      this.appendLabeled(note, "Birthday", (String) fields.get(7));
      this.appendLabeled(note, "Profession", (String) fields.get(8));
      this.appendLabeled(note, "Assistant name", (String) fields.get(11));
      this.appendLabeled(note, "Assistant phone", (String) fields.get(12));
      this.appendLabeled(note, "Other", (String) fields.get(31));
      this.appendLabeled(note, "Pager", (String) fields.get(34));
      this.appendLabeled(note, "IM 1", (String) fields.get(35));
      this.appendLabeled(note, "IM 2", (String) fields.get(36));
      this.appendLabeled(note, "Custom 1", (String) fields.get(38));
      this.appendLabeled(note, "Custom 2", (String) fields.get(39));
      this.appendLabeled(note, "Custom 3", (String) fields.get(40));
      this.appendLabeled(note, "Custom 4", (String) fields.get(41));
      this.appendLabeled(note, "Custom 5", (String) fields.get(42));
      this.appendLabeled(note, "Custom 6", (String) fields.get(43));
      this.appendLabeled(note, "Custom 7", (String) fields.get(44));
      this.appendLabeled(note, "Custom 8", (String) fields.get(45));
      this.appendLabeled(note, "Custom 9", (String) fields.get(46));

      return note.toString();
   }

   private String buildWorkAddress(final List fields)
   {
      final StringBuffer address = new StringBuffer();

      final String line1 = (String) fields.get(13);
      if (line1.length() > 0)
         address.append(line1);

      final String line2 = (String) fields.get(14);
      if (line2.length() > 0)
      {
         if (address.length() > 0)
            address.append('\n');
         address.append(line2);
      }
      final String city = (String) fields.get(15);
      if (city.length() > 0)
      {
         address.append(", ");
         address.append(city);
      }
      final String state = (String) fields.get(16);
      if (state.length() > 0)
      {
         address.append(' ');
         address.append(state);
      }
      final String pincode = (String) fields.get(17);
      if (pincode.length() > 0)
      {
         if (address.length() > 0)
            address.append('\n');
         address.append(pincode);
      }
      return address.toString();
   }

   private void setFieldValue(final Object entry, final String label, final String value)
   throws ParseException
   {
      if (value == null || value.length() > 0)
         this.context.setString(entry, label, value);
   }

   private String buildName(final List fields)
   {
      final StringBuffer name = new StringBuffer();
      final String prefix = (String) fields.get(0);
      if (prefix.length() > 0)
      {
         name.append(prefix);
         name.append(" ");
      }
      final String given_name = (String) fields.get(1);
      if (given_name.length() > 0)
      {
         name.append(given_name);
         name.append(" ");
      }
      final String additional_names = (String) fields.get(2);
      if (additional_names.length() > 0)
      {
         name.append(additional_names);
         name.append(" ");
      }
      final String family_name = (String) fields.get(3);
      if (family_name.length() > 0)
      {
         name.append(family_name);
         name.append(" ");
      }
      final String suffix = (String) fields.get(4);
      if (suffix.length() > 0)
         name.append(suffix);
      return name.toString().trim();
   }

   private String buildOtherAddress(final List fields)
   {
      final StringBuffer address = new StringBuffer();

      final String line1 = (String) fields.get(23);
      if (line1.length() > 0)
         address.append(line1);

      final String line2 = (String) fields.get(24);
      if (line2.length() > 0)
      {
         if (address.length() > 0)
            address.append('\n');
         address.append(line2);
      }
      final String city = (String) fields.get(25);
      if (city.length() > 0)
      {
         address.append(", ");
         address.append(city);
      }
      final String state = (String) fields.get(26);
      if (state.length() > 0)
      {
         address.append(' ');
         address.append(state);
      }
      final String pincode = (String) fields.get(27);
      if (pincode.length() > 0)
      {
         if (address.length() > 0)
            address.append('\n');
         address.append(pincode);
      }
      return address.toString();
   }

   private String buildHomeAddress(final List fields)
   {
      final StringBuffer address = new StringBuffer();

      final String line1 = (String) fields.get(18);
      if (line1.length() > 0)
         address.append(line1);

      final String line2 = (String) fields.get(19);
      if (line2.length() > 0)
      {
         if (address.length() > 0)
            address.append('\n');
         address.append(line2);
      }
      final String city = (String) fields.get(20);
      if (city.length() > 0)
      {
         address.append(", ");
         address.append(city);
      }
      final String state = (String) fields.get(21);
      if (state.length() > 0)
      {
         address.append(' ');
         address.append(state);
      }
      final String pincode = (String) fields.get(22);
      if (pincode.length() > 0)
      {
         if (address.length() > 0)
            address.append('\n');
         address.append(pincode);
      }
      return address.toString();
   }

   private void appendLabeled(final StringBuffer note, final String title, final String value)
   {
      if (value.length() > 0)
      {
         if (note.length() > 0)
            note.append('\n');
         note.append(title);
         note.append(": ");
         note.append(value);
      }
   }
}
