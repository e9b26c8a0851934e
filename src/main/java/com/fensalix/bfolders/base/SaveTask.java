package com.fensalix.bfolders.base;

import unnamed.DnsBaseException;

/**
 * Reloads through undoLastChange. The lock is released only on success; on failure the error is
 * shown and the lock stays claimed.
 */
class SaveTask implements Runnable {

    final AbstractSyncController owner;

    SaveTask(AbstractSyncController owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            this.owner.context.undoLastChange();
            
            this.owner.context.uiLock.release();
        } catch (DnsBaseException e) {
            this.owner.context.showError(e);
        }
    }

}
