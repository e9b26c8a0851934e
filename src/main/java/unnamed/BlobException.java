package unnamed;

/**
 * A binary value could not be read or written.
 */
public class BlobException extends DatabaseException {
	public BlobException() {
	}
	public BlobException(Throwable cause) {
		super(cause);
	}
}
