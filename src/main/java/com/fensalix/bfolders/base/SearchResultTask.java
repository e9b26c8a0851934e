package com.fensalix.bfolders.base;

import java.util.List;

/**
 * Installs a new item list on the owner's model and then frees the UI lock.
 */
class SearchResultTask implements Runnable
{

  final AbstractFolderController owner;
  /**
   * Null when the search failed; then only the index is reset.
   */
  private final List list;
  private final String text;

  SearchResultTask(final AbstractFolderController owner, final List list, final String text)
  {
    this.owner = owner;
    this.list = list;
    this.text = text;
  }

  public void run()
  {
    // The index is reset before the list is swapped, so listeners never see an old index against
    // the new list.
    this.owner.context.setIndex(0);
    // A failed search posts no list; the lock is still released below.
    if (this.list != null)
    {
      this.owner.context.setItemsAndLabel(this.list, this.text);
    }
    // This must run last; it releases the lock that was claimed before this task was queued.
    this.owner.uiLock.release();
  }
}
