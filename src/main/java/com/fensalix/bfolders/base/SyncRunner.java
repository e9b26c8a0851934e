package com.fensalix.bfolders.base;

/**
 * Runs loadList off the UI thread. The lock claimed by startSync stays held while it runs.
 */
class SyncRunner implements Runnable {

    final AbstractFolderController controller;

    private final String folderId;

    private final String peerId;

    SyncRunner(AbstractFolderController controller, String folderId, String peerId) {
        this.controller = controller;
        
        this.folderId = folderId;
        
        this.peerId = peerId;
    }

    public void run() {
        this.controller.loadList(this.folderId, this.peerId);
    }

}
