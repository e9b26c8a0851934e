package unnamed;

/**
 * Numbered user-defined field of an item: the value is stored under "jlas:" + index, its label
 * under "jlal:" + index, its kind under "jlat:" + index and its style under "jlaf:" + index.
 */
public class CustomField extends NamedProperty
{
  private String index;

  public CustomField(String index)
  {
    super(DataStore.STRING_PREFIX + index);
    this.index = index;
  }

  public void setLabel(String label, DataStore store, Object item) throws ParseException
  {
    store.setString(item, DataStore.LIST_PREFIX + index, label);
  }

  public void setKind(FieldKind kind, DataStore store, Object item) throws ParseException
  {
    store.setString(item, DataStore.TEXT_PREFIX + index, kind.name());
  }

  public void setStyle(FontStyle style, DataStore store, Object item) throws ParseException
  {
    store.setString(item, DataStore.FILE_PREFIX + index, style.name());
  }

  @Override
  public String formatValue(DataStore store, Object item)
  {
    return store.getString(item, DataStore.LIST_PREFIX + index);
  }

  @Override
  public FieldKind getKind(DataStore store, Object item)
  {
    String kind = store.readString(item, DataStore.TEXT_PREFIX + index);
    // A kind that was never written reads as AUTO. A stored name that matches no FieldKind
    // constant makes valueOf throw IllegalArgumentException.
    return kind == null ? FieldKind.AUTO : FieldKind.valueOf(kind);
  }

  @Override
  public FontStyle getStyle(DataStore store, Object item)
  {
    String style = store.readString(item, DataStore.FILE_PREFIX + index);
    // A style that was never written reads as NORMAL. The stored text must be a FontStyle constant
    // name, as setStyle writes it.
    return style == null ? FontStyle.NORMAL : FontStyle.valueOf(style);
  }

  @Override
  public boolean isEditable()
  {
    return true;
  }
}
