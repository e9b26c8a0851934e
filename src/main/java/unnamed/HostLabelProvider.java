/*
 * Labels each peer entry in a JFace viewer as the peer's IP address text, then " - ", then its
 * label.
 */
package unnamed;

import com.fensalix.bfolders.base.PeerInfo;

import org.eclipse.jface.viewers.LabelProvider;

class HostLabelProvider extends LabelProvider {
	final DiscoveryPanel owner;

	HostLabelProvider(DiscoveryPanel discoveryPanel) {
		owner = discoveryPanel;
	}

	public String getText(Object element) {
		PeerInfo peerInfo = (PeerInfo) element;
		return peerInfo.address.getHostAddress() + " - " + peerInfo.label;
	}
}
