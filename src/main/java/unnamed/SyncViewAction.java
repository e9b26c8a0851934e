/*
 * Keeps the sync view's visibility in step with the check state of this action. run compares the
 * checked flag with whether the active page already has the view, and acts only when the two
 * differ.
 */
package unnamed;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * Check-box action that shows the sync view when checked and hides it when unchecked.
 */
public class SyncViewAction extends Action {
	public static final String SYNC_VIEW_ID = "com.fensalix.bfolders.eclipse.SyncView";
	private final IWorkbenchWindow window;

	public SyncViewAction(IWorkbenchWindow window) {
		super("Sync", IAction.AS_CHECK_BOX);
		this.window = window;
		setId("com.fensalix.bfolders.actions.syncView");
		setToolTipText("Show or Hide the Sync View");
	}

	@Override
	public void run() {
		IWorkbenchPage page = window.getActivePage();
		// With no active page there is nothing to show or hide, and the check state is left as it
		// is.
		if (page == null) {
			return;
		}
		IViewPart view = page.findView(SYNC_VIEW_ID);
		try {
			if (isChecked() && view == null) {
				page.showView(SYNC_VIEW_ID);
			} else if (!isChecked() && view != null) {
				page.hideView(view);
			}
		} catch (PartInitException e) {
			// A view that fails to open is reported through the workbench controller instead of
			// propagating.
			WorkbenchController.getInstance().showError(e);
		}
	}
}
