package unnamed;

/**
 * A stored value could not be read.
 */
@SuppressWarnings("serial")
public class StoreException extends DatabaseException {
	public StoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
