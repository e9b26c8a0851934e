package unnamed;

/**
 * Runnable that asks the controller to check for updates.
 */
class RefreshTask implements Runnable {
    final WorkbenchController owner;

    RefreshTask(WorkbenchController controller) {
	owner = controller;
    }

    public void run() {
	owner.checkForUpdates();
    }
}
