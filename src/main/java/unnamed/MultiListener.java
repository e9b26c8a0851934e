package unnamed;

import java.util.EventListener;
import java.util.EventObject;

/**
 * 
 * Combined interface that signals action, notification and data change.
 *
 */
public interface MultiListener extends EventListener {

    /**
     * A single listener receives all three kinds of event.
     */
    void onDataChanged(ValueEvent ev);
    void onAction(EventObject ev);
    void onNotify(EventObject ev);
}
