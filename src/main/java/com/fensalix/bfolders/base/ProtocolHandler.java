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

    public void onConnect(ValueEvent event) {
        try {
            // Only protocol version 2 is served; the session then holds the local lock. Any other
            // version, or a RetryException from a lock already held, is written back through
            // event.refused and event.reason.
            if (event.value != 2) {
                throw new RetryException(RetryException.REASON_UNSUPPORTED_VERSION);
            }

            this.owner.acceptSession();
        } catch (RetryException e) {
            // Report the failure through the event.
            event.refused = true;
            event.reason = e.reason;
        }
    }

    public void onSessionClosed(EventObject event) {
        this.owner.resumeSync();
    }

    public void onSessionOpened(EventObject event) {
    }

}
