/*
 * JFace action labelled "Login Password" that asks the workbench controller to start a new item of
 * type jla:Password. Its id also serves as its action definition id, so a command binding can
 * trigger it.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.action.Action;

public class LoginPasswordAction extends Action {

    public static final String NEW_PASSWORD_ID = "com.fensalix.bfolders.newPassword";

    public LoginPasswordAction() {
        super("Login Password");
        setId(NEW_PASSWORD_ID);
        setActionDefinitionId(NEW_PASSWORD_ID);
        // The enabled and disabled icons are separate images loaded from the plug-in through
        // Activator.
        setImageDescriptor(Activator.getImageDescriptor("icons/items/Key 16 n p.png"));
        setDisabledImageDescriptor(Activator.getImageDescriptor("icons/items/Key 16 d p.png"));
    }

    public void run() {
        WorkbenchController.getInstance().newItem("jla:Password");
    }

}
