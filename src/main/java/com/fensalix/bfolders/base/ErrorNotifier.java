/*
 * Runnable that hands a stored error to the owning controller's showError when run, so the report
 * can be passed to whichever thread runs it.
 */
package com.fensalix.bfolders.base;

class ErrorNotifier implements Runnable
{
  final AbstractFolderController owner;
  private final Throwable error;

  ErrorNotifier(final AbstractFolderController owner, final Throwable error)
  {
    this.owner = owner;
    this.error = error;
  }

  public void run()
  {
    this.owner.showError(this.error);
  }
}
