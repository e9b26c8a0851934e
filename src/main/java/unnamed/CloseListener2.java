package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Closes the upgrade notice.
 */
class CloseListener2 extends SelectionAdapter {

	final UpgradeDialog owner;

	CloseListener2(UpgradeDialog owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.shell.close();
	}
}
