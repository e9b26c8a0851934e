package unnamed;

/**
 * Item icons; the ordinal is the index of the image in ItemImages (0 has none).
 */
public enum IconKey
{
  /**
   * Reordering or inserting a constant shifts the ordinals and so the image each item shows.
   */
  NONE, B_FOLDERS, FOLDER_EMPTY, FOLDER, NOTE, HOME, OFFICE, INFO, BOOKMARK, KEY, CONTACT, CREDIT_CARD, CARD, CUSTOM_SECTION
}
