package com.fensalix.bfolders.base;

/**
 * Runs runSearch off the UI thread. The lock claimed by startSearch stays held while it runs.
 */
class SearchRunner implements Runnable {

    final AbstractFolderController controller;

    /**
     * text and type are fixed when the runner is made, so later input does not change a search
     * already queued.
     */
    private final String text;

    private final String type;

    SearchRunner(AbstractFolderController controller, String text, String type) {
        this.controller = controller;
        
        this.text = text;
        
        this.type = type;
    }

    public void run() {
        // Nothing here releases the UI lock; that is left to what runSearch posts back.
        this.controller.runSearch(this.text, this.type);
    }

}
