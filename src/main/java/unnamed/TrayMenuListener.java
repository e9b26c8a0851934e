/*
 * Builds a new pop-up menu on the window's shell for every event it receives, fills it with the
 * show-window and quit actions and makes it visible at once.
 */
package unnamed;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Shows the tray icon's pop-up menu with Open and Quit.
 */
class TrayMenuListener implements Listener {

	final TrayWindowAdvisor owner;
	private final IWorkbenchWindow window;

	TrayMenuListener(TrayWindowAdvisor owner, IWorkbenchWindow window) {
		this.owner = owner;
		this.window = window;
	}

	public void handleEvent(Event event) {
		Menu menu = new Menu(window.getShell(), SWT.POP_UP);
		// An index of -1 appends each item at the end, so the show-window item comes first.
		new ActionContributionItem(new ShowWindowAction()).fill(menu, -1);
		new ActionContributionItem(new QuitAction()).fill(menu, -1);
		menu.setVisible(true);
	}
}
