/*
 * Single no-argument hook that SyncState.notifyListeners calls for each registered instance.
 */
package com.fensalix.bfolders.base;

public interface Callback
{
  public void invoke();
}
