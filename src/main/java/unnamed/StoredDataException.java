/*
 * DatabaseException subtype whose message, cause and message-plus-cause constructors pass straight
 * to the superclass.
 */
package unnamed;

/**
 * Base of the stored-data failures.
 */
public class StoredDataException extends DatabaseException {
	public StoredDataException(String message) {
		super(message);
	}
	public StoredDataException(Throwable cause) {
		super(cause);
	}
	public StoredDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
