/*
 * Creates a retargetable Open action that listens to part activation through the window's part
 * service, so the active part can supply its handler.
 */
package unnamed;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.RetargetAction;

public class OpenAction extends RetargetAction {
	public static final String ACTION_ID = "com.fensalix.bfolders.open";

	public OpenAction(IWorkbenchWindow window) {
		super(ACTION_ID, "Open");
		setActionDefinitionId(ACTION_ID);

		window.getPartService().addPartListener(this);
	}
}
