/*
 * Answer handler for the Save prompt. Acceptance flushes the edit through saveChanges; refusal
 * ends it through finishNavigationInternal.
 */
package com.fensalix.bfolders.base;

class SaveChangesCallback implements ValueListener {

    final AbstractFolderController controller;

    SaveChangesCallback(AbstractFolderController controller) {
        this.controller = controller;
    }

    public void onValueSet(Object value) {
        this.controller.saveChanges();
    }

    public void onReset() {
        this.controller.finishNavigationInternal();
    }

}
