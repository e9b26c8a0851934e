package unnamed;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Receives store lifecycle callbacks; only updates carry an ItemEvent, the rest a plain
 * EventObject.
 */
public interface StoreEventListener extends EventListener
{
  /**
   * All five methods are abstract, so every listener must implement each one, even with an empty
   * body.
   */
  public abstract void onStart(EventObject event);

  public abstract void onStop(EventObject event);

  public abstract void onUpdate(ItemEvent event);

  public abstract void onPause(EventObject event);

  public abstract void onResume(EventObject event);
}
