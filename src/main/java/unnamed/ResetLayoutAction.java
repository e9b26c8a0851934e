package unnamed;

import org.eclipse.jface.action.Action;

/**
 * Menu action that resets the window layout (the controller's resetLayout resets the perspective).
 */
public class ResetLayoutAction extends Action {

	public ResetLayoutAction() {
		super("Reset Layout");
	}

	public void run() {
		// Acts on the single shared controller and keeps no state of its own.
		WorkbenchController.getInstance().resetLayout();
	}
}
