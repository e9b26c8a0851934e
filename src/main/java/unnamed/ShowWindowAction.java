/*
 * JFace action labelled Open that shows the WorkbenchController window.
 */
package unnamed;

import org.eclipse.jface.action.Action;

public class ShowWindowAction extends Action {

	public ShowWindowAction() {
		super("Open");
	}
	public void run() {
		WorkbenchController.getInstance().showWindow();
	}
}
