/*
 * SWT selection adapter that forwards each widget selection to its PasswordPanel's handleSelection
 * method.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowPasswordListener extends SelectionAdapter {


	
	final PasswordPanel owner;

	ShowPasswordListener(PasswordPanel owner) {
		super();
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		owner.handleSelection();
	}

}
