/*
 * Runnable that asks the given controller to show its window.
 */
package unnamed;

class ShowTask implements Runnable {
    final WorkbenchController owner;

    ShowTask(WorkbenchController controller) {
	owner = controller;
    }

    public void run() {
	owner.showWindow();
    }
}
