package unnamed;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Sets the focus of the record according to current selection.
 */
class DelegatingSelectionListener implements SelectionListener {

	final RecordPage owner;
	
	/**
	 * The owner supplies the focus logic; this listener only forwards to it.
	 */
	DelegatingSelectionListener(RecordPage owner) {
		this.owner = owner;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) { }

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only plain selection refocuses; default selection is ignored.
		this.owner.focusCurrent();
	}

}
