/*
 * Runs on a timer to clear expired entries from the owner's cache. schedule() starts it with a
 * 10-second delay and period, but only while the owner is neither closing nor closed. Each run
 * checks the owner again before calling cleanCache().
 */
package unnamed;

import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The RecordReaper periodically removes expired entries from the cache.
 */
public class RecordReaper extends TimedTask
{
  static Logger logger = Logger.getLogger(RecordReaper.class.getName());

  public RecordReaper(Context strategy)
  {
    super(strategy);
  }

  @Override
  public String describe()
  {
    // A missing owner gives an empty name in the description.
    return "RecordReaper(" + (getOwner() != null ? getOwner().getName()
        : "") + ")";
  }

  @Override
  public void schedule(Timer timer)
  {
    if (!getOwner().isClosing() && !getOwner().isClosed()) {
      timer.schedule(this, 10000L, 10000L);
    }
  }

  @Override
  public void run()
  {
    // The owner may close between scheduling and running, so each run checks again and does
    // nothing once it is closing or closed.
    if (getOwner().isClosing() || getOwner().isClosed()) return;
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest(describe() + ".run() JmDNS reaping cache");
    }
    // Remove expired answers from the cache
    getOwner().cleanCache();
  }
}
