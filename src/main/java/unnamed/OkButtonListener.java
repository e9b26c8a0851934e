/*
 * Closes the progress panel's window when the button this listener is attached to is selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OkButtonListener extends SelectionAdapter {
	final ProgressPanel owner;

	OkButtonListener(ProgressPanel owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.window.close();
	}
}
