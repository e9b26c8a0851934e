/*
 * Check-box toolbar action for alphabetical sorting with its own icons. The action definition id
 * equals its id. Each run passes the current checked state to the controller singleton's
 * setSorted.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class SortAction extends Action {
	public static final String ID = "com.fensalix.bfolders.sort";

	public SortAction() {
		super("Sort", IAction.AS_CHECK_BOX);
		setId( ID );
		setActionDefinitionId( ID );
		
		setToolTipText( "Sort Alphabetically" );
		setImageDescriptor( Activator.getImageDescriptor( "icons/Sort A to Z 24 n p.png" ));
		setDisabledImageDescriptor( Activator.getImageDescriptor( "icons/Sort A to Z 24 d p.png" ));

	}
	
	public void run()
	{
		WorkbenchController.getInstance().setSorted( isChecked() );
	}
	
	
}
