package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the license key editor of the owning panel.
 */
class LicenseKeyListener extends SelectionAdapter {

	final LicenseComposite owner;

	LicenseKeyListener(LicenseComposite owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// The panel does all the editing; this only forwards the click.
		owner.editLicense();
	}
}
