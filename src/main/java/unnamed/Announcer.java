/*
 * Runs the announcing phase of a DNS state task for a Context. It starts in ANNOUNCING_1 and runs
 * once a second while the Context is neither closed nor canceled. Each message carries the
 * Context's service records that match the task's domain name. After each run, advance moves to
 * the next state, and reaching a terminal state cancels the task, which releases its resources,
 * and then shuts the Context down.
 */
package unnamed;

import java.util.Collection;
import java.util.Timer;
import java.util.logging.Logger;

public class Announcer extends DnsStateTask {
  static Logger LOG = Logger.getLogger(Announcer.class.getName());

  @Override
  public String getTaskName() {
    return "announcing";
  }

  @Override
  public boolean cancel() {
    releaseResources();
    return super.cancel();
  }

  public Announcer(Context dnsLocation) {
    super(dnsLocation, defaultState());
    // The stored state and the applied state are both set to ANNOUNCING_1, so the first timer run
    // works in that state rather than in the default passed to super.
    setState(Options.ANNOUNCING_1);
    applyState(Options.ANNOUNCING_1);
  }

  @Override
  public void schedule(Timer timer) {
    if (!getLocation().isClosed() && !getLocation().isCanceled()) {
      // The first run comes one second after scheduling and then repeats every second; a closed or
      // canceled Context is never scheduled.
      timer.schedule(this, 1000, 1000);
    }
  }

  @Override
  public String describe() {
    return "Announcer(" + (getLocation() != null ? getLocation().getName() : "") + ")";
  }

  @Override
  public String toString() {
    return super.toString() + " state: " + getState();
  }

  @Override
  protected FlagWriter addKnownAnswers(FlagWriter rep) {
    FlagWriter out = rep;
    for (DnsRecord answer : ((Collection<DnsRecord>)getLocation().getServiceRecords().findRecords(
        true, getDomainName()))) {
      out = addAnswer(out, null, answer);
    }
    return out;
  }

  @Override
  protected FlagWriter addAnswersFor(PropertyValueImpl serviceInfo, FlagWriter out) {
    FlagWriter rep = out;
    Collection<DnsRecord> answers = serviceInfo.findRecords(true, getDomainName(), getLocation().getServiceRecords());
    for (DnsRecord answer : answers) {
      rep = addAnswer(rep, null, answer);
    }
    return rep;
  }

  @Override
  protected boolean shouldRun() {
    return !getLocation().isClosed() && !getLocation().isCanceled();
  }

  @Override
  protected FlagWriter createMessage() {
    // 0x8400: response with the authoritative answer bit set
    return new FlagWriter(33792);
  }

  @Override
  protected void handleError(Throwable e) {
    getLocation().recover();
  }

  @Override
  protected void advance() {
    setState(getState().next());
    if (getState().isTerminal()) {
      cancel();
      getLocation().shutdown();
    }
  }
}
