package unnamed;

import org.eclipse.jface.action.Action;

/**
 * Form view action that cancels the pending changes of the item being edited.
 */
public class UndoAction extends Action {

	public UndoAction() {
		super("Undo");
		setToolTipText("Undo Changes");
	}

	public void run() {
		WorkbenchController.getInstance().resetSession();
	}
}
