/*
 * Exception type extending RecordException; each of its three constructors passes the message and
 * cause straight to the superclass.
 */
package unnamed;

public class BaseRecordException	extends RecordException
{

	public BaseRecordException(String message, Throwable nested) {
		super(message, nested);
	}

	public BaseRecordException(Throwable nested) {
		super(nested);
	}

	public BaseRecordException(String message) {
		super(message);
	}

}
