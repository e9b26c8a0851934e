package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Closes the window that holds the license panel.
 */
class CloseListener extends SelectionAdapter {

	final LicenseComposite owner;

	CloseListener(LicenseComposite owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// Closes the whole window, not just the license panel.
		owner.window.close();
	}
}
