/*
 * A JFace dialog that shows a wrapping message above a scrollable, read-only text of details, with
 * one OK button.
 */
package unnamed;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows a fatal error: the message and a read-only report the user can copy.
 */
public class ErrorDialog extends Dialog {

	private final String message;
	private final String details;

	public ErrorDialog(Shell parent, String message, String details) {
		super(parent);
		this.message = message;
		this.details = details;
	}

	protected Control createDialogArea(Composite parent) {
		// The shell already exists when JFace builds the dialog area, so the title can be set
		// here.
		getShell().setText("Error");
		Composite area = (Composite)super.createDialogArea(parent);
		Label label = new Label(area, SWT.WRAP);
		label.setText(message);
		// The 500 width hint makes the wrapping label break lines at that width rather than
		// stretch to the full length of its text.
		GridData labelData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		labelData.widthHint = 500;
		label.setLayoutData(labelData);
		Text text = new Text(area, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setText(details);
		// The details text starts at 500 by 250 and takes any spare space in both directions.
		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
		textData.heightHint = 250;
		textData.widthHint = 500;
		text.setLayoutData(textData);
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Only OK is created, in place of the OK and Cancel buttons Dialog adds by default.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
