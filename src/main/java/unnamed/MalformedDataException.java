/*
 * Import error whose message is always the same fixed text.
 */
package unnamed;

public class MalformedDataException extends ImportException {

	@Override
	public String getMessage() {
		return "Data is not in the expected format";
	}

}
