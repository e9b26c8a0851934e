/*
 * Field descriptor whose only content is one public string value.
 */
package unnamed;

public class NoteField
      extends FieldDescriptor
{
   public String value;

   public NoteField(final String value)
   {
      this.value = value;
   }
}
