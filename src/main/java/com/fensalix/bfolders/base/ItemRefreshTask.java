/*
 * Runnable that hands the one peer given at construction to notifyEvent on the owner's
 * context.context when run.
 */
package com.fensalix.bfolders.base;

import unnamed.NetworkPeer;

class ItemRefreshTask implements Runnable {

    final AbstractSyncController owner;

    private final NetworkPeer peer;

    ItemRefreshTask(AbstractSyncController controller, NetworkPeer peerInfo) {
        this.owner = controller;
        this.peer = peerInfo;
    }

    public void run() {
        this.owner.context.context.notifyEvent(this.peer);
    }

}
