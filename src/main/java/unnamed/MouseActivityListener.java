package unnamed;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/**
 * Any mouse click, press or double click counts as activity and postpones the auto-lock.
 */
class MouseActivityListener implements MouseListener {
	MouseActivityListener(FieldControls controls) {
		this.owner = controls;
	}

	/**
	 * Up and down both refresh, so one click refreshes the timeout twice.
	 */
	public void mouseUp(MouseEvent e) {
		WorkbenchController.getInstance().refreshTimeout();

	}

	public void mouseDown(MouseEvent e) {
		WorkbenchController.getInstance().refreshTimeout();

	}

	public void mouseDoubleClick(MouseEvent e) {
		WorkbenchController.getInstance().refreshTimeout();

	}

	final FieldControls owner;

}
