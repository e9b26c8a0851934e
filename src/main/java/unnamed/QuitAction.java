/*
 * Toolbar or menu action that asks the workbench controller to exit.
 */
package unnamed;

import org.eclipse.jface.action.Action;

public class QuitAction extends Action {

	public QuitAction() {
		super("Quit");
	}
	
	public void run() {
		WorkbenchController.getInstance().exit();
	}

}
