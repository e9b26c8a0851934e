/*
 * A FieldDescriptor that holds a label's text, its icon key, and whether it starts a new line.
 */
package unnamed;

public class LabelModel extends FieldDescriptor{

    public String text;
    public boolean newLine;
    public IconKey icon;
    
    public LabelModel(String text, boolean newLine, IconKey icon) {
        this.text = text;
        this.newLine = newLine;
        this.icon = icon;
    }
    
}
