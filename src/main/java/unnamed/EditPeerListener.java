/*
 * Passes each selection of the widget it is added to on to the owning panel's editPeer.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditPeerListener extends SelectionAdapter {
	final DiscoveryPanel owner;

	EditPeerListener(DiscoveryPanel owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.editPeer();
	}
}
