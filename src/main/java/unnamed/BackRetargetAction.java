package unnamed;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.RetargetAction;

/**
 * Retargetable Back action whose handler is supplied by the active part.
 */
public class BackRetargetAction extends RetargetAction
{
   public static final String BACK_ID = "com.fensalix.bfolders.back";

   public BackRetargetAction(final IWorkbenchWindow window)
   {
      super(BACK_ID, "Back");
      // Using the same id for the action and the command lets a binding on that command trigger
      // it.
      this.setActionDefinitionId(BACK_ID);
      this.setToolTipText("Go Back");
      // Listens to parts so that the handler follows the active part.
      window.getPartService().addPartListener(this);
   }
}
