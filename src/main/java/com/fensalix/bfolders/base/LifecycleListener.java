/*
 * Told by AbstractDataModel.attachTransport when a transport is set or cleared.
 */
package com.fensalix.bfolders.base;

import java.util.EventListener;

public interface LifecycleListener extends EventListener
{
  public void onAttached();

  public void onDetached();
}
