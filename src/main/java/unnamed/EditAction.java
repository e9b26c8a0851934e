/*
 * Defines the global Edit retarget action. Its id serves as both action id and command definition
 * id. It sets the label, the tooltip and the enabled and disabled icons, then registers itself as
 * a part listener on the window so it follows the active part's handler.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.RetargetAction;

/** Retarget action for the global Edit command. */
public class EditAction extends RetargetAction
{

    public static final String EDIT_ACTION_ID = "com.fensalix.bfolders.edit";

    public EditAction( IWorkbenchWindow window )
    {
        super( EDIT_ACTION_ID, "Edit" );
        setActionDefinitionId( EDIT_ACTION_ID );
        setToolTipText( "Edit" );
        setImageDescriptor(Activator.getImageDescriptor( "icons/Pencil and Document 16 n p.png" ));
        setDisabledImageDescriptor( Activator.getImageDescriptor( "icons/Pencil and Document 16 d p.png" ) );
        window.getPartService().addPartListener( this );
    }
}
