/*
 * Copy retarget action with normal and disabled icons; its id is also its command definition id,
 * so key bindings and part handlers use one identifier.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.RetargetAction;

public class CopyRetargetAction extends RetargetAction
{
   public static final String COPY_ID = "com.fensalix.bfolders.copy";

   public CopyRetargetAction(final IWorkbenchWindow window)
   {
      super(COPY_ID, "Copy");
      this.setActionDefinitionId(COPY_ID);
      this.setToolTipText("Copy Selection");
      setImageDescriptor(Activator.getImageDescriptor("icons/Copy 16 n p.png"));
      setDisabledImageDescriptor(Activator.getImageDescriptor("icons/Copy 16 d p.png"));
      
      // Registering as a part listener lets the action follow the copy handler of whichever part
      // becomes active.
      window.getPartService().addPartListener(this);
   }
}
