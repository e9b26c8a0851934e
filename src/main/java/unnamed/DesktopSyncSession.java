/*
 * Desktop side of the synchronization controller: it names the desktop platform, turns discovery
 * on and adds the workbench UI around a session. On the first connection for a given install
 * location it warns about network use and stores that location in configuration preferences.
 * Starting a session opens a progress window that is kept in syncDialog. startSync refuses to run
 * until ItemMover reports the database as attached.
 */
package unnamed;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PartInitException;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The methods from this class take care of synchronization session.
 */
public class DesktopSyncSession extends com.fensalix.bfolders.base.AbstractSyncController {
	private static final String SETUP_NODE = "com.fensalix.bfolders.setupdata";
	private static final String INSTALL_PATH_KEY = "installPath";

	public DesktopSyncSession(WorkbenchController context) {
		super(context);
	}

	//for right display of messages
	private Shell getShell() {
		// Every dialog here uses this shell, which requires context to be a WorkbenchController.
		return ((WorkbenchController) context).workbenchWindow.getShell();
	}

	@Override
	protected void onConnected() {

		String installLocation = Platform.getInstallLocation().getURL().toString();
		IEclipsePreferences prefs = new ConfigurationScope().getNode(SETUP_NODE);
		// The warning shows when the stored path differs from the current install location, with a
		// missing key read as the empty string, so it appears once per location.
		if (!installLocation.equals(prefs.get(INSTALL_PATH_KEY, ""))) {
			MessageDialog.openWarning(
					getShell(),
					"Network activty",
					"B-Foldes is about to use the network for the first time. If you have a firewall program it likely will pop-up a window. " +
					"In order to allow synchronization and discovery features, please allow B-Folders to access the network (unblock it)."
			);
			prefs.put(INSTALL_PATH_KEY, installLocation);
			try {
				// If the flush fails, the path is not persisted and the warning can show again on
				// a later connection.
				prefs.flush();
			} catch (BackingStoreException e) {
			}
		}

	}

	/**
	 * Shows the synchronization view
	 */
	public void showSyncView() {
		try {
			((WorkbenchController) context).workbenchWindow.getActivePage().showView("com.fensalix.bfolders.eclipse.SyncView");
		} catch (PartInitException e) {
			this.context.showError(e);
		}
	}

	/**
	 * Hides the synchronization view
	 */
	public void hideSyncView() {
		IViewReference ref = ((WorkbenchController) context).workbenchWindow.getActivePage().findViewReference("com.fensalix.bfolders.eclipse.SyncView");
		((WorkbenchController) context).workbenchWindow.getActivePage().hideView(ref);
	}

	@Override
	protected void onSyncStart() {
		Shell shell = getShell();
		syncDialog = new ProgressWindow(shell);
		syncDialog.open();
	}

	/**
	 * Parses a port number; shows an error and returns -1 if it is not a valid port
	 */
	public static int parsePort(Shell shell, String port) {
		// A non-numeric string and a number that isValidPort rejects both show the same error and
		// return -1, so callers must test for -1.
		int p;
		try {
			p = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			MessageDialog.openError(shell, "Error", "Invalid port number");
			return -1;
		}
		if (!isValidPort(p)) {
			MessageDialog.openError(shell, "Error", "Invalid port number");
			return -1;
		}
		return p;
	}

	public void applySettings(List selected, String localName, int port, String name) {
		this.context.checkUnsavedChanges();
		try {
			// The inner finally releases the lock even if a settings step fails; an exception from
			// claim skips the release and goes straight to showError.
			this.context.uiLock.claim(RetryException.REASON_UI_COMMAND);
			try {
				Settings settings = ItemMover.getInstance().getSettings();
				// All four values are written between beginEdit and commit; after that the request
				// is cleared and ItemMover reloads before the sync state is refreshed.
				settings.beginEdit();
				settings.setItems(selected);
				settings.setLocalName(localName);
				settings.setPort(port);
				settings.setName(name);
				settings.commit();
				ItemMover.getInstance().setRequest((NetworkPeer) null);
				ItemMover.getInstance().reload();
				updateSyncState();
			} finally {
				this.context.uiLock.release();
			}
		} catch (Throwable t) {
			this.context.showError(t);
		}
	}

	@Override
	protected String getPlatform() {
		return PLATFORM_DESKTOP;
	}
	
	@Override
	protected boolean isDiscoveryEnabled() {
		return true;
	}

	/**
	 * Run a synchronization session
	 */
	@Override
	public void startSync() {
		if (ItemMover.getInstance().isAttached()) {
			super.startSync();
		} else {
			MessageDialog.openInformation(
				getShell(), 
				"Cannot initiate a sync session", 
				"You have to unlock the database first."
			);
		}
	}

	ProgressWindow syncDialog;
}
