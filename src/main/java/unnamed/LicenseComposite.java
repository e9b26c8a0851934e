/*
 * Shows the current license status in a read-only text box and lets the user replace the license
 * key through a dialog. The constructor builds the controls, fills the status text from
 * LicenseManager, and makes the License Key button the shell's default and focused button. On OK,
 * editLicense writes the new key to the license file, reloads the license and refreshes the status
 * text.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LicenseComposite extends Composite {

	private Label licenseLabel = null;
	private Button licenseKeyButton = null;
	private Button closeButton = null;
	Window window;
	private Label spacerLabel = null;
	private Text licenseText = null;

	public LicenseComposite(Composite parent, Window window) {
		super(parent, SWT.NULL);
		this.window = window;
		createControls();
		// createControls must run first, because licenseText only exists once it has been built.
		licenseText.setText(LicenseManager.getLicenseStatus());
		getShell().setDefaultButton(licenseKeyButton);
		licenseKeyButton.setFocus();
	}

	private void createControls() {
		GridData gridData2 = new GridData();
		gridData2.horizontalSpan = 2;
		gridData2.heightHint = 120;
		gridData2.widthHint = 320;
		GridData gridData1 = new GridData();
		gridData1.widthHint = -1;
		GridData gridData = new GridData();
		// The Close button sits at the right end of its cell, opposite the License Key button.
		gridData.horizontalAlignment = GridData.END;
		gridData.widthHint = -1;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		licenseLabel = new Label(this, SWT.NONE);
		licenseLabel.setText("License Info:");
		// The empty spacer fills the second column of the first row, so the text box, which spans
		// both columns, starts on a row of its own.
		spacerLabel = new Label(this, SWT.NONE);
		licenseText = new Text(this, SWT.MULTI | SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		licenseText.setEnabled(true);
		licenseText.setLayoutData(gridData2);
		licenseKeyButton = new Button(this, SWT.NONE);
		licenseKeyButton.setText("License Key");
		licenseKeyButton.setLayoutData(gridData1);
		licenseKeyButton.addSelectionListener(new LicenseKeyListener(this));
		closeButton = new Button(this, SWT.NONE);
		closeButton.setText("Close");
		closeButton.setLayoutData(gridData);
		closeButton.addSelectionListener(new CloseListener(this));
		this.setLayout(gridLayout);
		this.setSize(new Point(381, 296));
	}

	protected void editLicense() {
		String licenseKey = loadLicense();
		LicenseKeyDialog dialog = new LicenseKeyDialog(getShell());
		// The dialog opens pre-filled with the stored key, or with an empty string when the file
		// could not be read.
		dialog.licenseKey = licenseKey;
		if (dialog.open() == Dialog.OK) {
			saveLicense(dialog.licenseKey);
			// The reload comes after the write so that the status text reflects the file just
			// saved.
			LicenseManager.loadLicense();
			licenseText.setText(LicenseManager.getLicenseStatus());
		}
	}

	private void saveLicense(String licenseKey) {
		try {
			FileUtils.writeFile(Activator.getInstance().getLicenseFile(), licenseKey);
		}
		catch (IOException ex) {
			MessageDialog.openError(getShell(), "Saving license key failed",
					ex.getMessage());
		}
	}

	private static String loadLicense() {
		try {
			return FileUtils.readFile(Activator.getInstance().getLicenseFile());
		}
		catch (IOException ex) {
			// An unreadable or missing license file yields an empty key rather than an error.
			return "";
		}
	}

}
