package com.fensalix.bfolders.base;

import unnamed.RetryException;

/**
 * Saves once the deadline passes. If the deadline has not passed, or the save asks to retry, it
 * reschedules itself one second later.
 */
class AutoSaveTask implements Runnable {

    final AbstractFolderController controller;

    AutoSaveTask(AbstractFolderController controller) {
        this.controller = controller;
    }

    public void run() {
        if (this.controller.autoSavePending == true) {
            if (System.currentTimeMillis() >= this.controller.nextAutoSaveTime) {
                try {
                    this.controller.autoSave(true);
                } catch (RetryException e) {
                    this.controller.scheduleAutoSave();
                }
            } else {
                this.controller.scheduleAutoSave();
            }
        }
    }

}
