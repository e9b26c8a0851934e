/*
 * Shows each viewer element as text by casting it to NetworkPeer and using its toString. Elements
 * of other types fail the cast.
 */
package unnamed;

import org.eclipse.jface.viewers.LabelProvider;

class PeerNameLabelProvider extends LabelProvider {
    final DiscoveryPanel owner;

    PeerNameLabelProvider(DiscoveryPanel owner) {
        super();
        this.owner = owner;
    }

    public String getText(Object element) {
        NetworkPeer peer = (NetworkPeer) element;
        return peer.toString();
    }
}
