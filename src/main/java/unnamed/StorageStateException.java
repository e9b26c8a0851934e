package unnamed;

/**
 * RepositoryException subtype with the standard message and cause constructors.
 */
public class StorageStateException extends RepositoryException {
   /**
    * Each constructor only forwards its arguments to RepositoryException; no state is added.
    */
   public StorageStateException(String message, Throwable cause) {
      super(message, cause);
   }

   public StorageStateException(Throwable cause) {
      super(cause);
   }

   public StorageStateException(String message) {
      super(message);
   }
}
