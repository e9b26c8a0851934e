/*
 * Listener interface with one method that receives a plain EventObject notification.
 */
package unnamed;

import java.util.EventListener;
import java.util.EventObject;

public interface DataListener extends EventListener
{
    public void onEvent( EventObject event );
}
