package unnamed;

/**
 * Starts editing the selected item once the UI lock of openItem is released.
 */
class EditSelectionTask implements Runnable {
    /**
     * Holds only the controller. The selection is read when the task runs, not when it is created.
     */
    final WorkbenchController owner;

    EditSelectionTask(WorkbenchController controller) {
	owner = controller;
    }

    public void run() {
	owner.editSelection();
    }
}
