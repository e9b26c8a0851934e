package unnamed;

/**
 * A record could not be written.
 */
@SuppressWarnings("serial")
public class RecordWriteException extends RepositoryException {
	public RecordWriteException(Throwable cause) {
		super(cause);
	}
}
