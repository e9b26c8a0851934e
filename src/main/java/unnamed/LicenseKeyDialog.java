/*
 * Dialog that shows licenseKey in an editable field and, on OK, stores the edited text back into
 * licenseKey; Cancel leaves the field as it was.
 */
package unnamed;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class LicenseKeyDialog extends Dialog {

	String licenseKey;
	LicenseComposite2 licenseComposite;
	
	public LicenseKeyDialog(Shell shell) {
		super(shell);
	}
	
	protected Control createDialogArea(Composite parent) {
		getShell().setText("License key");

		licenseComposite = new LicenseComposite2(parent, this);
		// SWT Text.setText rejects null, so licenseKey must be set before the dialog opens.
		licenseComposite.keyText.setText(licenseKey);

        return licenseComposite;
    }

	protected void okPressed() {
		// Read before super.okPressed, which closes the dialog and disposes its widgets.
		licenseKey = licenseComposite.keyText.getText();
		super.okPressed();
	}

	
}
