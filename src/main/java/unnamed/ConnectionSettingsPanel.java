/*
 * Builds a two-column grid of labelled, bordered text boxes for a connection's name, host address
 * and port; the three Text fields are package-visible, so code in the same package reads and fills
 * them directly.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConnectionSettingsPanel extends Composite {
	private Label nameLabel = null;

	private Label addressLabel = null;

	private Label portLabel = null;

	Text nameText = null;

	Text addressText = null;

	Text portText = null;
	public ConnectionSettingsPanel(Composite parent, int style) {
		super(parent, style);
		createControls();
	}
	
	/**
	 * With two grid columns, creating each label just before its text box pairs them into rows;
	 * each box gets its own GridData with a 150-pixel width hint.
	 */
	private void createControls() {
		GridData gridData = new GridData();
		gridData.widthHint = 150;
		
		GridData gridData1 = new GridData();
		gridData1.widthHint = 150;
		
		GridData gridData2 = new GridData();
		gridData2.widthHint = 150;
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		
		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText("Name:");
		
		nameText = new Text(this, SWT.BORDER);
		nameText.setLayoutData(gridData);
		
		addressLabel = new Label(this, SWT.NONE);
		addressLabel.setText("IP address (or Host name):");
		
		addressText = new Text(this, SWT.BORDER);
		addressText.setLayoutData(gridData1);
		
		portLabel = new Label(this, SWT.NONE);
		portLabel.setText("Port:");
		
		portText = new Text(this, SWT.BORDER);
		portText.setLayoutData(gridData2);
		
		setLayout(gridLayout);
		// The layout is set once all six controls exist, then the panel gets a fixed starting
		// size.
		setSize(new Point(393, 200));
	}
}
