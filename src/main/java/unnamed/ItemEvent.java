/*
 * Event carrying a value and key from a DataStore, which is both the event source and its owner.
 */
package unnamed;

import java.util.EventObject;

public class ItemEvent extends EventObject {

    public Object value;

    public String key;

    final DataStore owner;
    
    public ItemEvent(DataStore src, Object value, String key) {
        super(src);
        this.owner = src;
        this.value = value;
        this.key = key;
    }
}
