package unnamed;

/**
 * The repository structure is not as expected.
 */
public class ExportException extends DatabaseException {
	/**
	 * Carries no message or cause. The type alone identifies the failure.
	 */
	public ExportException() {
	}
}
