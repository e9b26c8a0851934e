package unnamed;

/**
 * Definition of an item type: its key, display name, icon and field layout. Each definition
 * registers itself in TypeRegistry.
 */
public class TypeInfo
{
  public String typeKey;

  public String label;

  public boolean titled;

  public IconKey iconKey;

  public String noteKey;

  public FieldDescriptor[] fields;

  public TypeInfo(String typeKey, String label, boolean titled, IconKey iconKey, String noteKey,
      FieldDescriptor[] fields)
  {
    this.typeKey = typeKey;
    this.label = label;
    this.titled = titled;
    this.iconKey = iconKey;
    this.noteKey = noteKey;
    this.fields = fields;
    TypeRegistry.types.put(typeKey, this);
  }
}
