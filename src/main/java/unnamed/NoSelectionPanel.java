/*
 * Fills an editor area with a white panel showing a message that no item is selected; refresh and
 * build do nothing, since the panel shows no item data.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class NoSelectionPanel extends EditorComposite {

	private Label messageLabel = null;

	public NoSelectionPanel(Composite parent) {
		super(parent, SWT.NULL);
		buildControls();
	}

	private void buildControls() {
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		// Grabbing spare space both ways, with horizontal centering and the default vertical
		// centering, keeps the message in the middle of the panel.
		gridData.horizontalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = true;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		this.setLayout(gridLayout);
		this.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		this.setSize(new Point(250, 184));
		messageLabel = new Label(this, SWT.NONE);
		messageLabel.setText("No Item is Selected");
		messageLabel.setBackground(Display.getCurrent()
				.getSystemColor(SWT.COLOR_WHITE));
		messageLabel.setLayoutData(gridData);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void build() {
	}
}
