package unnamed;

import org.eclipse.jface.action.Action;

/**
 * Action that creates a new item of type "jla:CreditCard".
 */
public class NewCreditCardAction extends Action {

    public NewCreditCardAction() {
        super("Credit card");
        // The id lets menus and contributions find this action.
        setId("com.fensalix.bfolders.newCreditCard");
    }

    public void run() {
        WorkbenchController.getInstance().newItem("jla:CreditCard");
    }

}
