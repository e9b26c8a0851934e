/*
 * Equinox application entry point that creates the SWT display and runs the workbench with one
 * static advisor. start maps the workbench's restart code to EXIT_RESTART and returns EXIT_OK for
 * any other code. The platform flags are computed once from SWT.getPlatform. stop closes a running
 * workbench on its UI thread.
 */
package com.fensalix.bfolders.eclipse;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import unnamed.AppWorkbenchAdvisor;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {

	public static final boolean IS_WINDOWS;
	public static final boolean IS_GTK;
	public static final boolean IS_COCOA;

	static {
		IS_WINDOWS = "win32".equals(SWT.getPlatform());
		IS_GTK = "gtk".equals(SWT.getPlatform());
		IS_COCOA = "cocoa".equals(SWT.getPlatform());
	    
	}

	/**
	 * Static so that getWorkbenchAdvisor and emergencyClose reach the same advisor that start
	 * runs.
	 */
	static AppWorkbenchAdvisor workbenchAdvisor =
		new AppWorkbenchAdvisor();

	public static AppWorkbenchAdvisor getWorkbenchAdvisor() {
		return workbenchAdvisor;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, workbenchAdvisor);
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		} finally {
			// Disposed in finally so the display is released even if the workbench throws.
			display.dispose();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	public void stop() {
		final IWorkbench workbench = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench() : null;
		if (workbench == null) {
			return;
		}
		final Display display = workbench.getDisplay();
		// syncExec blocks the caller until the close finishes on the UI thread, and the isDisposed
		// check skips closing a display torn down in the meantime.
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed())
				{
					workbench.close();
				}
			}
		});
	}
	
	public static boolean isWindows7() {
		// Exact string match on os.version only; the OS name is not checked.
		return "6.1".equals(System.getProperty("os.version"));
	}
	
	public static void emergencyClose() {
        workbenchAdvisor.getWorkbenchConfigurer().emergencyClose();
	}
}
