/*
 * Answer handler for the single-item delete prompt. On confirmation it deletes the item through
 * deleteItems and shows any DnsBaseException. On refusal it does no delete. Either way it releases
 * the uiLock that deleteSelection left claimed.
 */
package com.fensalix.bfolders.base;

import unnamed.DnsBaseException;

class DeleteItemCallback implements ValueListener {

    final AbstractFolderController controller;

    private final Object item;

    DeleteItemCallback(AbstractFolderController controller, Object item) {
        this.controller = controller;
        this.item = item;
    }

    public void onValueSet(Object value) {
        try {
            this.controller.deleteItems(new Object[]{this.item});
        } catch (DnsBaseException e) {
            this.controller.showError(e);
        } finally {
            // Unlock UI.
            this.controller.uiLock.release();
        }
    }

    public void onReset() {
        // Unlock UI.
        this.controller.uiLock.release();
    }

}
