package unnamed;

/**
 * A stored value could not be read.
 */
public class StoreException extends DatabaseException {
	/**
	 * Only a message-and-cause constructor exists; callers pass both.
	 */
	public StoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
