/*
 * Information dialog showing the bundle version and the license status, with one OK button.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the program's name, version and license status.
 */
public class AboutDialog extends MessageDialog {

	public AboutDialog(Shell parent) {
		// Two line separators leave a blank line before the license status; index 0 makes OK the
		// default button.
		super(parent, "About B-Folders", null,
				"B-Folders " + Activator.getInstance().getBundle().getVersion() + Encoding.LINE_SEPARATOR
						+ Encoding.LINE_SEPARATOR + LicenseManager.getLicenseStatus(),
				INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0);
	}
}
