package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Iterates a snapshot of properties, so they may be removed while iterating.
 */
public class ItemIterator
{
  private Iterator items;

  private int size;

  public ItemIterator(Collection c)
  {
    // Copying the collection means removing properties from c does not break this iteration.
    items = new ArrayList(c).iterator();
    // The size is fixed at creation and does not follow later changes to c.
    size = c.size();
  }

  public boolean hasNext()
  {
    return items.hasNext();
  }

  public Property nextProperty()
  {
    return (Property)items.next();
  }

  public int getSize()
  {
    return size;
  }
}
