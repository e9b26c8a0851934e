package unnamed;

import java.util.EventListener;
import java.util.EventObject;

/**
 * 
 * Combined interface that signals connect request, session opened and session closed.
 *
 */
public interface MultiListener extends EventListener {

    /**
     * A single listener receives all three kinds of event.
     */
    void onConnect(ValueEvent ev);
    void onSessionOpened(EventObject ev);
    void onSessionClosed(EventObject ev);
}
