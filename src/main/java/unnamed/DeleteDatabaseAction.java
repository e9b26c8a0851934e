package unnamed;

import org.eclipse.jface.action.Action;

/**
 * Menu action that deletes the database after the controller's confirmation.
 */
public class DeleteDatabaseAction extends Action {

	public DeleteDatabaseAction() {
		super("Delete Database");
	}

	public void run() {
		// The controller is a shared singleton, so the action keeps no reference to it.
		WorkbenchController.getInstance().clearDatabase();
	}
}
