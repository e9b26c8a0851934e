package unnamed;

import org.eclipse.jface.action.Action;

/**
 * Menu action that backs up the database through the controller.
 */
public class BackupAction extends Action {

	public BackupAction() {
		super("Back Up the Database");
	}

	public void run() {
		// Runs on the calling thread; the controller does the whole backup.
		WorkbenchController.getInstance().backupData();
	}
}
