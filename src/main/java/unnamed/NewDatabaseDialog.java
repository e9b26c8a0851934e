package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class NewDatabaseDialog extends TitleAreaDialog {

	static final String MSG_PASSWORD_MISMATCH = "Passwords do not match.";
	static final String MSG_PASSWORD_TOO_SHORT = "Password must have at least 4 characters.";

	/**
	 * Created in createDialogArea, so it is null before the dialog is created.
	 */
	PasswordPanel passwordPanel;
	/**
	 * The image is created with the dialog and must be disposed in close.
	 */
	Image bannerImage = Activator
			.getImageDescriptor("icons/banner/banner-repository-settings.gif")
			.createImage();

	public NewDatabaseDialog(Shell parent) {
		super(parent);
	}

	/**
	 * Extends Dialog's close method to dispose the banner image.
	 */
	public boolean close() {
		// Dispose before super.close so the image is released even if closing is vetoed.
		bannerImage.dispose();
		return super.close();
	}

	/**
	 * Creates the password panel and the title area.
	 * 
	 * @param parent
	 *            the parent composite to contain the dialog area
	 * @return the dialog area control
	 */
	protected Control createDialogArea(Composite parent) {
		// top level composite
		Composite parentComposite = (Composite)super.createDialogArea(parent);

		// Password frame
		passwordPanel = new PasswordPanel(parentComposite);
		applyDialogFont(passwordPanel);
		passwordPanel.initialize();

		setTitleImage(bannerImage);
		setTitle("New Database");
		setMessage("Provide a password for the new database.");

		return parentComposite;

	}

	/**
	 * Create the dialog's contents.
	 */
	public void create() {
		super.create();
		// Resizes the shell to the preferred size of its contents.
		getShell().pack();
	}

	/**
	 * The OK button was pressed.
	 */
	protected void okPressed() {
		String password = passwordPanel.passwordText.getText();
		// On mismatch or a short password, both fields are cleared and focus returns to the first
		// field; the dialog stays open.
		if (!password.equals(passwordPanel.confirmText.getText())) {
			MessageDialog.openError(getShell(), "",
					MSG_PASSWORD_MISMATCH);
			passwordPanel.confirmText.setText("");
			passwordPanel.passwordText.setText("");
			passwordPanel.passwordText.setFocus();
			return;
		}
		// The minimum length of 4 matches MSG_PASSWORD_TOO_SHORT.
		if (password.length() < 4) {
			MessageDialog.openError(getShell(), "",
					MSG_PASSWORD_TOO_SHORT);
			passwordPanel.confirmText.setText("");
			passwordPanel.passwordText.setText("");
			passwordPanel.passwordText.setFocus();
			return;
		}
		try {
			WorkbenchController controller = WorkbenchController.getInstance();
			// The dialog is not closed here; closing is left to the controller.
			controller.createDatabase(password);
		}
		catch (DnsBaseException ex) {
			WorkbenchController.getInstance().showError(ex);
		}
	}

	/**
	 * Called when the shell close button is pressed.
	 */
	protected void handleShellCloseEvent() {
		// The shell close box and Cancel both report cancellation instead of closing directly.
		WorkbenchController.getInstance().onNewDatabaseCancelled();
	}

	/**
	 * Called when the Cancel button is pressed.
	 */
	protected void cancelPressed() {
		WorkbenchController.getInstance().onNewDatabaseCancelled();
	}

}
