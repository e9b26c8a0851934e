package com.fensalix.bfolders.base;

import java.util.EventObject;

import unnamed.MultiListener;
import unnamed.RetryException;
import unnamed.ValueEvent;

class ProtocolHandler implements MultiListener {

    final AbstractSyncController owner;

    ProtocolHandler(AbstractSyncController owner) {
        this.owner = owner;
    }

    public void onDataChanged(ValueEvent event) {
        try {
            // Only value 2 starts a sync. Any other value, or a RetryException thrown by
            // startSyncIfReady, is written back through event.flag and event.count.
            if (event.value != 2) {
                throw new RetryException(1);
            }

            this.owner.startSyncIfReady();
        } catch (RetryException e) {
            // Report the failure through the event.
            event.flag = true;
            event.count = e.code;
        }
    }

    public void onNotify(EventObject event) {
        this.owner.resumeSync();
    }

    public void onAction(EventObject event) {
    }

}
