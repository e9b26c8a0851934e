package com.fensalix.bfolders.base;

/**
 * Helpers for arrays of store items.
 */
public class ItemUtils
{
  /**
   * Returns true when the item is one of the items, compared by identity.
   */
  public static boolean contains(final Object item, final Object[] items)
  {
    // items must not be null. The match is by identity, so an equal but distinct object is not
    // found.
    for (final Object o: items)
    {
      if (o == item)
      {
        return true;
      }
    }
    return false;
  }
}
