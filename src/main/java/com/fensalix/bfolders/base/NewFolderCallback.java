/*
 * Handler for the new-folder name prompt. The entered value, cast to String, goes to addFolder,
 * and errors from it are shown. Cancelling does nothing, since no lock is held while the prompt is
 * open.
 */
package com.fensalix.bfolders.base;

import unnamed.DnsBaseException;
import unnamed.RetryException;

class NewFolderCallback implements ValueListener {

    final AbstractFolderController controller;

    NewFolderCallback(AbstractFolderController controller) {
        this.controller = controller;
    }

    public void onValueSet(Object value) {
        try {
            this.controller.addFolder((String) value);
        } catch (RetryException e) {
            this.controller.showError(e);
        } catch (DnsBaseException e) {
            this.controller.showError(e);
        }
    }

    public void onReset() {
    }

}
