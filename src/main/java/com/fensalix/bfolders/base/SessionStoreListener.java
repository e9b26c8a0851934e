/*
 * Lifecycle listener that the controller constructor registers. Each time a store is attached, it
 * adds modelListener to the new transport; detaching does nothing.
 */
package com.fensalix.bfolders.base;

class SessionStoreListener implements LifecycleListener {

    final AbstractFolderController controller;

    SessionStoreListener(AbstractFolderController controller) {
        this.controller = controller;
    }

    public void onDetached() {
    }

    public void onAttached() {
        this.controller.context.getTransport().addListener(this.controller.modelListener);
    }

}
