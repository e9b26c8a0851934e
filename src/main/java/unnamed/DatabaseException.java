/*
 * Unchecked parent of database errors such as BaseStoreException and BlobException; its
 * constructors pass the message and cause upward unchanged.
 */
package unnamed;

/**
 * Base of the database failures.
 */
public class DatabaseException extends DnsBaseException {
	public DatabaseException() {
	}
	public DatabaseException(String message) {
		super(message);
	}
	public DatabaseException(Throwable cause) {
		super(cause);
	}
	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
