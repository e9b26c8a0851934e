/*
 * Defines the workbench's global Delete action as a retarget action, and registers it as a part
 * listener so it can follow the part that is active.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.RetargetAction;

public class DeleteRetargetAction extends RetargetAction
{
	public final static String DELETE_ID = "com.fensalix.bfolders.delete";
	
	public DeleteRetargetAction(IWorkbenchWindow window)
	{
		super(DELETE_ID, "Delete");
		// The same id is set as the definition id, which ties the action to the command of that id
		// and its key bindings.
		setActionDefinitionId(DELETE_ID);
		setToolTipText("Delete Selection");
		setImageDescriptor(Activator.getImageDescriptor("icons/Red Delete 16 n p.png"));
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/Red Delete 16 d p.png"));
		window.getPartService().addPartListener(this);		
	}
		
}
