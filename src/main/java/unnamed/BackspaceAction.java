package unnamed;

import org.eclipse.jface.action.Action;

/**
 * The action class for Backspace operation.
 */
public class BackspaceAction extends Action {

	/** The action ID. */
	public static final String ACTION_ID
		= "com.fensalix.bfolders.actions.backspace";

	/**
	 * Constructs the Backspace action.
	 */
	public BackspaceAction() {
		// The definition id ties the action to the backspace key binding.
		super("Backspace");
		setId(ACTION_ID);
		setActionDefinitionId(ACTION_ID);
	}

	/** Forwards the backspace to the workbench controller. */
	public void run() {		
		WorkbenchController.getInstance().goBack();
	}
}
