/*
 * Button listener that forwards each selection to the owning discovery panel's addPeer.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddPeerListener extends SelectionAdapter {
	final DiscoveryPanel owner;

	AddPeerListener(DiscoveryPanel owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.addPeer();
	}
}
