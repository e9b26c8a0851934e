/*
 * Supplies the rows of the peer table. Each call to getElements returns the current ItemMover peer
 * list as an array and ignores the viewer's input, so giving the viewer a new input is enough to
 * reread the list.
 */
package com.fensalix.bfolders.eclipse.view;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import unnamed.ItemMover;

class PeerContentProvider  implements IStructuredContentProvider{

    final SyncView syncView;

    PeerContentProvider(SyncView syncView)
    {
        this.syncView = syncView;
    }

    public Object[] getElements( Object inputElement ) 
    {
	List peers = ItemMover.getInstance().getPeers();
	return peers.toArray();
    }

    public void dispose() 
    {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
    {
    }
}
