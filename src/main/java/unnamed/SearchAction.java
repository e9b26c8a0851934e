/*
 * Workbench action labelled Search. When run, it shows the search view in the window's active
 * page, gives it focus and activates it. The same id is used as both the action id and the command
 * definition id, so key bindings for that command reach this action.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class SearchAction extends Action {
	public static final String SEARCH_ID = "com.fensalix.bfolders.actions.search";
	IWorkbenchWindow window;

	public SearchAction(IWorkbenchWindow window) {
		super( "Search" );
		this.window = window;
		setId(SEARCH_ID);
		setActionDefinitionId( SEARCH_ID );
		setImageDescriptor( Activator.getImageDescriptor( "icons/Search 32 n p.png" ) );
		setDisabledImageDescriptor( Activator.getImageDescriptor( "icons/Search 32 d p.png" ) );
	}
	
	@Override
	public void run() {
		try {
			// showView opens the view if it is not open, or brings it forward if it is; a view
			// that fails to initialize is reported through the WorkbenchController error display.
			IViewPart viewPart = window.getActivePage().showView( "com.fensalix.bfolders.eclipse.SearchView" );
			viewPart.setFocus();
			window.getActivePage().activate( viewPart);
		} catch (PartInitException e) {
			WorkbenchController.getInstance().showError( e );
		}
    }

}
