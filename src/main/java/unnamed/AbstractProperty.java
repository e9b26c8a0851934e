package unnamed;

/**
 * Base of the field entries that show an item property.
 */
public abstract class AbstractProperty extends FieldDescriptor
{
}
