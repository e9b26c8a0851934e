package com.fensalix.bfolders.base;

import java.util.EventListener;

/**
 * Callbacks for the sync peer list: chosen peer changed, list reloaded and list refreshed.
 */
public interface PeerListListener extends EventListener {
    void onRequestChanged();
    
    void onReloaded();
    
    void onRefreshed();
}
