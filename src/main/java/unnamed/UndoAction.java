package unnamed;

import org.eclipse.jface.action.Action;

/**
 * Form view action that leaves editing and discards the unsaved changes of the item.
 */
public class UndoAction extends Action {

	public UndoAction() {
		super("Undo");
		setId("com.fensalix.bfolders.undo");
		setToolTipText("Undo Changes");
	}

	/**
	 * Leaving navigation this way, without saving, is what drops the edits.
	 */
	public void run() {
		WorkbenchController.getInstance().finishNavigationInternal();
	}
}
