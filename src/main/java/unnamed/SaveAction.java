/*
 * Action that asks the workbench controller to save pending changes. Its id and command definition
 * id are the same string, so key bindings for that command reach it. AppActionBarAdvisor.refresh
 * enables it from the session's isBusyAttached state.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.action.Action;

public class SaveAction extends Action {

	public static final String ID = "com.fensalix.bfolders.save"; //$NON-NLS-1$

	public SaveAction() {
		this.setId(ID);
		this.setActionDefinitionId(ID);
		
		setText("Save");
		setToolTipText("Save"); 
		setImageDescriptor(Activator.getImageDescriptor("icons/Green Checkmark 24 n p.png")); //$NON-NLS-1$
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/Green Checkmark 24 d p.png")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		WorkbenchController.getInstance().saveChanges();
	}

}
