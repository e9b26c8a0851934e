package unnamed;

import org.eclipse.jface.action.Action;

/**
 * Toolbar action labelled "Open".
 */
public class OpenAction2 extends Action {

	public OpenAction2() {
		super("Open");
	}
	public void run() {
		WorkbenchController.getInstance().showWindow();
	}
}
