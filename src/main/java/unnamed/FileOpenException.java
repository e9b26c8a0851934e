/*
 * Checked exception whose only constructor takes a FileNotFoundException as its cause.
 */
package unnamed;

import java.io.FileNotFoundException;

public class FileOpenException extends Exception {

	public FileOpenException(FileNotFoundException exc) {
		super(exc);
	}

}
