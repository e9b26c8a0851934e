package unnamed;

/**
 * Refreshes the action states once more after a session attached, when the session executor
 * runs it.
 */
class ActionRefreshTask implements Runnable {

	final ActionRefreshLifecycleListener owner;

	ActionRefreshTask(ActionRefreshLifecycleListener owner) {
		this.owner = owner;
	}

	public void run() {
		// owner.owner is the AppActionBarAdvisor that the listener refreshes.
		owner.owner.refresh();
	}
}
