/*
 * Checked exception that carries either a wrapped cause or a message.
 */
package unnamed;

public class DataException extends Exception {
	public DataException(Throwable cause) { super(cause); }
	public DataException(String message) { super(message); }
}
