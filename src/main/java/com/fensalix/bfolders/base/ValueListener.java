/*
 * Callback pair for a value being set, which receives the new value, and for a reset.
 */
package com.fensalix.bfolders.base;

import java.util.EventListener;

public interface ValueListener extends EventListener
{
  public void onValueSet(Object value);

  public void onReset();
}
