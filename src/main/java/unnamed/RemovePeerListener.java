/*
 * Asks the discovery panel to remove a peer when the attached button is selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemovePeerListener extends SelectionAdapter {
	final DiscoveryPanel owner;

	RemovePeerListener(DiscoveryPanel owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.removePeer();
	}
}
