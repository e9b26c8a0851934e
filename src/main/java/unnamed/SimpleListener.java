package unnamed;

import java.util.EventListener;
import java.util.EventObject;

/**
 * 
 * Simple interface that allows applications to respond to varying events
 *
 */
public interface SimpleListener extends EventListener {

    /**
     * Called once for each event.
     */
    void handle(EventObject ev);
}
