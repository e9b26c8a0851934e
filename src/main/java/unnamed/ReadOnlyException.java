package unnamed;

/**
 * The node cannot be changed.
 */
public class ReadOnlyException extends DatabaseException {
	/**
	 * Carries no message; the type alone tells the caller what failed.
	 */
	public ReadOnlyException() {
	}
}
