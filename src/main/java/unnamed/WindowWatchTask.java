package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.swt.widgets.Shell;

/**
 * Runs once a second on the UI thread and reacts to the ping file and to changes in window
 * visibility.
 */
class WindowWatchTask implements Runnable {

    final WorkbenchController owner;

    WindowWatchTask(WorkbenchController controller) {
	owner = controller;
    }

    public void run() {
	Shell shell = owner.workbenchWindow.getShell();
	// Returning here also skips the reschedule below, which ends the cycle.
	if (shell == null || shell.isDisposed()) {
	    return;
	}
	// Read once so both transition checks and the stored state agree.
	boolean hidden = owner.isWindowHidden();
	// The ping file is consumed, so each file created triggers showWindow only once.
	if (Activator.getInstance().pingFile.exists()) {
	    Activator.getInstance().pingFile.delete();
	    owner.showWindow();
	}
	// wasHidden holds last tick's hidden state. Becoming hidden minimizes to the tray; becoming visible
	// resets the timeout.
	if (!owner.wasHidden && hidden) {
	    owner.minimizeToTrayIfEnabled();
	}
	if (owner.wasHidden && !hidden) {
	    owner.resetTimeout();
	}
	owner.wasHidden = hidden;

	// Reschedule itself every second while the shell is alive
	if (!shell.isDisposed()) {
	    // Schedules owner.periodicTask, not this instance, for the next tick.
	    shell.getDisplay().timerExec(1000, owner.periodicTask);
	}
    }
}
