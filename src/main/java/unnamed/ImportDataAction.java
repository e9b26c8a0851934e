package unnamed;

import org.eclipse.jface.action.Action;

public class ImportDataAction extends Action {

  public ImportDataAction() {
    super("Import Data");
  }

  /**
   * Runs the data import through the object WorkbenchController.clearModified returns.
   */
  public void run() {
    WorkbenchController.clearModified().importData();
  }
}
