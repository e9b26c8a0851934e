/*
 * Adapts a NodeIterator to a plain iterator shape: next maps to nextNode and getCount to getSize,
 * and the class keeps no state of its own.
 */
package unnamed;

/**
 * Forwards every call to the wrapped NodeIterator.
 */
public class ChildIterator {
   private NodeIterator delegate;

   ChildIterator(NodeIterator delegate) {
      this.delegate = delegate;
   }

   public boolean hasNext() {
      return this.delegate.hasNext();
   }

   public Object next() throws CorruptedDatabaseException, FormatException, StorageException, ExportException {
      return this.delegate.nextNode();
   }

   public int getCount() {
      return this.delegate.getSize();
   }
}
