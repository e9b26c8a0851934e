/*
 * Title-area dialog that hosts a PasswordChangePanel and validates its three text fields when OK
 * is pressed. createDialogArea builds the panel and stores it in form, which okPressed later
 * reads, so the dialog must be created before OK can be handled. Checks run in a fixed order:
 * current password present, new password equal to its confirmation, new password at least 4
 * characters, and finally the controller's checkPassword.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ChangePasswordDialog
      extends TitleAreaDialog
{
   PasswordChangePanel form;

   public ChangePasswordDialog(final Shell parentShell)
   {
      super(parentShell);
   }

   @Override
   public void create()
   {
      super.create();
      // Packing after super.create resizes the shell to the panel's preferred size instead of
      // keeping the default dialog size.
      this.getShell().pack();
   }

   @Override
   protected Control createDialogArea(final Composite parent)
   {
      final Composite area = (Composite) super.createDialogArea(parent);

      this.form = new PasswordChangePanel(area, SWT.NONE);
      this.applyDialogFont(this.form);

      this.setTitle("Change Password");
      this.setMessage("Provide the current and a new password.");

      return area;
   }

   /**
    * Each failed check shows a message and returns without closing, so the user can retry. Only a
    * false result from checkPassword also keeps the dialog open; success and both caught exceptions
    * fall through to close.
    */
   @Override
   protected void okPressed()
   {
      String newPassword;
      String confirmation;
      String currentPassword;
      newPassword = this.form.newPasswordField.getText();
      confirmation = this.form.confirmPasswordField.getText();
      currentPassword = this.form.currentPasswordField.getText();

      // An empty current password is rejected before anything else; the new password fields are
      // left as typed.
      if (currentPassword.length() == 0)
      {
         MessageDialog.openInformation(this.getShell(), "", "You need to provide the current password.");
         this.form.currentPasswordField.setFocus();
         return;
      }

      // Equality is checked before length, so "ab" against "abc" reports a mismatch rather than
      // the length rule; both new fields are then cleared for re-entry.
      if (!newPassword.equals(confirmation))
      {
         MessageDialog.openInformation(this.getShell(), "", "Passwords do not match.");
         this.form.newPasswordField.setText("");
         this.form.confirmPasswordField.setText("");
         this.form.newPasswordField.setFocus();
         return;
      }

      // Reached only when both new fields match: "abc" (3 characters) fails here, "abcd" passes.
      if (newPassword.length() < 4)
      {
         MessageDialog.openInformation(this.getShell(), "", "Password must have at least 4 characters.");
         this.form.newPasswordField.setText("");
         this.form.confirmPasswordField.setText("");
         this.form.newPasswordField.setFocus();
         return;
      }
      
      try
      {
         if (!WorkbenchController.getInstance().checkPassword(currentPassword, newPassword))
         {
            MessageDialog.openInformation(this.getShell(), "", "The password you entered is incorrect. Letters in passwords must be typed using the correct case.");
            return;
         }

         MessageDialog.openInformation(this.getShell(), "", "Password changed successfully.");
      }
      catch (RetryException e)
      {
         WorkbenchController.getInstance().showError(e);
      }
      catch (DatabaseException e)
      {
         WorkbenchController.getInstance().showError(e);
      }
      
      this.close();
   }
}
