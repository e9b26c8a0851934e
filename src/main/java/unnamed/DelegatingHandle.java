package unnamed;

/**
 * Forwards every call to the wrapped ResultProvider.
 */
public class DelegatingHandle {
   private ResultProvider delegate;

   DelegatingHandle(ResultProvider delegate) {
      this.delegate = delegate;
   }

   public boolean isActive() {
      return this.delegate.isActive();
   }

   public Object getResult() throws ApplicationException2, FormatException, StorageException, ExportException {
      return this.delegate.getResult();
   }

   public int getCount() {
      return this.delegate.getCount();
   }
}
