/*
 * Builds a two-column grid of label-and-control rows: password, confirmation, a read-only timeout
 * combo, and a full-width show-password check box. Callers read passwordText, confirmText and
 * timeoutViewer directly. initialize must run after construction, because the combo has no items
 * until then. handleSelection reapplies the echo character to both fields from the check box
 * state.
 */
package unnamed;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Password, confirmation and auto-lock timeout of a new database.
 */
public class PasswordPanel extends Composite {

	Text passwordText;
	Text confirmText;
	StructuredViewer timeoutViewer;
	private Button showButton;

	public PasswordPanel(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(2, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		passwordText = addPasswordRow("Password:");
		confirmText = addPasswordRow("Confirm Password:");
		new Label(this, SWT.NONE).setText("Auto Lock Timeout:");
		ComboViewer combo = new ComboViewer(this, SWT.READ_ONLY);
		combo.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		combo.setLabelProvider(new TimeoutLabelProvider());
		combo.setContentProvider(new ArrayContentProvider());
		timeoutViewer = combo;
		showButton = new Button(this, SWT.CHECK);
		showButton.setText("Show password");
		// Spans both grid columns, so the check box sits alone on the last row.
		showButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		showButton.addSelectionListener(new ShowPasswordListener(this));
	}

	private Text addPasswordRow(String label) {
		new Label(this, SWT.NONE).setText(label);
		Text text = new Text(this, SWT.BORDER | SWT.PASSWORD);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Gives a preferred width of 200 pixels, so the password fields do not shrink to the small
		// default width of an empty text box.
		data.widthHint = 200;
		text.setLayoutData(data);
		return text;
	}

	/**
	 * Fills the timeouts and selects the stored one; the selection listener is added after that.
	 */
	void initialize() {
		timeoutViewer.setInput(UiUtils.TIMEOUT_SECONDS);
		// StructuredSelection matches by equals, so the stored timeout is only shown selected if
		// it equals one of the entries in UiUtils.TIMEOUT_SECONDS.
		timeoutViewer.setSelection(new StructuredSelection(ItemMover.getInstance().getSyncState().getTimeout()));
		timeoutViewer.addSelectionChangedListener(new TimeoutSelectionListener(this));
		passwordText.setFocus();
	}

	/**
	 * Shows or masks both password fields as the check box says.
	 */
	void handleSelection() {
		// In SWT, an echo character of '\0' shows the text plainly, and '*' masks each character.
		char echo = showButton.getSelection() ? '\0' : '*';
		passwordText.setEchoChar(echo);
		confirmText.setEchoChar(echo);
	}
}
