package com.fensalix.bfolders.base;

import unnamed.RetryException;

/**
 * Locks once the deadline passes. If the deadline has not passed, or locking asks to retry, it
 * reschedules itself one second later.
 */
class AutoLockTask implements Runnable {

    final AbstractFolderController controller;

    AutoLockTask(AbstractFolderController controller) {
        this.controller = controller;
    }

    public void run() {
        // Once autoLockPending is cleared, the task neither locks nor reschedules, so the
        // one-second loop stops.
        if (this.controller.autoLockPending == true) {
            if (System.currentTimeMillis() >= this.controller.autoLockTime) {
                try {
                    this.controller.lock(true);
                } catch (RetryException e) {
                    this.controller.scheduleAutoLock();
                }
            } else {
                this.controller.scheduleAutoLock();
            }
        }
    }

}
