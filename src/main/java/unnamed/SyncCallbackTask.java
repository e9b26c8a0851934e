package unnamed;

/**
 * Refreshes the action states once more after a session attached, when the session executor
 * runs it.
 */
class SyncCallbackTask implements Runnable {

	final SyncCallback owner;

	SyncCallbackTask(SyncCallback owner) {
		this.owner = owner;
	}

	public void run() {
		owner.owner.refresh();
	}
}
