package unnamed;

import org.eclipse.jface.action.Action;

/**
 * Action that creates a new item of type "jla:Card".
 */
public class NewCardAction extends Action {

    public NewCardAction() {
        super("Card");
        // The id lets menus and contributions find this action.
        setId("com.fensalix.bfolders.newCard");
    }

    public void run() {
        WorkbenchController.getInstance().newItem("jla:Card");
    }

}
