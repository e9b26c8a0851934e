package unnamed;

/**
 * A record could not be written.
 */
public class RecordWriteException extends RepositoryException {
	/**
	 * Only a cause can be given; there is no message-only form.
	 */
	public RecordWriteException(Throwable cause) {
		super(cause);
	}
}
