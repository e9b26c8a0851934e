/*
 * Item source that asks the owner on each call: the secondary repository comes from getStorage()
 * and the primary initializer from getDataStream().
 */
package com.fensalix.bfolders.base;

import unnamed.ItemSource;
import unnamed.Repository;
import unnamed.RepositoryInitializer;

class StorageProvider implements ItemSource {

    final AbstractSyncController owner;

    StorageProvider(AbstractSyncController owner) {
        this.owner = owner;
    }

    public Repository getSecondary() {
        return this.owner.getStorage();
    }

    public RepositoryInitializer getPrimary() {
        return this.owner.getDataStream();
    }

}
