/*
 * Store event listener that SessionStoreListener adds to each newly attached store. It clears the
 * model's item list on stop and resume events and does nothing on start, update or pause.
 */
package com.fensalix.bfolders.base;

import java.util.EventObject;

import unnamed.StoreEventListener;
import unnamed.ItemEvent;

class ControllerEventListener implements StoreEventListener {

    final AbstractFolderController controller;

    ControllerEventListener(AbstractFolderController controller) {
        this.controller = controller;
    }

    public void onStop(EventObject event) {
        this.controller.context.clearItems();
    }

    public void onResume(EventObject event) {
        this.controller.context.clearItems();
    }

    public void onStart(EventObject event) {
    }

    public void onUpdate(ItemEvent event) {
    }

    public void onPause(EventObject event) {
    }

}
