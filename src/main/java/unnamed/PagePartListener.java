package unnamed;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Refreshes the action states whenever a part of the page opens, closes or changes activation.
 */
class PagePartListener implements IPartListener {

	final PageListenerAdapter owner;

	PagePartListener(PageListenerAdapter owner) {
		this.owner = owner;
	}

	public void partActivated(IWorkbenchPart part) {
		owner.owner.refresh();
	}

	/**
	 * Bringing a part to the top alone does not refresh.
	 */
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
		owner.owner.refresh();
	}

	public void partDeactivated(IWorkbenchPart part) {
		owner.owner.refresh();
	}

	public void partOpened(IWorkbenchPart part) {
		owner.owner.refresh();
	}
}
