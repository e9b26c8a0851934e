package unnamed;

import org.eclipse.jface.viewers.LabelProvider;

class ItemLabelProvider2 extends LabelProvider {
    final DiscoveryPanel owner;

    ItemLabelProvider2(DiscoveryPanel owner) {
        super();
        this.owner = owner;
    }

    /**
     * The argument must be a NetworkPeer, or the cast throws.
     */
    public String getText(Object arg0) {
        NetworkPeer network = (NetworkPeer) arg0;
        return network.toString();
    }
}
