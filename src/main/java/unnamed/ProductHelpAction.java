/*
 * Action that, when run, passes a fixed help address to Program.launch, which opens it with the
 * system's associated program.
 */
package unnamed;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

public class ProductHelpAction extends Action
{
    public static final String ID = "com.fensalix.bfolders.actions.productHelpAction";

    public ProductHelpAction()
    {
        super( "B-Folders Online" );
        setId( ID );
    }
    
    public void run()
    {
        Program.launch( "http://vendor.example/help/2" );
    }
}
