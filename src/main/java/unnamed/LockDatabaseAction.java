package unnamed;

import org.eclipse.jface.action.Action;

/**
 * Menu action registered under ACTION_ID.
 */
public class LockDatabaseAction extends Action {

	public static final String ACTION_ID = "com.fensalix.bfolders.lock";

	public LockDatabaseAction() {
		super();
		
	    setId(ACTION_ID);

	    setText("Lock Database");
	}

	public void run() {
		// Passes false to lockDatabase, exactly as the shown code does.
		WorkbenchController.getInstance().lockDatabase(false);
	}
	
}
