/*
 * Exclusive lock that one operation claims with a mode code and frees with release. A second claim
 * while the slot is held fails with a RetryException carrying the holder's mode. Both methods
 * synchronize on the instance, so the check and the set in claim cannot interleave between
 * threads.
 */
package com.fensalix.bfolders.base;

import unnamed.RetryException;

public class SingleUseSlot
{
  // ===========================================================
  // Fields
  // ===========================================================

  int value;
  boolean occupied;
  final AbstractFolderController owner;

  // ===========================================================
  // Constructors
  // ===========================================================

  public SingleUseSlot(final AbstractFolderController owner)
  {
    this.owner = owner;
  }

  // ===========================================================
  // Methods
  // ===========================================================

  public synchronized void claim(final int mode) throws RetryException
  {
    if (this.occupied)
    {
      throw new RetryException(this.value);
    }

    this.occupied = true;
    this.value = mode;
  }

  /**
   * No ownership is checked, so any caller frees the slot; releasing a free slot just resets mode
   * to 0.
   */
  public synchronized void release()
  {
    this.occupied = false;
    this.value = 0;
  }
}
