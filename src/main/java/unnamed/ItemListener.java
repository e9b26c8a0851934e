/*
 * Listener interface told, through a BaseEvent, when an item is added, removed or changed.
 */
package unnamed;

import java.util.EventListener;

public interface ItemListener extends EventListener
{
   void itemAdded(BaseEvent event);

   void itemRemoved(BaseEvent event);

   void itemChanged(BaseEvent event);
}
