package unnamed;

/**
 * A field bound to one property of the edited item. Subclasses show the value in their controls;
 * edits are written back to the item.
 */
public abstract class Observer
{

  protected final NamedProperty field;

  /**
   * The value is shown as bullets until the user asks to view it.
   */
  protected boolean concealed;

  /**
   * The group this field is bound to; its owner is the editing context.
   */
  protected BaseEditor property;

  protected Observer(NamedProperty field, boolean concealed)
  {
    this.field = field;
    this.concealed = concealed;
  }

  void setEditor(BaseEditor editor)
  {
    this.property = editor;
  }

  public void update()
  {
    // update only redraws; subclasses read the value in updateDisplay.
    updateDisplay();
  }

  protected abstract void updateDisplay();

  public String getValue()
  {
    // setEditor must run first; until then property is null and these calls fail.
    Container context = property.getOwner();
    // Each read goes to the store, so no value is cached here.
    return field.getValue(context.store, context.item);
  }

  /**
   * The field's label; a custom field reads its own from the item.
   */
  public String getLabel()
  {
    Container context = property.getOwner();
    return field.formatValue(context.store, context.item);
  }

  void setValue(String value) throws ParseException
  {
    Container context = property.getOwner();
    field.setValue(value, context.store, context.item);
  }

  void setLabel(String label) throws ParseException
  {
    // Only a CustomField has a label to set; any other field throws ClassCastException here.
    Container context = property.getOwner();
    ((CustomField)field).setLabel(label, context.store, context.item);
  }
}
