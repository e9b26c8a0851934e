package unnamed;

/**
 * DataException subtype with the standard message and cause constructors.
 */
public class DataException2 extends RepositoryException {
   public DataException2(String message, Throwable cause) {
      super(message, cause);
   }

   public DataException2(Throwable cause) {
      super(cause);
   }

   public DataException2(String message) {
      super(message);
   }
}
