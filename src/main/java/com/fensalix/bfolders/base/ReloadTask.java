package com.fensalix.bfolders.base;

import unnamed.DnsBaseException;

/**
 * Reloads through reloadStore. The lock is released only on success; on failure the error is
 * shown and the lock stays claimed.
 */
class ReloadTask implements Runnable {

    final AbstractSyncController owner;

    ReloadTask(AbstractSyncController owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            // Exceptions other than DnsBaseException leave run without releasing the lock as well.
            this.owner.context.reloadStore();
            
            this.owner.context.uiLock.release();
        } catch (DnsBaseException e) {
            this.owner.context.showError(e);
        }
    }

}
