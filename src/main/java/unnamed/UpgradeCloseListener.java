/*
 * Selection listener that closes the shell of its UpgradeDialog owner whenever the widget it is
 * added to is selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Closes the upgrade notice.
 */
class UpgradeCloseListener extends SelectionAdapter {

	final UpgradeDialog owner;

	UpgradeCloseListener(UpgradeDialog owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.shell.close();
	}
}
