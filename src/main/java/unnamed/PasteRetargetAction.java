package unnamed;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.RetargetAction;

/**
 * Retargetable Paste action whose handler is supplied by the active part.
 */
public class PasteRetargetAction extends RetargetAction
{
   public static final String PASTE_ID = "com.fensalix.bfolders.paste";

   public PasteRetargetAction(final IWorkbenchWindow window)
   {
      super(PASTE_ID, "Paste");
      // The action and its command definition share one id, so key bindings for that command reach
      // this action.
      this.setActionDefinitionId(PASTE_ID);
      this.setToolTipText("Paste");
      // The part listener lets the action follow the handler of whichever part becomes active.
      window.getPartService().addPartListener(this);
   }
}
