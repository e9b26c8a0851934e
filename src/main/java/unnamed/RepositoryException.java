/*
 * Exception subtype of BaseStoreException that StorageException builds on; its three constructors
 * delegate directly to the superclass.
 */
package unnamed;

public class RepositoryException extends BaseStoreException {

	public RepositoryException(String message, Throwable nested) {
		super(message, nested);
	}

	public RepositoryException(Throwable nested) {
		super(nested);
	}

	public RepositoryException(String message) {
		super(message);
	}

}
