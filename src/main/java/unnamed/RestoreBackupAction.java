package unnamed;

import org.eclipse.jface.action.Action;

public class RestoreBackupAction extends Action {

    public RestoreBackupAction () {
        super( "Restore a Backup" );
    }

    @Override
    public void run () {
        // Starts a restore through the controller returned by getInstance.
        WorkbenchController.getInstance().restoreBackup();
    }

}
