/*
 * A DnsBaseException subtype that only passes a message to its parent.
 */
package unnamed;

public class InvalidInputException extends DnsBaseException {

	public InvalidInputException(String message) {
		super(message);
  }

}
