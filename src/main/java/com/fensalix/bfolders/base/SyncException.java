/*
 * Checked exception carrying only a message, with no cause or extra fields.
 */
package com.fensalix.bfolders.base;

public class SyncException extends Exception
{
  // ===========================================================
  // Constructors
  // ===========================================================

  public SyncException(final String message)
  {
    super(message);
  }
}
