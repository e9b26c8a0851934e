/*
 * Maps each NetworkPeer row of the peer table to an icon and a text. The five icons are created
 * once per provider and released together in dispose. getImage picks one of them from the peer's
 * flags, and getText uses the peer's toString.
 */
package com.fensalix.bfolders.eclipse.view;

import com.fensalix.bfolders.base.AbstractSyncController;
import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import unnamed.NetworkPeer;

class PeerLabelProvider extends LabelProvider 
{

    Image pdaIcon = 
        Activator.getImageDescriptor( "/icons/PDA 24 n p.png" ).createImage();
    Image monitorIcon = 
        Activator.getImageDescriptor( "/icons/Monitor 24 n p.png" ).createImage();
    Image pinIcon = 
        Activator.getImageDescriptor( "/icons/Pin White 24 n p.png" ).createImage();
    Image forbidIcon = 
        Activator.getImageDescriptor( "/icons/Forbid Sign 1 24 n p.png" ).createImage();
    Image usbIcon = 
        Activator.getImageDescriptor( "/icons/USB Drive or Device 24 n p.png" ).createImage();
    
    final SyncView syncView;

    PeerLabelProvider(SyncView syncView)
    {
        this.syncView = syncView;
    }
    
    /**
     * Choice order: a peer that is not byAddress gets the pin icon. A byAddress peer with nameOnly
     * gets the USB icon. Otherwise a secondary port of 2 gives the monitor icon when description
     * equals PLATFORM_DESKTOP, or the PDA icon when it does not. Any other port gets the forbid
     * icon.
     */
    public Image getImage(Object element) 
    {
	NetworkPeer peer = (NetworkPeer) element;
	if( peer.byAddress )
	{
            if( peer.nameOnly )
            {
                return usbIcon;
            }
            else if( peer.secondaryPort == 2 )
	    {
		if( AbstractSyncController.PLATFORM_DESKTOP.equals(peer.description) ) 
		{
		    return monitorIcon;
		}
		else
		{
		    return pdaIcon;
		}
	    }
	    else
	    {
		return forbidIcon;
	    }
	}
	else
	{
	    return pinIcon;
	}
    }
    
    public String getText( Object element ) 
    { 
	NetworkPeer peer = (NetworkPeer) element;
	return peer.toString();
    }

    /**
     * The images were created by this provider and hold native resources, so it disposes each one
     * itself before the superclass cleanup runs.
     */
    public void dispose()
    {
	pdaIcon.dispose(); 
	monitorIcon.dispose(); 
	pinIcon.dispose(); 
	forbidIcon.dispose(); 
	usbIcon.dispose();
	super.dispose();
    }
}
