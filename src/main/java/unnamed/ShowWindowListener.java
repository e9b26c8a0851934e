package unnamed;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Brings the window back when the tray icon is selected.
 */
class ShowWindowListener implements Listener {

	final TrayWindowAdvisor owner;

	ShowWindowListener(TrayWindowAdvisor owner) {
		this.owner = owner;
	}

	public void handleEvent(Event event) {
		// asyncExec runs ShowTask later on the UI thread, after this tray event has been handled.
		event.display.asyncExec(new ShowTask(WorkbenchController.getInstance()));
	}
}
