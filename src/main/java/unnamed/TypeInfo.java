package unnamed;

/**
 * Definition of an item type: its key, display name, icon and field layout. Each definition
 * registers itself in TypeRegistry.
 */
public class TypeInfo
{
  public String label;

  public IconKey iconKey;

  public FieldDescriptor[] fields;

  public TypeInfo(String typeKey, String label, boolean titled, IconKey iconKey, String noteKey,
      FieldDescriptor[] fields)
  {
    this.label = label;
    this.iconKey = iconKey;
    this.fields = fields;
    // Constructing a definition registers it; a later definition with the same key replaces the
    // earlier one.
    TypeRegistry.types.put(typeKey, this);
  }
}
