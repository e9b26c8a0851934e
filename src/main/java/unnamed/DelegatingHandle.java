package unnamed;

/**
 * Forwards every call to the wrapped NodeIterator.
 */
public class DelegatingHandle {
   private NodeIterator delegate;

   DelegatingHandle(NodeIterator delegate) {
      this.delegate = delegate;
   }

   public boolean isActive() {
      return this.delegate.hasNext();
   }

   public Object getResult() throws ApplicationException2, FormatException, StorageException, ExportException {
      return this.delegate.nextNode();
   }

   public int getCount() {
      return this.delegate.getSize();
   }
}
