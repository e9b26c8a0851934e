package unnamed;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.RetargetAction;

/**
 * Retargetable Cut action whose handler is supplied by the active part.
 */
public class CutRetargetAction extends RetargetAction
{
   public static final String CUT_ID = "com.fensalix.bfolders.cut";

   public CutRetargetAction(final IWorkbenchWindow window)
   {
      super(CUT_ID, "Cut");
      this.setActionDefinitionId(CUT_ID);
      this.setToolTipText("Cut Selection");
      // As a part listener the action follows the active part, picking up that part's Cut handler.
      window.getPartService().addPartListener(this);
   }
}
