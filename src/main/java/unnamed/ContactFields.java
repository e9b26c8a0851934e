/*
 * Declares the contact item type: an ordered field list split by headings into work, home, custom
 * and notes sections, and a helper that picks the text to display for a contact.
 */
package unnamed;

/**
 * Field layout of the contact type: name and main details, work and home sections, a custom
 * section with five slots, then notes.
 */
public class ContactFields extends NodeTypeBase
{
  public static final String CONTACT_TYPE_KEY = "jla:Contact";

  public static final String NAME_KEY = "jlas:name";

  public static final String COMPANY_KEY = "jlas:org";

  /**
   * The LabelModel entries open each section; CustomField "1" to "5" give the five custom slots,
   * which match the five label/value pairs per contact that the B-Folders CSV importer reads.
   */
  private static FieldDescriptor[] FIELDS = {
      new ValueColumn(NAME_KEY, "Name", false, FieldKind.PERSON_NAME, FontStyle.STRONG),
      new ValueColumn("jlas:email", "Email", false, FieldKind.EMAIL),
      new ValueColumn("jlas:telcell", "Phone (mobile)", false, FieldKind.PHONE),
      new ValueColumn(COMPANY_KEY, "Company", false, FieldKind.TITLE, FontStyle.EMPHASIZED),
      new ValueColumn("jlas:jtitle", "Title", false, FieldKind.TEXT),
      new ValueColumn("jlas:url", "Website", false, FieldKind.URI_UNC),
      new LabelModel("Work", false, IconKey.OFFICE),
      new ValueColumn("jlas:telwork", "Phone", false, FieldKind.PHONE),
      new ValueColumn("jlas:telwork2", "Phone 2", false, FieldKind.PHONE),
      new ValueColumn("jlas:faxwork", "Fax", false, FieldKind.PHONE),
      new ValueColumn("jlas:adrwork", "Address", false, FieldKind.MAILING_ADDRESS),
      new LabelModel("Home", false, IconKey.HOME),
      new ValueColumn("jlas:telhome", "Phone", false, FieldKind.PHONE),
      new ValueColumn("jlas:adrhome", "Address", false, FieldKind.MAILING_ADDRESS),
      new LabelModel("Custom", false, IconKey.CUSTOM_SECTION),
      new CustomField("1"),
      new CustomField("2"),
      new CustomField("3"),
      new CustomField("4"),
      new CustomField("5"),
      new LabelModel("Notes", true, IconKey.NOTE),
      new NoteField("jla:HasNote") };

  static TypeInfo CONTACT_TYPE = new TypeInfo(CONTACT_TYPE_KEY, "Contact", true, IconKey.CONTACT,
      null, FIELDS);

  /** The name, or the company when no name is set. */
  public static String formatDisplayName(DataStore store, Object item)
  {
    // An empty name falls back to the company: name "" and company "Sales" gives "Sales", while a
    // non-empty name wins even when a company is set.
    String name = store.getString(item, NAME_KEY);
    return name.length() > 0 ? name : store.getString(item, COMPANY_KEY);
  }
}
