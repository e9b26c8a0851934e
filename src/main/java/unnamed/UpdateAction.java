package unnamed;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.update.ui.UpdateManagerUI;

/**
 * Opens the update installer; also run when the automatic check finds updates.
 */
public class UpdateAction extends Action {
	private final IWorkbenchWindow window;

	public UpdateAction(IWorkbenchWindow window) {
		super("Check for Updates");
		this.window = window;
		// The id lets contribution code find this action.
		setId("com.fensalix.bfolders.actions.update");
	}

	public void run() {
		// The installer dialog is parented to this window's shell, so the window must still have
		// one.
		UpdateManagerUI.openInstaller(window.getShell());
	}
}
