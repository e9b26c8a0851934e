/*
 * Answer handler for the multiple-item delete prompt. On confirmation it passes the whole array to
 * deleteItems and shows any DnsBaseException. On refusal it does no delete. Either way it releases
 * the uiLock that deleteSelection left claimed.
 */
package com.fensalix.bfolders.base;

import unnamed.DnsBaseException;

class DeleteItemsCallback implements ValueListener {

    final AbstractFolderController controller;

    private final Object[] items;

    DeleteItemsCallback(AbstractFolderController controller, Object[] items) {
        this.controller = controller;
        this.items = items;
    }

    public void onValueSet(Object value) {
        try {
            this.controller.deleteItems(this.items);
        } catch (DnsBaseException e) {
            this.controller.showError(e);
        } finally {
            //  Unlock UI.
            this.controller.uiLock.release();
        }
    }

    public void onReset() {
        // Unlock UI.
        this.controller.uiLock.release();
    }

}
