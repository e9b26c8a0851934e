/*
 * Unchecked database failure for the storage layer, built from a message, a cause, or both.
 */
package unnamed;

/**
 * Failure of the store below the repository.
 */
public class BaseStoreException extends DatabaseException {
	public BaseStoreException() {
	}
	public BaseStoreException(String message) {
		super(message);
	}
	public BaseStoreException(Throwable cause) {
		super(cause);
	}
	public BaseStoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
