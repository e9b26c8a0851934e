/*
 * Receives AbstractDataModel's change notifications: general changes, a new current object or
 * selection, index moves and list replacement.
 */
package com.fensalix.bfolders.base;

import java.util.EventListener;

public interface DataListener extends EventListener
{
  public void onChanged();

  public void onObjectChanged(Object object);

  public void onItemsChanged(Object[] values);

  void onIndexChanged();

  void onListChanged();
}
