/*
 * Runnable that, when run, calls checkForUpdates on the controller it was constructed with.
 */
package unnamed;

class CheckForUpdatesTask implements Runnable {
    final WorkbenchController owner;

    CheckForUpdatesTask(WorkbenchController controller) {
	owner = controller;
    }

    public void run() {
	owner.checkForUpdates();
    }
}
