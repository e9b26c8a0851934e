/*
 * Job listener that, when the update job finishes, passes an update-check task for that job to the
 * controller's UI thread.
 */
package unnamed;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.update.ui.UpdateJob;

class UpdateJobListener extends JobChangeAdapter {
    private final UpdateJob job;
    final WorkbenchController owner;

    UpdateJobListener(WorkbenchController controller, UpdateJob job) {
	owner = controller;
	this.job = job;
    }

    /**
     * @see org.eclipse.core.runtime.jobs.JobChangeAdapter#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
     */
    public void done(IJobChangeEvent event) {
	// done is called on the job's thread, so asyncExec moves the check onto the display thread
	// without waiting for it.
	owner.getShell().getDisplay().asyncExec(new UpdateCheckTask(this, job));
    }
}
