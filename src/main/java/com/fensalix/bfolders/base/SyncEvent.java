/*
 * Event given to SyncEventListener by AbstractDataModel.notifyEvent, with the model as source and
 * the network peer the event concerns in a public field that can be changed.
 */
package com.fensalix.bfolders.base;

import java.util.EventObject;

import unnamed.NetworkPeer;

public class SyncEvent extends EventObject
{
  // ===========================================================
  // Fields
  // ===========================================================

  public NetworkPeer request;

  // ===========================================================
  // Constructors
  // ===========================================================

  public SyncEvent(final Object source, final NetworkPeer request)
  {
    super(source);

    this.request = request;
  }

}
