/*
 * Base class that keeps a list of DataListener instances guarded by the list's own lock, and
 * notifies all of them when the state changes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

public abstract class ListenerSupport implements SessionController
{
    protected ArrayList listeners = new ArrayList(1);
    
    public void addListener( DataListener listener )
    {
        synchronized( listeners )
        {
            listeners.add( listener );
        }
    }

    public void removeListener( DataListener listener )
    {
        synchronized( listeners )
        {
            listeners.remove( listener );
        }
    }
    
    /**
     * Builds one EventObject with this object as source and passes that same instance to every
     * listener in registration order. The lock is held for the whole loop, so add and remove calls
     * from other threads wait until notification ends. A listener added twice is notified twice.
     */
    protected void fireStateChanged()
    {
        synchronized( listeners )
        {
            Iterator iterator = listeners.iterator();
            EventObject event = new EventObject( this );
            while (iterator.hasNext()) 
            {
                DataListener listener = (DataListener)iterator.next();
                listener.onEvent( event );
            }
        }
    }

}
