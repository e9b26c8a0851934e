package com.fensalix.bfolders.base;

import java.util.ArrayList;
import java.util.List;

import unnamed.SyncListener;

class ListCollector implements SyncListener {

    final AbstractSyncController owner;

    ListCollector(AbstractSyncController owner) {
        this.owner = owner;
    }

    /**
     * Rebuilds the address list: queued addresses first, then discovered ones if discovery is on,
     * then hands it to the owner.
     */
    public void onChanged() {
        List addresses = new ArrayList();

        addresses.addAll(this.owner.taskQueue.getAddresses());

        // Add discovered addresses if enabled.
        if (this.owner.isDiscoveryEnabled()) {
            addresses.addAll(this.owner.discovery.getAddresses());
        }

        this.owner.postAddresses(addresses);
    }

}
