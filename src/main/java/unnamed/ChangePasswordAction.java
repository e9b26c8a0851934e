/*
 * Menu action labeled Change Password that hands the request to the workbench controller
 * singleton.
 */
package unnamed;

import org.eclipse.jface.action.Action;

public class ChangePasswordAction
      extends Action
{
   public ChangePasswordAction()
   {
      super("Change Password");
   }

   public void run()
   {
      WorkbenchController.getInstance().changePassword();
   }
}
