package unnamed;

import org.eclipse.jface.action.Action;

/**
 * Help menu action that shows the license status in the License Info window.
 */
public class LicenseInfoAction extends Action {

	public LicenseInfoAction() {
		super("License Info");
	}

	public void run() {
		// A new dialog is made on each run, parented to the workbench shell.
		new LicenseDialog(WorkbenchController.getInstance().getShell()).open();
	}
}
