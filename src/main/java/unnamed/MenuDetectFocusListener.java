package unnamed;

import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Control;

/**
 * Sets the focus on the control the menu was requested for, unless it's
 * already focused.
 */
class MenuDetectFocusListener implements MenuDetectListener {

	final RecordPage owner;
	
	MenuDetectFocusListener(RecordPage owner) {
		this.owner = owner;
	}

	@Override
	public void menuDetected(MenuDetectEvent e) {
		
		// Events from non-control widgets are ignored because only controls can take focus.
		if (e.widget instanceof Control) {
			Control control = (Control)e.widget;
			// Forcing focus only when needed avoids redundant focus events for an already focused
			// control.
			if (control.getDisplay().getFocusControl() != control) {
				control.forceFocus();
			}
		}
		
	}
	
}
