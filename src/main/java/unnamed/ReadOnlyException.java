package unnamed;

/**
 * The node cannot be changed.
 */
@SuppressWarnings("serial")
public class ReadOnlyException extends DatabaseException {
	public ReadOnlyException() {
	}
}
