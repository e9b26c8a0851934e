/*
 * JFace action labelled "Contact" that asks the workbench controller to create a new jla:Contact
 * item. It uses the same string for its id and its action definition id, and has separate enabled
 * and disabled icons.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.action.Action;

public class NewContactAction extends Action {

    public static final String NEW_CONTACT_ID = "com.fensalix.bfolders.newContact";

    public NewContactAction() {
        super("Contact");
        setId(NEW_CONTACT_ID);
        setActionDefinitionId(NEW_CONTACT_ID);
        setImageDescriptor(Activator.getImageDescriptor("icons/items/Contact 16 n p.png"));
        setDisabledImageDescriptor(Activator.getImageDescriptor("icons/items/Contact 16 d p.png"));
    }

    public void run() {
        WorkbenchController.getInstance().newItem("jla:Contact");
    }

}
