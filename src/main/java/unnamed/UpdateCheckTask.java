/*
 * A runnable that handles a finished update job: on an OK status it passes the found updates to
 * the listener owner's runAfterUpdate; otherwise it logs the status exception as a warning.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.update.ui.UpdateJob;

class UpdateCheckTask implements Runnable
{
    final UpdateJobListener owner;
    private final UpdateJob job;

    UpdateCheckTask( UpdateJobListener updateJobListener, UpdateJob job )
    {
        this.owner = updateJobListener;
        this.job = job;
    }

    public void run()
    {
        if ( job.getStatus().isOK() )
        {
            owner.owner.runAfterUpdate( job.getUpdates() );
        }
        else
        {
            Activator.logWarning( "Auto-check for updates", job.getStatus().getException() );
        }
    }
}
