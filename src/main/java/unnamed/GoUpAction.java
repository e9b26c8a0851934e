/*
 * Action that moves the workbench selection up one level by asking the WorkbenchController
 * singleton to select the parent of the current item.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.action.Action;

public class GoUpAction extends Action {

	public static final String UP_ACTION_ID = "com.fensalix.bfolders.goUp";

	public GoUpAction() {
		setId(UP_ACTION_ID);
		// Using the same id as the command definition id lets a key binding for that command
		// trigger this action.
		setActionDefinitionId(UP_ACTION_ID);
		setText("Up");
		setToolTipText("Go Up One Level");
		setImageDescriptor(Activator.getImageDescriptor("icons/Up Folder 24 n p.png"));
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/Up Folder 24 d p.png"));
	}

	public void run() {
		WorkbenchController.getInstance().selectParent();
	}

}
