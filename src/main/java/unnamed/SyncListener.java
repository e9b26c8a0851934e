/*
 * Listener callback with no arguments that signals only that a change happened.
 */
package unnamed;

import java.util.EventListener;

public interface SyncListener extends EventListener
{
    public void onChanged();
}
