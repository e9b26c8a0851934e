package unnamed;

/**
 * A plain holder whose public fields are set once by the constructor and may be changed freely.
 */
public class LabelModel extends BaseItem2{

    public String name;
    public boolean selected;
    public IconKey source;
    
    public LabelModel(String name, boolean selected, IconKey source) {
        this.name = name;
        this.selected = selected;
        this.source = source;
    }
    
}
