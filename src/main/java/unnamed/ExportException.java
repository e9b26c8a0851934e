package unnamed;

/**
 * The repository structure is not as expected.
 */
@SuppressWarnings("serial")
public class ExportException extends DatabaseException {
	public ExportException() {
	}
}
