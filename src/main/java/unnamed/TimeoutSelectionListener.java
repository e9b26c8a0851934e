/*
 * Listens to the password panel's timeout viewer and passes the selected Integer to the workbench
 * controller as the new lock timeout.
 */
package unnamed;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class TimeoutSelectionListener implements ISelectionChangedListener {

	final PasswordPanel owner;

	TimeoutSelectionListener(PasswordPanel owner) {
		super();
		this.owner = owner;
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection sel = (IStructuredSelection)owner.timeoutViewer.getSelection();
		// An empty selection gives null here, and the unboxing below then throws
		// NullPointerException.
		Integer index = (Integer)sel.getFirstElement();
		WorkbenchController.getInstance().setLockTimeout(index.intValue());
	}

}
