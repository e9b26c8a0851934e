package unnamed;

/**
 * Common base of the entries of an item type's field layout (fields, section labels, the note
 * marker).
 */
public abstract class FieldDescriptor
{
}
