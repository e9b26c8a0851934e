/*
 * Runnable that runs commitEdit on the owner's controller; a DnsBaseException goes to reportError,
 * which shows it through runOnUi.
 */
package com.fensalix.bfolders.base;

import unnamed.DnsBaseException;

class CommitTask implements Runnable {

    final AbstractSyncController owner;

    CommitTask(AbstractSyncController owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            this.owner.context.commitEdit();
        } catch (DnsBaseException e) {
            this.owner.context.reportError(e);
        }
    }

}
