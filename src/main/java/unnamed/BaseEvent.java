package unnamed;

import java.util.EventObject;

/**
 * Abstract, cloneable event concerning an item.
 */
public abstract class BaseEvent extends EventObject implements Cloneable {
    
    private static final long serialVersionUID = -8558445644541006271L;

    /**
     * Constructs a new event.
     * @param source the source
     */
    public BaseEvent(Object source) {
        super(source);
    }
    
    /**
     * Returns the Location of the item.
     */
    public abstract Location getTarget();
    
    /**
     * Returns the title of the item.
     */
    public abstract String getTitle();
    
    /**
     * Returns the key for this
     */
    public abstract String getKey();
    
    /**
     * Returns the kind of this event.
     */
    public abstract PropertyValue getKind();
    
    @Override
    public BaseEvent clone() {
        // Cloneable is implemented, so the catch branch is not reached in practice.
        try {
            return (BaseEvent) super.clone();
        } catch (CloneNotSupportedException cnse) {
            return null;
        }
    }
}
