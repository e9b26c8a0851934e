package unnamed;

import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Display;

/**
 * Unchecks the owning menu action once its drop-down menu hides. The reset is deferred so a click
 * on the tool item that closed the menu does not reopen it.
 */
class MenuVisibilityListener implements MenuListener {

	final MenuAction owner;

	MenuVisibilityListener(MenuAction owner) {
		this.owner = owner;
	}

	public void menuHidden(MenuEvent e) {
		// asyncExec runs the reset only after the current event has finished on the UI thread.
		Display.getCurrent().asyncExec(new CheckboxResetTask(this));
	}

	public void menuShown(MenuEvent e) {
	}
}
