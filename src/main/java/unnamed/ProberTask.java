package unnamed;

import java.util.Collection;
import java.util.Timer;
import java.util.logging.Logger;

/**
 * Sends probe queries for the configured host name and its records.
 */
public class ProberTask extends ProbeTask {
  static Logger logger = Logger.getLogger(ProberTask.class.getName());
  
	/**
	 * Both mode and phase start at the first probing step.
	 */
	public ProberTask(Context context) {
	  super(
	      context,
	      defaultSettings()
	      );
		setMode(Options.PROBING_1);
		setPhase(Options.PROBING_1);
  }

	@Override
	public String describe() {
		return "Prober("+ (getTarget() != null ? getTarget().getName() : "") + ")";
  }
  
  @Override
  public String toString() {
    return super.toString() + " state: " + getState();
  }
	
	/**
	 * Probes less than five seconds apart count as one sequence. In fast mode up to ten runs go
	 * 250 ms apart after a random start delay of 0 to 250 ms; after that, or without fast mode,
	 * runs go once a second while the target is neither resolved nor completed. Otherwise nothing
	 * is scheduled.
	 */
	@Override
	public void scheduleNext(Timer timer) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - getTarget().getLastProbeTime() < 5000) {
			// within 5 seconds of previous probe - consider it sequential
			getTarget().setProbeCount(getTarget().getProbeCount() + 1);
		} else {
			// long enough to assume independent attempts
			getTarget().setProbeCount(1);
    }
		getTarget().setLastProbeTime(currentTime);
		
		if (getTarget().isFastProbing() && getTarget().getProbeCount() < 10) {
			// up to 10 probes at 250 ms spacing
	    timer.schedule(this,
	        Context.getRandom().nextInt(251),
	        250);
		} else if (!getTarget().isResolved() && !getTarget().isCompleted()){
			// spread out probes after 10
	    timer.schedule(this,
	        1000L, 
	        1000L);
    }
  }
	
  /**
   * Resources are released before the timer task is cancelled.
   */
  public boolean cancel() {
  	releaseResources();
  	return super.cancel();
  }

	
	@Override
	public String getStateName() {
		return "probing";
  }

	protected boolean canContinue() {
		return !getTarget().isResolved() && !(getTarget().isCompleted());
  }

	protected DnsMessage createMessage() {
	  return new DnsMessage(0);
  }

	// Builds the query for the host name together with the configured records.
	protected DnsMessage addQuestions(DnsMessage msg) {
	  // The host name is asked for with type ANY in class IN, followed by every record the
	  // configuration returns for the current query flags.
	  msg.addQuestion(DnsRecordBase.create(
	      getTarget().getConfig().getHostName(),
	      DnsType.TYPE_ANY,
	      DnsClass.CLASS_IN,
	      false
	      ));
		for (DnsRecord answer : (Collection<DnsRecord>) getTarget().getConfig().query(false, getQueryFlags())) {
			msg = addRecord(msg, answer);
    }
	  return msg;
	}

	/**
	 * Adds a question for the group name, then an answer record carrying its data, extra, TTL and
	 * the configured host name.
	 */
	protected DnsMessage addAnswers(PropertyValueImpl group, DnsMessage msg) {
	  msg.addQuestion(DnsRecordBase.create(
      group.getName(),      // Name
      DnsType.TYPE_ANY,     // Type
      DnsClass.CLASS_IN,    // Class
      false                 // Question
      ));

	  msg = addRecord(msg, new DnsAnswerRecord(
	      group.getName(),   // Name
	      DnsClass.CLASS_IN, // Class
	      false,             // Question
	      getQueryFlags(),   // Flags
	      group.getData(),   // Data
	      group.getExtra(),  // Extra
	      group.getTtl(),    // TTL
	      getTarget().getConfig().getHostName()
	      ));
	  return msg;
	}

	/**
	 * Marks the target as failed.
	 */
	protected void onError(Throwable t) {
	  getTarget().markFailed();
	}

	/**
	 * Moves to the next state; when that state is not successful, probing stops and the target is
	 * finished.
	 */
	protected void onResult() {
		setMode(getState().getNextState());
		if (!getState().isSuccessful()) {
			cancel();
			// no success: stop probing and finish the target
			getTarget().finish();
    }
  }

}
