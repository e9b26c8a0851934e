/*
 * Single callback through which AbstractDataModel delivers its SyncEvent objects.
 */
package com.fensalix.bfolders.base;

import java.util.EventListener;

public interface SyncEventListener extends EventListener
{
  public void onSyncEvent(SyncEvent e);
}
