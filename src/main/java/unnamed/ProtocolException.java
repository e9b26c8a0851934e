package unnamed;

/**
 * An operation would break the tree, such as moving a folder into its own child.
 */
public class ProtocolException extends DatabaseException {
	/**
	 * This form leaves the message unset; the other one says which rule was broken.
	 */
	public ProtocolException() {
	}
	public ProtocolException(String message) {
		super(message);
	}
}
