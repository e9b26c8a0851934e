package unnamed;

/**
 * Base of the stored-data failures.
 */
public class StorageException3 extends DatabaseException {
	public StorageException3(String message) {
		super(message);
	}
	public StorageException3(Throwable cause) {
		super(cause);
	}
	public StorageException3(String message, Throwable cause) {
		super(message, cause);
	}
}
