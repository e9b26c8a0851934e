package unnamed;

import java.net.SocketException;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import com.fensalix.bfolders.base.AbstractSyncController;

/**
 * Lists the LAN addresses of the sync controller given as input, for the interface combo.
 */
class ElementProvider implements IStructuredContentProvider {
	final DiscoveryPanel owner;

	ElementProvider(DiscoveryPanel owner) {
		this.owner = owner;
	}

	public Object[] getElements(Object input) {
		try {
			// The input must be an AbstractSyncController. Anything else throws
			// ClassCastException.
			return ((AbstractSyncController) input).listPeers().toArray();
		} catch (SocketException e) {
			// If the interfaces cannot be listed, the combo is left empty instead of failing the
			// viewer.
			return new Object[0];
		}
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
