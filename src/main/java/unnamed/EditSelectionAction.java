/*
 * Action with pencil icons that asks the workbench controller singleton to edit the current
 * selection.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.action.Action;

public class EditSelectionAction
      extends Action
{
   public EditSelectionAction()
   {
      // The F2 in the label is text only; this class sets no key binding.
      this.setText("Edit (F2)");
      this.setToolTipText("Edit (F2)");
      this.setImageDescriptor(Activator.getImageDescriptor("icons/Pencil and Document 24 n p.png"));
      this.setDisabledImageDescriptor(Activator.getImageDescriptor("icons/Pencil and Document 24 d p.png"));
   }

   public void run()
   {
      WorkbenchController.getInstance().editSelection();
   }
}
