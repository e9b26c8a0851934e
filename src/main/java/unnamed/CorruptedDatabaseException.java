/*
 * Unchecked store failure signalling a damaged database, built from a message, a cause, or both.
 */
package unnamed;

public class CorruptedDatabaseException extends BaseStoreException {

	public CorruptedDatabaseException(String message, Throwable cause) {
		super(message, cause);
    }

	public CorruptedDatabaseException(Throwable cause) {
		super(cause);
    }

	public CorruptedDatabaseException(String message) {
		super(message);
    }

}
