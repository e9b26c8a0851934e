package unnamed;

import org.eclipse.jface.action.Action;

public class ImportAction extends Action {

  public ImportAction() {
    // This text is the label the action shows in the menu.
    super("Import Data");
  }

  /**
   * Runs the data import through the WorkbenchController singleton.
   */
  public void run() {
    WorkbenchController.getInstance().importData();
  }
}
