/*
 * Walks child references lazily, loading each node through the owner's store only when it is
 * reached.
 */
package unnamed;

import java.util.Iterator;

/**
 * Iterates node ids of one session, loading each node when it is reached.
 */
public class NodeIterator implements Iterator
{
  private NodeRecord owner;

  private Iterator refs;

  private int size;

  NodeIterator(NodeRecord owner, Iterator refs, int size)
  {
    this.owner = owner;
    this.refs = refs;
    this.size = size;
  }

  public boolean hasNext()
  {
    return refs.hasNext();
  }

  public Object next()
  {
    return nextNode();
  }

  public NodeRecord nextNode()
  {
    try {
      return owner.store.loadNode((NodeRef)refs.next());
    }
    catch (NodeNotFoundException e) {
      // A reference whose node cannot be loaded surfaces as MissingChildException, keeping the
      // cause.
      throw new MissingChildException(e);
    }
  }

  public int getSize()
  {
    // Fixed at construction; it does not drop as nodes are consumed.
    return size;
  }
}
