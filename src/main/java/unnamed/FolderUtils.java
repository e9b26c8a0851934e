/*
 * Defines the folder node type with a single title field. It also reads and writes folder settings
 * as properties of a node in a DataStore. The read helpers turn a BaseRecordException from the
 * store into a fixed default. The root node is recognised by identity and always gets a fixed
 * title.
 */
package unnamed;

/**
 * Folder type definition with some utility methods
 */
public class FolderUtils extends NodeTypeBase
{
  public static final String FOLDER_TYPE = "jla:Folder";

  public static final String TITLE_PROP = "jlas:title";

  public static final String SORT_MODE_PROP = "jla:sb";

  public static final String SHARED_PROP = "jla:sa";

  public static final String CLOSED_PROP = "jla:cl";

  /**
   * These are plain numeric constants; no method shown here reads them.
   */
  public static final long VALUE_ZERO = 0;

  public static final long VALUE_ONE = 1;

  /**
   * The folder type lists one field, the title property, shown as the title in strong style.
   */
  private static FieldDescriptor[] PROPERTY_DEFS = new FieldDescriptor[] {
      new ValueColumn(TITLE_PROP, "Title", false, FieldKind.TITLE,
          FontStyle.STRONG) };

  static TypeInfo FOLDER_DEF = new TypeInfo(FOLDER_TYPE, "Folder",
      true, IconKey.FOLDER, null, PROPERTY_DEFS);

  /**
   * Gets the folder title; the root node has a fixed title.
   */
  public static String getTitle(DataStore store, Object node)
  {
    // The root is matched by reference, not by equality, and its stored title is never read.
    if (store.getRoot() == node) {
      return "B-Folders";
    }
    return store.getString(node, TITLE_PROP);
  }

  /**
   * Gets the 'jla:sb' value, or 0 if it is not set.
   */
  public static long getSortMode(DataStore store, Object node)
      throws ParseException
  {
    try {
      // Only a BaseRecordException gives the default 0; a ParseException from getLong propagates
      // to the caller.
      return store.getLong(node, SORT_MODE_PROP);
    }
    catch (BaseRecordException ex) {
      return 0;
    }
  }

  /**
   * Gets the 'jla:sa' value, or true if it is not set.
   */
  public static boolean isShared(DataStore store, Object node)
  {
    try {
      // Reports whether the key is present, not the boolean stored in it; only a
      // BaseRecordException makes the result true.
      return store.hasKey(node, SHARED_PROP);
    }
    catch (BaseRecordException e) {
      return true;
    }
  }

  public static boolean isClosed(DataStore store, Object node)
  {
    try {
      // Closed means the key is present; a BaseRecordException counts as not closed.
      return store.hasKey(node, CLOSED_PROP);
    }
    catch (BaseRecordException e) {
      return false;
    }
  }

  public static void setSortMode(DataStore store, Object node, long value)
  {
    store.setLong(node, SORT_MODE_PROP, value);
  }

  public static void setStateChanged(DataStore store, Object node, boolean value)
  {
    // Writes the shared property that isShared reads.
    store.setBoolean(node, SHARED_PROP, value);
  }

  public static void setClosed(DataStore store, Object node, boolean value)
  {
    store.setBoolean(node, CLOSED_PROP, value);
  }

}
