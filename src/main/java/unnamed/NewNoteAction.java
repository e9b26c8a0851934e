/*
 * Action labelled "Note" that, when run, asks the workbench controller to create a new note item;
 * the same constant serves as its action id and command definition id, and it carries enabled and
 * disabled icons.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.action.Action;

public class NewNoteAction extends Action {

    public static final String NEW_NOTE_ID = "com.fensalix.bfolders.newNote";

    public NewNoteAction () {
        super( "Note" );
        setId( NEW_NOTE_ID );
        setActionDefinitionId( NEW_NOTE_ID );
        setImageDescriptor( Activator.getImageDescriptor( "icons/items/New Text Document 16 n p.png" ) );
        setDisabledImageDescriptor( Activator.getImageDescriptor( "icons/items/New Text Document 16 d p.png" ) );
    }

    @Override
    public void run () {
        // Creates an item of type "jla:Note" through the controller returned by getInstance.
        WorkbenchController.getInstance().newItem( "jla:Note" );
    }

}
