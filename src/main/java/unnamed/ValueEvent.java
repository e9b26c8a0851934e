package unnamed;

import java.util.EventObject;

/**
 * Event carrying an int value together with public flag and count fields.
 */
public class ValueEvent extends EventObject
{
    public int value;
    public boolean flag;
    public int count;
    public ValueEvent( Object source, int value )
    {
        super(source);
        this.value = value;
    }
}
