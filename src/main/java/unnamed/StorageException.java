/*
 * Repository exception that Repository uses to wrap I/O and store failures.
 */
package unnamed;

public class StorageException extends RepositoryException {

	public StorageException(String message, Throwable nested) {
		super(message, nested);
	}

	public StorageException(Throwable nested) {
		// Copies the cause's message, so a null cause throws NullPointerException.
		super(nested.getMessage(), nested);
	}

	public StorageException(String message) {
		super(message);
	}

}
