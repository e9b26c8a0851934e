/*
 * Runnable that calls the owner's runSync when run.
 */
package com.fensalix.bfolders.base;

class ToggleTask implements Runnable {

    final AbstractSyncController owner;

    ToggleTask(AbstractSyncController owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.runSync();
    }

}
