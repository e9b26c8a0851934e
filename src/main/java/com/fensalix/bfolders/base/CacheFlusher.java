/*
 * Callback that, when invoked, flushes the owner's syncThread.
 */
package com.fensalix.bfolders.base;

class CacheFlusher implements Callback {

    final AbstractSyncController owner;

    CacheFlusher(AbstractSyncController owner) {
        this.owner = owner;
    }

    public void invoke() {
        this.owner.syncThread.flush();
    }

}
