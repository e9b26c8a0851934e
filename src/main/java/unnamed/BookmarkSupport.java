/*
 * Declares the bookmark item type: its ordered field list and a helper that reads a bookmark's
 * title.
 */
package unnamed;

/** Support for bookmark items */
public class BookmarkSupport extends NodeTypeBase
{
  public static final String BOOKMARK_TYPE_KEY = "jla:Bookmark";

  public static final String TITLE_KEY = "jlas:title";

  /**
   * Title and location are single values; the Notes heading is followed by a NoteField keyed by
   * jla:HasNote.
   */
  private static FieldDescriptor[] FIELDS = {
      new ValueColumn(TITLE_KEY, "Title", false, FieldKind.TITLE, FontStyle.STRONG),
      new ValueColumn("jlas:location", "Location", false, FieldKind.URI_UNC),
      new LabelModel("Notes", true, IconKey.NOTE),
      new NoteField("jla:HasNote") };

  static TypeInfo BOOKMARK_TYPE = new TypeInfo(BOOKMARK_TYPE_KEY, "Bookmark", true,
      IconKey.BOOKMARK, null, FIELDS);

  public static String getTitle(DataStore store, Object item)
  {
    return store.getString(item, TITLE_KEY);
  }
}
