package unnamed;

/**
 * Starts editing the selected item once the UI lock of openItem is released.
 */
class SelectionTask implements Runnable {
    final WorkbenchController owner;

    SelectionTask(WorkbenchController controller) {
	owner = controller;
    }

    public void run() {
	owner.editSelection();
    }
}
