/*
 * Text listener that openDatabase sets as the DataStore's observer; each message it gets goes to
 * the controller's showMessage.
 */
package com.fensalix.bfolders.base;

import unnamed.StringListener;

class MessageHandler implements StringListener {

    final AbstractFolderController controller;

    MessageHandler(AbstractFolderController controller) {
        this.controller = controller;
    }

    public void onTextChanged(String message) {
        this.controller.showMessage(message);
    }

}
