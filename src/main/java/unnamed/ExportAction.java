/*
 * A menu action whose run hands the CSV export to the shared WorkbenchController.
 */
package unnamed;

import org.eclipse.jface.action.Action;

public class ExportAction extends Action {
	public ExportAction() {
		super("Export Data to CSV File");
	}
	
	public void run() {
		WorkbenchController.getInstance().exportData();
	}
}
