/*
 * Builds a one-column grid with a "License key:" label above a bordered, wrapping multi-line field
 * for the key text.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The license key dialog's area: a label and a multi-line field for the key text.
 */
public class LicenseComposite2 extends Composite {

	final LicenseKeyDialog dialog;
	Text keyText;

	public LicenseComposite2(Composite parent, LicenseKeyDialog dialog) {
		super(parent, SWT.NONE);
		this.dialog = dialog;
		setLayout(new GridLayout(1, false));
		// Filling both directions lets the key field grow when the dialog is resized.
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label label = new Label(this, SWT.NONE);
		label.setText("License key:");
		keyText = new Text(this, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		GridData keyData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The hints give the field a preferred size of 360 by 120 before any resize.
		keyData.widthHint = 360;
		keyData.heightHint = 120;
		keyText.setLayoutData(keyData);
	}
}
