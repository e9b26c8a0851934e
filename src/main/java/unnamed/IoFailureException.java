/*
 * An ApplicationException subtype that wraps either an IOException cause or a plain message.
 */
package unnamed;

import java.io.IOException;

public class IoFailureException extends ApplicationException {

	public IoFailureException(IOException cause) {
		super(cause);
	}

	public IoFailureException(String message) {
		super(message);
  }

}
