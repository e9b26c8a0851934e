package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Two-column panel: a warning header spanning both columns, then three label and password-field
 * rows.
 */
public class PasswordChangePanel extends Composite {

	private Label currentPasswordLabel = null;

	Text currentPasswordField = null;

	private Label newPasswordLabel = null;

	Text newPasswordField = null;

	private Label confirmPasswordLabel = null;

	Text confirmPasswordField = null;

	private Composite warningComposite = null;

	private Label warningIcon = null;

	private Label warningText = null;

	public PasswordChangePanel(Composite parent, int style) {
		super(parent, style);
		createLayout();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void createLayout() {

		GridData confirmPasswordFieldConstraints = new GridData();
		confirmPasswordFieldConstraints.horizontalAlignment = GridData.FILL;

		GridData newPasswordFieldConstraints = new GridData();
		newPasswordFieldConstraints.horizontalAlignment = GridData.FILL;

		GridData currentPasswordFieldConstraints = new GridData();
		currentPasswordFieldConstraints.horizontalAlignment = GridData.FILL;

		GridLayout panelLayout = new GridLayout();
		panelLayout.numColumns = 2;

		createWarningHeader();

		// Each label is created just before its field, and a two-column grid fills row by row, so
		// the creation order decides which label sits beside which field.
		currentPasswordLabel = new Label(this, SWT.NONE);
		currentPasswordLabel.setText("Current Password:");
		// The field next to "Current Password:" is the one stored as currentPasswordField, and the
		// field next to "Confirm New Password:" is stored as confirmPasswordField. Callers reading
		// these fields depend on this placement.
		currentPasswordField = new Text(this, SWT.PASSWORD | SWT.BORDER);
		currentPasswordField.setLayoutData(currentPasswordFieldConstraints);
		newPasswordLabel = new Label(this, SWT.NONE);
		newPasswordLabel.setText("New Password:");
		newPasswordField = new Text(this, SWT.PASSWORD | SWT.BORDER);
		newPasswordField.setLayoutData(newPasswordFieldConstraints);
		confirmPasswordLabel = new Label(this, SWT.NONE);
		confirmPasswordLabel.setText("Confirm New Password:");
		confirmPasswordField = new Text(this, SWT.PASSWORD | SWT.BORDER);
		confirmPasswordField.setLayoutData(confirmPasswordFieldConstraints);
		// The layout is set after the children are created, and it lays them out in creation
		// order.
		this.setLayout(panelLayout);
		// Initial size in pixels, 401 wide by 209 high.
		this.setSize(new Point(401, 209));
	}

	/**
	 * This method initializes composite
	 * 
	 */
	private void createWarningHeader() {
		GridData labelConstraints = new GridData();
		// A fixed width hint lets the wrapping warning label break into lines instead of growing
		// the panel.
		labelConstraints.widthHint = 250;

		GridLayout warningPanelLayout = new GridLayout();
		warningPanelLayout.numColumns = 2;

		GridData warningPanelConstraints = new GridData();
		// Spanning both columns puts the header on a row of its own above the field rows.
		warningPanelConstraints.horizontalSpan = 2;

		warningComposite = new Composite(this, SWT.NONE);
		warningComposite.setLayoutData(warningPanelConstraints);
		warningComposite.setLayout(warningPanelLayout);
		warningIcon = new Label(warningComposite, SWT.NONE);
		warningIcon.setText("Label");
		// The image is created on the current display, so this must run on the UI thread. It is
		// loaded once and shared by every panel.
		warningIcon.setImage(FontFactory.getImage(this.getClass(), "/com/fensalix/bfolders/eclipse/dialog/Alert or Warning 2 24 n p.png"));
		warningText = new Label(warningComposite, SWT.WRAP);
		warningText.setText("Please note that restoring an old backup will require providing the old password.");
		warningText.setLayoutData(labelConstraints);
	}

}
