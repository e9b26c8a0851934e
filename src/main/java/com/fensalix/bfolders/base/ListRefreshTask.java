/*
 * Runnable that, when run, reloads owner.context.context with the list given at construction.
 */
package com.fensalix.bfolders.base;

import java.util.List;

class ListRefreshTask implements Runnable {

    private final List list;

    final AbstractSyncController owner;

    ListRefreshTask(AbstractSyncController controller, List list) {
        this.owner = controller;
        this.list = list;
    }

    public void run() {
        // Set new list to the controller.
        this.owner.context.context.reloadWithItems(this.list);
    }

}
