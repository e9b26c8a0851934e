package unnamed;

import org.eclipse.jface.action.Action;

/**
 * Action that creates a new item of type "jla:Folder".
 */
public class NewFolderAction extends Action {

    public NewFolderAction() {
        super("Folder");
        // The id lets menus and contributions find this action.
        setId("com.fensalix.bfolders.newFolder");
    }

    public void run() {
        WorkbenchController.getInstance().newItem("jla:Folder");
    }

}
