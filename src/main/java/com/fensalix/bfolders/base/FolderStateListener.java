package com.fensalix.bfolders.base;

import java.util.EventListener;

/**
 * Callbacks for the folder lifecycle: opened, closed and changed.
 */
public interface FolderStateListener extends EventListener {
    void onOpened();
    
    void onClosed();
    
    void onChanged();
}
