package unnamed;

import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The DNSTimerTask is the base class for tasks run regularly by the Timer in
 * JmDNS
 */
public abstract class DnsTimerTask extends TimedTask {
    private static Logger LOG = Logger.getLogger(DnsTimerTask.class.getName());

    /**
     * Counts runs of this task; compared against 3 in run.
     */
    protected int count = 0;

    public DnsTimerTask(Context owner) {
        super(owner);
    }

    @Override
    public String toString() {
        return super.toString() + " count: " + count;
    }

    @Override
    public void schedule(Timer timer) {
        if (!getOwner().isClosing() && !getOwner().isClosed()) {
            // Runs after an initial 225 ms delay and then every 225 ms; nothing is scheduled once
            // the owner is closing or closed.
            timer.schedule(this, 225, 225);
        }
    }

    @Override
    public void run() {
        try {
            // Increment and use count so we can cancel the task at the right
            // time,
            // if needed
            if (!getOwner().isClosing() && !getOwner().isClosed()) {
                // The post-increment means runs with count 0, 1 and 2 send; the fourth run sees 3
                // and cancels, so at most three packets go out.
                if (count++ < 3) {
                    if (LOG.isLoggable(Level.FINER)) {
                        LOG.finer(describe() + ".run() JmDNS " + getTaskName());
                    }

                    FlagWriter out = new FlagWriter(0);
                    out = fillQuestions(out);

                    // options: add known answers
                    if (getOwner().shouldAddAnswers())
                        out = addKnownAnswers(out);

                    // An empty writer is not sent, so a subclass that adds no questions or answers
                    // produces no traffic.
                    if (!out.isEmpty())
                        getOwner().send(out);
                } else {
                    // After three runs, we can quit
                    this.cancel();
                }
            } else
                this.cancel();
        } catch (Throwable e) {
            LOG.log(Level.WARNING, describe() + ".run() exception ", e);
            // Any failure, including an Error, is logged and handed to the owner for recovery
            // instead of ending the timer thread.
            getOwner().recover();
        }
    }

    abstract protected FlagWriter fillQuestions(FlagWriter out);

    abstract protected FlagWriter addKnownAnswers(FlagWriter out);

    abstract protected String getTaskName();
}
