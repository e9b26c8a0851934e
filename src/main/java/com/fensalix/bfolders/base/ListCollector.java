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
     * Rebuilds the address list: discovered peers first, then databases on drives if discovery is on,
     * then hands it to the owner.
     */
    public void onChanged() {
        List addresses = new ArrayList();

        addresses.addAll(this.owner.discoveryController.getAddresses());

        // Add discovered addresses if enabled.
        if (this.owner.isDiscoveryEnabled()) {
            addresses.addAll(this.owner.driveScanner.getAddresses());
        }

        this.owner.postAddresses(addresses);
    }

}
