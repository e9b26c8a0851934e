package unnamed;

import java.util.EventObject;

/**
 * Event carrying an int value together with public refused and reason fields.
 */
public class ValueEvent extends EventObject
{
    public int value;
    public boolean refused;
    public int reason;
    public ValueEvent( Object source, int value )
    {
        super(source);
        this.value = value;
    }
}
