/*
 * Exception subtype of StoredDataException; NodeId.read raises it when the stream ends before a
 * full id has been read.
 */
package unnamed;

public class FormatException extends StoredDataException
{

	public FormatException(String message, Throwable nested) {
		super(message, nested);
	}

	public FormatException(Throwable nested) {
		super(nested);
	}

	public FormatException(String message) {
		super(message);
	}

}
