package unnamed;

/**
 * Kind of value a field holds; it chooses the editor control of the field.
 */
public enum FieldKind
{
  /**
   * The kind of a custom field is read and written per item through CustomField.getKind and
   * setKind.
   */
  AUTO, TEXT, LONG_TEXT, TITLE, PERSON_NAME, EMAIL, PHONE, MAILING_ADDRESS, URI_UNC, PASSWORD, SECRET_NUMBER
}
