/*
 * Drives the desktop workbench UI for an encrypted item database through one shared instance,
 * which is created when the class loads. attachWorkbench opens the repository directory, starts
 * the sync session, schedules an update check and a periodic window-watch task, and then picks the
 * start view. User commands call beginAction first to refresh the timeout, and most then check for
 * unsaved changes. They claim uiLock around store work and release it in a finally block, so the
 * lock is free again before any error dialog or view change. Failures go to showError.
 * showStartView is the shared step that switches between the unlock view, the folder views and the
 * new-database dialog, based on whether the repository exists and is open.
 */
package unnamed;

import com.fensalix.bfolders.base.AbstractFolderController;
import com.fensalix.bfolders.base.ValueListener;
import com.fensalix.bfolders.eclipse.Activator;
import com.fensalix.bfolders.eclipse.Application;
import com.fensalix.bfolders.eclipse.view.ItemBrowserView;
import com.fensalix.bfolders.eclipse.view.WebBrowserView;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.ui.UpdateJob;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Supplies SWT and JFace versions of the inherited hooks, such as scheduleRun, runOnUi, postRun,
 * askInput and askConfirmation. The context, uiLock and dataDirectory members used throughout come
 * from the superclass.
 */
public class WorkbenchController extends AbstractFolderController {
	
	/**
	 * These labels are both the entries shown in the import list and the keys that importData
	 * compares with equals, so each one must stay distinct from the others.
	 */
	private static final String PALM_ADDRESSES_CSV_LABEL = "Palm Desktop Addresses CSV with all fields (6.2.2 for Windows)";
	private static final String PALM_CONTACTS_CSV_LABEL = "Palm Desktop Contacts CSV with all fields (4.1.4[e] for Windows)";
	private static final String PALM_MEMOS_CSV_LABEL = "Palm Desktop Memos CSV with all fields (4.1.4[e] and 6.2.2 for Windows)";
	private static final String PALM_ADDRESSES_TAB_LABEL = "Palm Desktop Addresses Tab&Return with all fields (4.2.1 for Mac)";
	private static final String PALM_MEMOS_TAB_LABEL = "Palm Desktop Memos Tab&Return with all fields (4.2.1 for Mac)";
	private static final String SPLASHID_CSV_LABEL = "SplashID CSV (5.3.2)";
	private static final String EWALLET_TEXT_LABEL = "eWallet Text (7.1)";
	private static final String SPB_WALLET_TEXT_LABEL = "Spb Wallet Text (2.1.2)";
	private static final String BFOLDERS_CSV_LABEL = "B-Folders CSV (2.20+)";
	private static final String GENERIC_CSV_LABEL = "Generic CSV";
	/**
	 * Preference key under which checkUpgrade stores the version number it last handled; a missing
	 * key reads as 0.
	 */
	private static final String LAST_UPGRADE_VERSION_KEY = "lastUpgradeVersion";
	static final String CSV_EXTENSION = ".csv";
	static final String TXT_EXTENSION = ".txt";
	/**
	 * Shown by moveInto and dropAt when inserting moved items raises a ProtocolException.
	 */
	private static final String DROP_INTO_CHILD_ERROR = "Cannot drop a folder into a child folder or into itself.";

	/**
	 * Secondary-id counter for web browser views. It goes up by one before each view opens and
	 * never goes down, so the ids 1 through browserCounter cover every browser view opened so far;
	 * hideWebBrowserViews scans that range.
	 */
	private static int browserCounter;


	/**
	 * Delay before periodicTask first runs after attachWorkbench.
	 */
	private static final int TIMER_DELAY_MS = 1000;
	/**
	 * Eager singleton: the private constructor runs when the class loads, so ItemMover.getInstance
	 * must already work at that point.
	 */
	private static WorkbenchController INSTANCE = new WorkbenchController();
	
	/**
	 * Non-null only while the new-database dialog is open; getShell then returns that dialog's
	 * shell, so other dialogs are parented to it.
	 */
	NewDatabaseDialog newDatabaseDialog;

	/**
	 * Set by attachWorkbench; methods that use these fields need attachWorkbench to have run
	 * first.
	 */
	IWorkbench workbench;
	IWorkbenchWindow workbenchWindow;

	/**
	 * Created in the constructor, made active on the first attachWorkbench call, and disposed in
	 * shutdown.
	 */
	DesktopSyncSession syncSession; 
	
	boolean wasHidden;
	
	/**
	 * Scheduled once by attachWorkbench, TIMER_DELAY_MS after setup.
	 */
	Runnable periodicTask = new WindowWatchTask(this);
	
	/**
	 * On Cocoa, a shell that is invisible but not minimized also counts as hidden; on other
	 * platforms only the minimized state counts.
	 */
	final boolean isWindowHidden() {
		Shell shell = workbenchWindow.getShell();
		if (Application.IS_COCOA) {
			return shell.getMinimized() || !shell.getVisible();
		} else {
			return shell.getMinimized();
		}
	}

	/**
	 * Does nothing unless tray support is switched on in Settings.
	 */
	final void minimizeToTrayIfEnabled() {
		if (Settings.getInstance().isTrayEnabled()){
			TrayWindowAdvisor.getInstance().minimizeToTray(workbenchWindow);
		}
	}
	
	/**
	 * Overrides the inherited hook with a no-op; beginAction refreshes the timeout through
	 * refreshTimeout instead.
	 */
	protected void resetTimeout() {
		// does nothing
	}

	/**
	 * Un-hides and un-minimizes the shell only when it is invisible; forceActive runs in every
	 * case to bring the window to the front.
	 */
	public void showWindow() {
		Shell shell = workbenchWindow.getShell();
		if (!shell.isVisible()){
			shell.setVisible(true);
			shell.setMinimized(false);
		}
		shell.forceActive();
	}
	
	/**
	 * Runs the runnable once on the UI thread after delayMs, using the display timer. The call is
	 * silently dropped when there is no shell or the shell is disposed, for example during
	 * shutdown.
	 */
	@Override
	protected void scheduleRun(Runnable runnable, int delayMs) {
		Shell shell = getShell();
		if (shell != null && !shell.isDisposed()) {
			shell.getDisplay().timerExec(delayMs, runnable);
		}
	}
	
	/**
	 * Writes the timeout into the shared settings and commits right away, so the new value
	 * persists.
	 */
	public void setLockTimeout(int seconds) {
		ItemMover.getInstance().getSettings().setTimeout(seconds);
		ItemMover.getInstance().getSettings().commit();
	}

	/**
	 * Private so that INSTANCE is the only instance; the sync session gets a back-reference to
	 * this controller.
	 */
	private WorkbenchController() {
		super(ItemMover.getInstance(), false);
		syncSession = new DesktopSyncSession(this);
	}

	/**
	 * Returns the single shared instance.
	 */
	public static WorkbenchController getInstance() {
		return INSTANCE;
	}

	/**
	 * LicenseManager.start runs on every call. The setup block runs only on the first call,
	 * because it assigns dataDirectory; later calls only refresh the workbench and window
	 * references.
	 */
	public void attachWorkbench(IWorkbench workbench) {
		LicenseManager.start();
		this.workbench = workbench;
		workbenchWindow = workbench.getActiveWorkbenchWindow();

		if (dataDirectory == null) {
			// The repository lives in a "database" directory under the instance location.
			File databaseDirectory = new File(Activator.getInstance().getInstanceLocation(), "database");
			dataDirectory = new Repository(databaseDirectory);
			syncSession.setActive(true);
			// The first update check runs 15 seconds after startup, through the display timer, so
			// it executes on the UI thread.
			getShell().getDisplay().timerExec(15000, new CheckForUpdatesTask(this));

			// checkUpgrade may reset the perspective, so it has to run before showStartView lays
			// out the views.
			checkUpgrade();
			showStartView();
			scheduleTimer(TIMER_DELAY_MS, periodicTask);
		}
	}

	/**
	 * Uses the same shell guard as scheduleRun and adds a check that the display is not disposed.
	 */
	private void scheduleTimer(int delayMs, Runnable task) {
		Shell shell = getShell();
		if (shell != null && !shell.isDisposed()) {
			Display display = shell.getDisplay();
			if (display != null & !display.isDisposed()) {
				display.timerExec(delayMs, task);
			}
		}
	}

	/**
	 * UpdateJobListener receives both this controller and the job to act on its result;
	 * setSystem(true) keeps the job out of the progress UI.
	 */
	final void checkForUpdates() {
		// use Update Manager to get UpdateJob
		UpdateJob job = new UpdateJob("Checking for updates", true, false);
		// add listener to peform B-Folders specific work
		job.addJobChangeListener(new UpdateJobListener(this, job));
		// Do not run visually
		job.setUser(false);
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Runs the after-update action only when at least one install operation is pending; an empty
	 * array does nothing.
	 */
	void runAfterUpdate(IInstallFeatureOperation[] pendingJobs) {
		// run any pending updates
		if (pendingJobs.length > 0) {
			AppActionBarAdvisor.getInstance().afterUpdate.run();
		}
	}

	/**
	 * Compares the stored version (0 if none is stored) with the bundle's version number, and acts
	 * only when the stored one is lower. For example, a first run stores 0, so the perspective is
	 * also reset (0 is below 23100), the upgrade dialog opens, the new number is saved and the
	 * help page is launched.
	 */
	private void checkUpgrade() {
		IEclipsePreferences node = new InstanceScope().getNode("com.fensalix.bfolders.eclipse");
		int lastVersion = node.getInt(LAST_UPGRADE_VERSION_KEY, 0);
		int newVersion = Activator.getInstance().getVersionNumber();
		if (lastVersion < newVersion) {
			if (lastVersion < 23100){
				resetPerspective();
			}
			new UpgradeDialog(getShell(), 0).open();
			// The new number is stored before the flush. If flushing fails, the error is shown but
			// the help page still opens.
			node.putInt(LAST_UPGRADE_VERSION_KEY, newVersion);
			try {
				node.flush();
			} catch (BackingStoreException ex) {
				showError(ex);
			}
			Program.launch("http://vendor.example/b-folders/2/help/new.vm");
		}
	}

	private void resetPerspective() {
		workbenchWindow.getActivePage().resetPerspective();
	}

	/**
	 * After the perspective returns to its default layout, showStartView puts back the view set
	 * that matches the current lock state.
	 */
	public void resetLayout() {
		beginAction();
		resetPerspective();
		showStartView();
	}

	/**
	 * Clearing the field makes getShell fall back to the workbench shell.
	 */
	private void closeSplash() {
		if (newDatabaseDialog != null) {
			newDatabaseDialog.close();
			newDatabaseDialog = null;
		}
	}

	/**
	 * Throws an Error on Cocoa, so callers on that platform must not reach it. Elsewhere it
	 * deletes the ping file before hiding the shell.
	 */
	public void hideWindow() {
		if (Application.IS_COCOA){
			throw new Error();
		}
		Activator.getInstance().pingFile.delete();
		workbenchWindow.getShell().setVisible(false);
	}

	/**
	 * There are three outcomes: the repository exists but is locked, which shows the unlock view;
	 * it exists and is open, which shows the folder views; or it does not exist, which shows the
	 * folder views plus the NewDatabaseDialog. While that dialog is open, getShell returns its
	 * shell, and the field is cleared once open returns.
	 */
	void showStartView() {
		if (dataDirectory.exists()) {
			closeSplash();
			if (!dataDirectory.isOpen()) {
				showUnlockView();
			} else {
				showFolderView();
			}
		} else {
			closeSplash();
			showFolderView();
			newDatabaseDialog = new NewDatabaseDialog(workbenchWindow.getShell());
			newDatabaseDialog.open();
			newDatabaseDialog = null;
		}
	}

	/**
	 * findView returns null when no view with this id is open, so missing views are skipped
	 * instead of passed to hideView.
	 */
	private void hideView(String id) {
		if (workbenchWindow.getActivePage().findView(id) != null) {
			IViewReference ref = workbenchWindow.getActivePage().findViewReference(id);
			workbenchWindow.getActivePage().hideView(ref);
		}
	}

	/**
	 * Looks up every secondary id from 1 to browserCounter; ids whose view is already closed
	 * return null and are skipped.
	 */
	private void hideWebBrowserViews(String viewId){
		// The viewId argument is not used.
		for (int i = 1; i <= browserCounter; i++) {
			IViewReference ref = workbenchWindow.getActivePage().findViewReference(
					"com.fensalix.bfolders.eclipse.view.WebBrowserView", String.valueOf(i));
			if (ref != null) {
				workbenchWindow.getActivePage().hideView(ref);
			}
		}
	}
	
	/**
	 * Reuses an open view when there is one. Otherwise it creates the view; on PartInitException
	 * it shows the error and returns null.
	 */
	private IViewPart showView(String id) {
		IViewPart part = workbenchWindow.getActivePage().findView(id);
		if (part != null) {
			return part;
		} else {
			try {
				return workbenchWindow.getActivePage().showView(id);
			} catch (PartInitException ex) {
				showError(ex);
				return null;
			}
		}
	}

	/**
	 * Zoom is exited first so a zoomed browser view cannot cover the data views. The folder tree
	 * is activated last so that it receives focus.
	 */
	private void showFolderView() {
		exitZoom();
		IViewPart folderTreeView = showView("com.fensalix.bfolders.eclipse.folderTreeView");
		hideView("com.fensalix.bfolders.eclipse.unlockDatabaseView");
		showView("com.fensalix.bfolders.eclipse.itemBrowserView");
		showView("com.fensalix.bfolders.eclipse.view.FormView");
		workbenchWindow.getActivePage().activate(folderTreeView);
	}

	/**
	 * On Windows, when the workbench shell is not the active shell, the window is minimized before
	 * the data views are hidden. Then every data view, including all browser views, is hidden,
	 * leaving only the unlock view active.
	 */
	private void showUnlockView() {
		if (Application.IS_WINDOWS){
			Shell shell = workbenchWindow.getShell();
			if (shell.getDisplay().getActiveShell() != shell){
				shell.setMinimized(true);
			}
		}
		exitZoom();
		hideWebBrowserViews("com.fensalix.bfolders.eclipse.view.WebBrowserView");
		hideView("com.fensalix.bfolders.eclipse.itemBrowserView");
		hideView("com.fensalix.bfolders.eclipse.folderTreeView");
		IViewPart unlockView = showView("com.fensalix.bfolders.eclipse.unlockDatabaseView");
		hideView("com.fensalix.bfolders.eclipse.view.FormView");
		workbenchWindow.getActivePage().activate(unlockView);
	}

	private void exitZoom(){
		if (workbenchWindow.getActivePage().isPageZoomed()){
			workbenchWindow.getActivePage().zoomOut();
		}
	}
	
	/**
	 * Catches Throwable so shutdown never throws; failures are logged rather than shown. If
	 * closeDatabase throws, the sync session is not disposed.
	 */
	public void shutdown() {
		try {
			closeDatabase();
			syncSession.dispose();
		} catch (Throwable ex) {
			Activator.logError("shutdown", ex);
		}
	}

	/**
	 * Opens the existing database with an empty first argument, then hands the session to
	 * openDatabase(ReadSession), which opens and commits the store. A PasswordException is
	 * rethrown so the unlock view can report a wrong password; any other failure closes the
	 * directory and shows the error. showStartView runs in every case except a bad password.
	 */
	public void openDatabase(String password) throws PasswordException {
		beginAction();
		try {
			// The inner finally releases uiLock before either catch block runs, so the error
			// dialog and showStartView run without the lock held.
			uiLock.claim(RetryException.REASON_UI_COMMAND);
			try {
				openDatabase(dataDirectory.open("", password));
			} finally {
				uiLock.release();
			}
		} catch (PasswordException ex) {
			throw ex;
		} catch (Throwable ex) {
			dataDirectory.close();
			showError(ex);
		}
		showStartView();
	}

	/**
	 * Closes and then commits the session; a DatabaseException is shown instead of being passed to
	 * the caller.
	 */
	@Override
	protected void abortSession(DataStore store) {
		try {
			closeSession(store);
			commitSession(store);
		} catch (DatabaseException ex) {
			showError(ex);
		}
	}

	/**
	 * Replaces ItemMover's pending moved items; moveInto and dropAt read them and always reset
	 * them to null afterwards.
	 */
	public void setClipboard(Object[] items) {
		beginAction();
		ItemMover.getInstance().setMovedItems(items);
	}

	/**
	 * If lock throws a RetryException (uiLock busy), it is shown and the database stays open.
	 */
	public void lockDatabase(boolean saveChanges) {
		beginAction();
		try {
			lock(saveChanges);
		} catch (RetryException ex) {
			showError(ex);
		}
	}

	/**
	 * After the inherited save, pending moved items are cleared so an old move list does not carry
	 * over.
	 */
	@Override
	protected void saveSelection() throws ProtocolException{
		super.saveSelection();
		ItemMover.getInstance().setMovedItems(null);
	}
	
	/**
	 * With saveChanges true, pending edits are flushed; a flush failure is shown but locking still
	 * goes on. With false, checkUnsavedChanges runs instead. If claiming uiLock throws, nothing is
	 * closed and showStartView is skipped.
	 */
	@Override
	protected void lock(boolean saveChanges) throws RetryException {
		if (saveChanges) {
			try {
				flushChanges();
			} catch (DatabaseException ex) {
				showError(ex);
			}
		} else {
			checkUnsavedChanges();
		}
		uiLock.claim(RetryException.REASON_UI_COMMAND);
		try {
			closeDatabase();
		} catch (DatabaseException ex) {
			showError(ex);
		} finally {
			uiLock.release();
		}
		showStartView();
	}

	/**
	 * Declining the warning returns at once and skips showStartView. Cancelling the file dialog
	 * falls through to showStartView.
	 */
	public void restoreBackup() {
		beginAction();
		try {
			checkUnsavedChanges();
			MessageBox box = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
			box.setText("Restore Backup");
			box.setMessage("All your current data will be deleted. Are you sure you want to continue?");
			if (box.open() != SWT.YES) {
				return;
			}

			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			dialog.setFilterExtensions(new String[] { "*.jrb" });
			String fileName = dialog.open();
			if (fileName != null) {
				uiLock.claim(RetryException.REASON_UI_COMMAND);
				try {
					restoreFromFile(new File(fileName));
				} finally {
					uiLock.release();
				}
			}
		} catch (Throwable ex) {
			showError(ex);
		}
		showStartView();
	}

	/**
	 * The delete runs only after an explicit Yes. With either answer, showStartView then picks the
	 * view from the repository's current state.
	 */
	public void clearDatabase() {
		beginAction();
		try {
			checkUnsavedChanges();
			MessageBox box = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
			box.setText("Delete database");
			box.setMessage("All your data will be deleted. Are you sure you want to continue?");
			if (box.open() == SWT.YES) {
				uiLock.claim(RetryException.REASON_UI_COMMAND);
				try {
					deleteAllData();
				} finally {
					uiLock.release();
				}
			}

		} catch (Throwable ex) {
			showError(ex);
		}
		showStartView();
	}

	/**
	 * Claims no uiLock here; the dialog does the password work.
	 */
	public void changePassword() {
		beginAction();
		try {
			checkUnsavedChanges();
			new ChangePasswordDialog(getShell()).open();

		} catch (Throwable ex) {
			showError(ex);
		}
	}

	/**
	 * Claims uiLock with the dialog-open reason, and lets a RetryException reach the caller
	 * instead of showing it.
	 */
	public boolean checkPassword(String key, String password) throws CorruptedDatabaseException, StorageException, RetryException {
		beginAction();
		uiLock.claim(RetryException.REASON_DIALOG_OPEN);
		try {
			return dataDirectory.authenticate(key, password);
		} finally {
			uiLock.release();
		}
	}

	/**
	 * Closes the database before deleting its directory; clearDatabase and restoreFromFile both
	 * use this.
	 */
	private void deleteAllData() throws CorruptedDatabaseException, ProtocolException {
		closeDatabase();
		dataDirectory.deleteDirectory();
	}

	/**
	 * checkUnsavedChanges runs outside the try block, so anything it throws is not sent to
	 * showError here.
	 */
	public void createDatabase(String key) {
		beginAction();
		checkUnsavedChanges();
		try {
			uiLock.claim(RetryException.REASON_UI_COMMAND);
			try {
				// Creates a new database with the given key and the fixed arguments 10000, 1 and
				// 256, then opens it as an existing one is opened. Afterwards
				// showStartView shows the folder view, or the unlock view if the store is not
				// open.
				openDatabase(dataDirectory.create(key, 10000, 1, (short) 256));
			} finally {
				uiLock.release();
			}
		} catch (Throwable ex) {
			showError(ex);
		}
		showStartView();
	}

	@Override
	public void showError(Throwable ex) {
		StringBuilder buffer = new StringBuilder();
		String message;
		if (describeError(ex, buffer)) {
			message = "An unexpected error occured and B-Folders will close. " + "Please send the following information to support@vendor.example";
			Activator.logError(buffer.toString(), ex);
			CharArrayWriter wr = new CharArrayWriter();
			PrintWriter pr = new PrintWriter(wr);
			pr.print("Application: B-Folders ");
			pr.println(Activator.getInstance().getBundle().getVersion().toString());
			pr.print("java.runtime.name: ");
			pr.println(System.getProperty("java.runtime.name"));
			pr.print("java.runtime.version: ");
			pr.println(System.getProperty("java.runtime.version"));
			pr.print("java.vendor: ");
			pr.println(System.getProperty("java.vendor"));
			pr.print("os.name: ");
			pr.println(System.getProperty("os.name"));
			pr.print("os.version: ");
			pr.println(System.getProperty("os.version"));
			pr.print("os.arch: ");
			pr.println(System.getProperty("os.arch"));
			ex.printStackTrace(pr);
			pr.flush();
			new ErrorDialog(getShell(), message, wr.toString()).open();
			Application.emergencyClose();
		} else {
			// alert user about problem
			MessageDialog.openInformation(getShell(), "Information", buffer.toString());
		}
	}

	/**
	 * The directory path is read before deleteAllData, and the backup archive is unzipped back
	 * into that same directory.
	 */
	private void restoreFromFile(File inputFile) throws IOException, CorruptedDatabaseException, ProtocolException {
		File dir = dataDirectory.getDirectory();
		deleteAllData();
		ZipUtil.unzip(inputFile, dir);
		createBackup();
	}

	/**
	 * Builds the whole CSV export as one string in memory, then writes it as UTF-8. On any failure
	 * the target file is deleted and the exception is rethrown.
	 */
	private void exportToFile(File file) throws IOException, CorruptedDatabaseException, FormatException, StorageException, ExportException {
		try {
			CsvExporter exporter = new CsvExporter(context.getTransport());
			String data = exporter.exportAll();
			FileOutputStream os = new FileOutputStream(file);
			OutputStreamWriter writer = new OutputStreamWriter(os, Charset.forName("UTF-8"));
			try {
				writer.write(data);
			} finally {
				writer.close();
			}
		} catch (Exception ex) {
			file.delete(); // try to delete if exists
			throw ex;
		}
	}

	/**
	 * Every user command calls this first, so each action refreshes the inherited timeout.
	 */
	@Override
	protected void beginAction() {
		refreshTimeout();
	}
	
	/**
	 * The suggested file name comes from dateStampedName, with the pattern yyyy-MM-dd_HH_mm
	 * followed by .jrb.
	 */
	public void backupData() {
		beginAction();
		try {
			checkUnsavedChanges();
			String newName = dateStampedName(".jrb");

			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setFilterExtensions(new String[] { "*.jrb" });
			dialog.setFileName(newName);
			String fileName = dialog.open();
			if (fileName != null) {
				// The user's chosen path is held in the variable fileName. The database is
				// closed before the directory is copied, and reopened afterwards, also when the
				// copy fails, from the key read while it was still open. If the copy throws an
				// IOException, the partial backup file is deleted and the error is rethrown.
				File backupFile = new File(fileName);
				uiLock.claim(RetryException.REASON_UI_COMMAND);
				try {
					byte[] key = dataDirectory.getKey();
					closeDatabase();
					try {
						ZipUtil.zipDirectory(dataDirectory.getDirectory(), fileName);
					} finally {
						openDatabase(dataDirectory.openFromBytes(null, key));
					}
				} catch (IOException ex) {
					backupFile.delete();
					throw ex;
				} finally {
					uiLock.release();
				}
				String message = "Backup created successfully\n" + "File: " + backupFile.getAbsolutePath() + "\n"
				+ "Size: " + backupFile.length() + " bytes";
				MessageDialog.openInformation(getShell(), "Back up", message);
			}
		} catch (Throwable ex) {
			showError(ex);
		}
		showStartView();
	}

	/**
	 * Declining the warning returns without any further dialog. On success, the saved path and
	 * file size are reported.
	 */
	public void exportData() {
		beginAction();
		try {
			checkUnsavedChanges();
			MessageBox box = new MessageBox(getShell(), SWT.YES | SWT.NO | SWT.ICON_WARNING);
			box.setMessage("Please note that all your data will be saved in a non-encrypted file. "
					+ "Are you sure you want to continue?");
			box.setText("Export Data");
			if (box.open() != SWT.YES) {
				return;
			}

			String newName = dateStampedName(CSV_EXTENSION);

			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setFilterExtensions(new String[] { "*" + CSV_EXTENSION });
			dialog.setFileName(newName);
			String fileName = dialog.open();
			if (fileName != null) {
				File file = new File(fileName);
				uiLock.claim(RetryException.REASON_UI_COMMAND);
				try {
					exportToFile(file);
				} finally {
					uiLock.release();
				}
				String message = "Data exported successfully\n" + "File: " + file.getAbsolutePath() + "\n" + "Size: "
						+ file.length() + " bytes";
				MessageDialog.openInformation(getShell(), "Export Data", message);
			}
		} catch (Throwable ex) {
			showError(ex);
		}
	}

	/**
	 * Builds a new SimpleDateFormat on each call, so no formatter state is shared. Hours and
	 * minutes are joined by underscores, so the name contains no colon.
	 */
	private String dateStampedName(String extension) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm");
		return dateFormat.format(new Date()) + extension;
	}

	/**
	 * Parent shell for every dialog here; the new-database dialog takes priority while it is open.
	 */
	public Shell getShell() {
		if (newDatabaseDialog != null) {
			return newDatabaseDialog.getShell();
		} else {
			return workbenchWindow.getShell();
		}
	}

	/**
	 * Returns early on a null item or the item already shown; the timeout is still refreshed
	 * first. Otherwise the selection is cleared before the new value is set.
	 */
	public void selectItem(Object item) {
		beginAction();
		if (item == null) {
			return;
		}
		if (item == context.getValue()) {
			return;
		}
		checkUnsavedChanges();
		try {
			uiLock.claim(RetryException.REASON_UI_COMMAND);
			try {
				context.setSelected(null, false);
				context.setValue(item);
			} finally {
				uiLock.release();
			}
		} catch (Throwable ex) {
			showError(ex);
		}
	}

	/**
	 * Acts only on the first selected value. Folders are navigated into, bookmark and password
	 * items open their location as a URL, and contacts open their email. Empty fields do nothing,
	 * and any other type queues EditSelectionTask through asyncExec, so the edit runs after uiLock
	 * is released.
	 */
	public void openItem() {
		beginAction();
		if (!context.hasSelection()) {
			return;
		}
		checkUnsavedChanges();
		try {
			uiLock.claim(RetryException.REASON_UI_COMMAND);
			try {
				Object item = context.getValues()[0];
				String type = context.getTransport().getType(item);
				if ("jla:Folder".equals(type)) {
					context.setSelected(null, false);
					context.setValue(item);
				} else if("jla:Bookmark".equals(type)){
					String location = context.getTransport().getString(item, "jlas:location");
					if (location.length() > 0){
						openValue(location, LinkKind.URL);
					}
				} else if("jla:Password".equals(type)){
					String location = context.getTransport().getString(item, "jlas:location");
					if (location.length() > 0){
						openValue(location, LinkKind.URL);
					}
				} else if("jla:Contact".equals(type)){
					String location = context.getTransport().getString(item, "jlas:email");
					if (location.length() > 0){
						openValue(location, LinkKind.EMAIL);
					}
				} else {
					getShell().getDisplay().asyncExec(new EditSelectionTask(this));
				}
			} finally {
				uiLock.release();
			}
		} catch (Throwable ex) {
			showError(ex);
		}
	}

	/**
	 * Returns focus to the item browser, so that view must be open when this runs.
	 */
	@Override
	public void refreshView() {
		super.refreshView();
		ItemBrowserView view = getItemBrowser();
		view.setFocus();
	}

	/**
	 * Yes calls onValueSet with null; No calls onReset.
	 */
	@Override
	protected void askConfirmation(String message, String confirmMessage, ValueListener listener){
		if (MessageDialog.openQuestion(getShell(), message, confirmMessage)) {
			listener.onValueSet(null);
		} else {
			listener.onReset();
		}
	}
	
	/**
	 * findView returns null when the item browser is not open.
	 */
	private ItemBrowserView getItemBrowser() {
		return (ItemBrowserView) workbench.getActiveWorkbenchWindow().getActivePage().findView("com.fensalix.bfolders.eclipse.itemBrowserView");
	}

	/**
	 * Only checks the license; an invalid license shows up as an IOException whose message points
	 * to the license info.
	 */
	@Override
	protected void ensureOpen() throws IOException{
		if (!LicenseManager.isLicenseValid()){
			throw new IOException("License Problem. Check Help > License Info.");
		}
	}

	/**
	 * OK passes the entered text to onValueSet; the dialog has no validator, so an empty title can
	 * pass. Any other result calls onReset.
	 */
	@Override
	protected void askInput(String title, ValueListener listener){
		InputDialog dialog = new InputDialog(getShell(), "New Folder", "Folder Title:", "", null);
		if (dialog.open() != Window.OK) {
			listener.onReset();
		} else {
			listener.onValueSet(dialog.getValue());
		}
	}

	/**
	 * Shows the item's parent folder first, then selects the item inside it.
	 */
	public void revealItem(Object item) {
		beginAction();
		checkUnsavedChanges();
		try {
			uiLock.claim(RetryException.REASON_UI_COMMAND);
			try {
				Object parent = context.getTransport().getParent(item);
				context.setValue(parent);
				context.setSelected(item, false);
			} finally {
				uiLock.release();
			}
		} catch (Throwable ex) {
			showError(ex);
		}
	}

	public DesktopSyncSession getSyncSession() {
		return syncSession;
	}

	/**
	 * Closes the whole workbench when the user cancels creating a database.
	 */
	public void onNewDatabaseCancelled() {
		workbench.close();
	}

	/**
	 * Returns true only when uiLock can be claimed. If the claim throws a RetryException, its
	 * message is shown and closing is refused.
	 */
	public boolean canClose() {
		beginAction();
		checkUnsavedChanges();
		try {
			uiLock.claim(RetryException.REASON_UI_COMMAND);
			return true;
		} catch (RetryException ex) {
			MessageDialog.openInformation(getShell(), "Application close", "Cannot close the application because: " + ex.getMessage());
			return false;
		}
	}


	/**
	 * Marks the current value as alternates with the flag set to true; copySelected differs only
	 * by passing false.
	 */
	public void cutSelected() {
		beginAction();
		if (!ItemMover.getInstance().canCut()) {
			return;
		}
		checkUnsavedChanges();
		try {
			uiLock.claim(RetryException.REASON_UI_COMMAND);
			try {
				context.setAlternates(new Object[]{context.getValue()}, true);
			} finally {
				uiLock.release();
			}
		} catch (Throwable ex) {
			showError(ex);
		}
	}
	
	/**
	 * Inserts each pending item into parent, closes the transport and clears ItemMover's
	 * selection. A ProtocolException, such as moving a folder into its own child, reloads and
	 * shows DROP_INTO_CHILD_ERROR. The outer finally clears the moved items on every path,
	 * including an early return.
	 */
	public void moveInto(Object parent) {
		beginAction();
		try {
			if (!ItemMover.getInstance().canMove(parent)) {
				return;
			}
			checkUnsavedChanges();
			try {
				uiLock.claim(RetryException.REASON_UI_COMMAND);
				try {

					Object[] elements = ItemMover.getInstance().getMovedItems();
					for (Object element : elements) {
						context.getTransport().insertItem(parent, element);
					}
					context.getTransport().close();
					ItemMover.getInstance().setSelected(null, false);
				} catch (ProtocolException ex) {
					reloadIfNeeded();
					MessageDialog.openError(getShell(), "Error", DROP_INTO_CHILD_ERROR);
				} finally {
					uiLock.release();
				}
			} catch (Throwable ex) {
				showError(ex);
			}
		} finally {
			ItemMover.getInstance().setMovedItems(null);
		}
	}

	/**
	 * Returns without moving when any moved element is the target itself or the target's parent;
	 * the outer finally still clears the moved items.
	 */
	public void dropAt(Object target, boolean above) {
		beginAction();
		try {
			if (!ItemMover.getInstance().canDropBeside(target)) {
				return;
			}
			checkUnsavedChanges();
			DataStore store = context.getTransport();
			try {
				uiLock.claim(RetryException.REASON_UI_COMMAND);
				try {
					Object parent = store.getParent(target);
	
					Object[] elements = ItemMover.getInstance().getMovedItems();
					for (Object element : elements) {
						if (element == target || element == parent){
							return;
						}
					}
					try {
						// Inserting forward for above and in reverse for below keeps the moved
						// items in order, if insertItemAt places each one right next to the
						// target. For moved [a, b] dropped above t: a, t then a, b, t. Dropped
						// below t: t, b then t, a, b.
						if (above) {
							for (int i = 0; i < elements.length; i++) {
								store.insertItemAt(parent, elements[i], target, above);
							}
						} else {
							for (int i = elements.length - 1; i >= 0; i--) {
								store.insertItemAt(parent, elements[i], target, above);
							}
						}
						context.getTransport().close();
					} catch (ProtocolException ex) {
						reloadIfNeeded();
						MessageDialog.openError(getShell(), "Error", DROP_INTO_CHILD_ERROR);
					}
				} finally {
					uiLock.release();
				}
			} catch (Throwable ex) {
				showError(ex);
			}
		} finally {
			ItemMover.getInstance().setMovedItems(null);
		}

	}
	
	/**
	 * The multi-argument URI constructor quotes characters that are illegal in a query, so an
	 * address with spaces still gives a valid URI. Both exception types show the same format
	 * message.
	 */
	public void searchMap(String address) {
		try {
			URI uri = new URI("http", "maps.google.com", "", "q=" + address, null);
			Program.launch(uri.toString());
		} catch (IllegalArgumentException ex) {
			showFieldFormatError();
		} catch (URISyntaxException ex) {
			showFieldFormatError();
		}
	}
	
	private void showFieldFormatError() {
		MessageDialog.openInformation(getShell(), "Problem", "Field value format problem.");
	}

	/**
	 * matches() needs the whole string to fit the pattern, not just part of it.
	 */
	private boolean isTelephone(String valueStr) {
		return TextPatterns.phonePattern.matcher(valueStr).matches();
	}

	private boolean isEmail(String valueStr) {
		return TextPatterns.emailPattern.matcher(valueStr).matches();
	}

	public void openValue(String valueStr, LinkKind valueType) {
		beginAction();
		// An UNKNOWN kind is inferred in this order: email pattern first, then phone pattern, and
		// URL for everything else.
		if (valueType == LinkKind.UNKNOWN) {
			if (isEmail(valueStr)) {
				valueType = LinkKind.EMAIL;
			} else if (isTelephone(valueStr)) {
				valueType = LinkKind.TEL;
			} else {
				valueType = LinkKind.URL;
			}
		}

		String loginInfoUser = null;
		String loginInfoPass = null;
		boolean loginAvailable = false;

		switch (valueType) {
		case EMAIL:
			String emailParam = Encoding.urlEncode(valueStr);
			valueStr = "mailto:" + emailParam;
			break;
		case TEL:
			// Spaces, hyphens and parentheses are stripped before encoding, and the configured
			// dial prefix goes in front; for example "(555) 123-4567" becomes the prefix followed
			// by 5551234567.
			String telephoneParam = Encoding.urlEncode(valueStr.replace(" ", "").replace("-", "").replace("(", "").replace(")", ""));
			valueStr = ItemMover.getInstance().getSettings().getDialPrefix() + telephoneParam;
			break;
		case URL:
			if (!valueStr.contains(":") && !valueStr.startsWith("\\\\") && !valueStr.startsWith("/")) {
				valueStr = "http://" + valueStr;
			}
			// Login data is gathered only for URLs, and only when the current single value is a
			// password item with a non-empty password.
			Object item = context.getSingleValue();
			if (item != null) {
				try {
					if ("jla:Password".equals(context.getTransport().getType(item))) {
						loginInfoUser = context.getTransport().getString(item, "jlas:user");
						loginInfoPass = context.getTransport().getString(item, "jlas:pass");
						if (loginInfoPass.length() > 0){
							loginAvailable = true;
						}
					}
				} catch (DatabaseException ex) {
					showError(ex);
				}
			}
			break;
		default:
			throw new Error();
		}

		// The built-in browser is used only when login data is available and the browser setting
		// is on; otherwise the system handler opens the value.
		if (!loginAvailable || !ItemMover.getInstance().getSettings().isBrowserEnabled()) {
			try {
				Program.launch(valueStr);
			} catch (IllegalArgumentException ex) {
				showFieldFormatError();
			}			
		} else {
			WebBrowserView browser = openInBrowser(loginInfoUser, loginInfoPass);
			if (browser != null) {
				browser.navigate(valueStr);
			}
		}
	}

	/**
	 * Each call opens a new view instance with the next secondary id. The id is also stored on the
	 * SWT Browser, so closeBrowser, minimizeBrowser and activateBrowser can find the view again.
	 * The page is zoomed to the new view unless it is already zoomed. Returns null after showing
	 * the error on PartInitException.
	 */
	public WebBrowserView openInBrowser(String loginInfoUser, String loginInfoPass) {
		IWorkbenchPage page = workbenchWindow.getActivePage();
		try {
			browserCounter++;
			String id = String.valueOf(browserCounter);
			WebBrowserView browser = (WebBrowserView) page.showView("com.fensalix.bfolders.eclipse.view.WebBrowserView", id,
					IWorkbenchPage.VIEW_ACTIVATE);
			browser.setCredentials(loginInfoUser, loginInfoPass);
			Browser swtBrowser = browser.getBrowser();
			if (swtBrowser != null) {
				swtBrowser.setData(id);
			}
			if (!page.isPageZoomed()){
				page.toggleZoom(page.findViewReference("com.fensalix.bfolders.eclipse.view.WebBrowserView", id));
			}
			return browser;
		} catch (PartInitException ex) {
			showError(ex);
			return null;
		}
	}

	/**
	 * Reads back the id that openInBrowser stored; does nothing if that view is already gone.
	 */
	public void closeBrowser(Browser browser) {
		String id = (String) browser.getData();
		IWorkbenchPage page = workbenchWindow.getActivePage();
		IViewReference ref = page.findViewReference("com.fensalix.bfolders.eclipse.view.WebBrowserView", id);
		if (ref != null) {
			page.hideView(ref);
		}
	}

    /**
     * Minimizes the view instead of closing it, so the browser session stays open.
     */
    public void minimizeBrowser(Browser browser) {
        String id = (String) browser.getData();
        IWorkbenchPage page = workbenchWindow.getActivePage();
        IViewReference ref = page.findViewReference("com.fensalix.bfolders.eclipse.view.WebBrowserView", id);
        if (ref != null) {
            page.setPartState(ref, IWorkbenchPage.STATE_MINIMIZED);
        }
    }

    /**
     * getView(true) restores the view part if needed before activating it.
     */
    public void activateBrowser(Browser browser) {
        String id = (String) browser.getData();
        IWorkbenchPage page = workbenchWindow.getActivePage();
        IViewReference ref = page.findViewReference("com.fensalix.bfolders.eclipse.view.WebBrowserView", id);
        if (ref != null) {
            IViewPart view = ref.getView(true);
            if (view != null) {
                page.activate(view);
            }
        }
    }

	public void openAbout() {
		beginAction();
		try {
			new AboutDialog(getShell()).open();
		} catch (Throwable ex) {
			showError(ex);
		}
	}

	@Override
	public void showMessage(String message) {
		MessageDialog.openWarning(getShell(), "Warning", message);
	}

	/**
	 * Runs four steps: choose a format, choose a file, choose a charset, then import under uiLock;
	 * cancelling at any step returns. After a successful import the transport is closed and the
	 * view moves to the folder returned by importFile.
	 */
	public void importData() {
		beginAction();
		try {
			checkUnsavedChanges();
			ListDialog dialog = new ListDialog(getShell());
			dialog.setAddCancelButton(true);
			dialog.setContentProvider(new ArrayContentProvider());
			dialog.setLabelProvider(new LabelProvider());
			Object[] options = {
					PALM_MEMOS_CSV_LABEL,
					PALM_MEMOS_TAB_LABEL,
					PALM_CONTACTS_CSV_LABEL,
					PALM_ADDRESSES_CSV_LABEL,
					PALM_ADDRESSES_TAB_LABEL,
					EWALLET_TEXT_LABEL,
					SPB_WALLET_TEXT_LABEL,
					SPLASHID_CSV_LABEL,
					BFOLDERS_CSV_LABEL,
					GENERIC_CSV_LABEL
			};
			dialog.setInput(options);
			dialog.setTitle("Import Data");
			dialog.setMessage("Choose import format");
			dialog.setInitialSelections(new Object[] { PALM_MEMOS_CSV_LABEL });
			dialog.setWidthInChars(75);
			if (dialog.open() == Window.CANCEL) {
				return;
			}
			Object[] selectedObjects = dialog.getResult();
			// Only the first chosen entry is used; the list starts with the first option selected.
			String selected = (String) selectedObjects[0];

			// select the file
			FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
			// The two tab-and-return formats accept any file extension; every other format is
			// filtered to .csv and .txt files.
			if (PALM_ADDRESSES_TAB_LABEL.equals(selected)
					|| PALM_MEMOS_TAB_LABEL.equals(selected)) {
				fileDialog.setFilterExtensions(new String[] { "*.*" });
			} else {
				fileDialog.setFilterExtensions(new String[] { "*" + CSV_EXTENSION+";*" + TXT_EXTENSION });
			}
			String fileStr = fileDialog.open();
			if (fileStr == null) {
				return;
			}

			// select the encoding

			Charset charset = null;
			// These two importers take no charset argument, so charset stays null for them.
			if (BFOLDERS_CSV_LABEL.equals(selected) || SPB_WALLET_TEXT_LABEL.equals(selected)) {
				// no charset choose
			} else {
				CharsetDialog charsetDialog = new CharsetDialog(getShell());
				if (charsetDialog.open() == Window.CANCEL) {
					return;
				}
				charset = charsetDialog.getCharset();
			}
			File file = new File(fileStr);

			try {

				uiLock.claim(RetryException.REASON_UI_COMMAND);
				try {
					Importer importer = null;
					if (BFOLDERS_CSV_LABEL.equals(selected)) {
						importer = new BFoldersCsvImporter(context.getTransport());
					} else if (SPLASHID_CSV_LABEL.equals(selected)){
						importer = new SplashIdImporter(context.getTransport(), charset);
					} else if (GENERIC_CSV_LABEL.equals(selected)){
						importer = new GenericCsvImporter(context.getTransport(), charset);
					} else if (EWALLET_TEXT_LABEL.equals(selected)) {
						importer = new EWalletImporter(context.getTransport(), charset);
					} else if (SPB_WALLET_TEXT_LABEL.equals(selected)) {
						importer = new SpbWalletImporter(context.getTransport());
					} else if (PALM_MEMOS_CSV_LABEL.equals(selected)) {
						importer = new PalmMemosCsvImporter(context.getTransport(), charset);
					} else if (PALM_ADDRESSES_CSV_LABEL.equals(selected)) {
						importer = new PalmAddressesCsvImporter(context.getTransport(), charset);
					} else if (PALM_CONTACTS_CSV_LABEL.equals(selected)) {
						importer = new PalmContactsCsvImporter(context.getTransport(), charset);
					} else if (PALM_MEMOS_TAB_LABEL.equals(selected)) {
						importer = new PalmMemosTabImporter(context.getTransport(), charset);
					} else if (PALM_ADDRESSES_TAB_LABEL.equals(selected)) {
						importer = new PalmAddressesTabImporter(context.getTransport(), charset);
					}
					if (importer == null) {
						return;
					}
					Object folder = importer.importFile(file);
					context.getTransport().close();
					context.setSelected(null, false);
					context.setValue(folder);
				} finally {
					uiLock.release();
				}
				MessageDialog.openInformation(getShell(), "Import Data", "Data imported successfully");
			} catch (ImportException ex) {
				reloadIfNeeded();
				showError(ex);
			}
		} catch (Throwable ex) {
			showError(ex);
		}
	}

	/**
	 * The confirmation text depends on whether the current folder has children. The parent is read
	 * before deleteItem, so after the delete the view moves to a folder that is known to exist.
	 */
	public void deleteFolder() {
		beginAction();
		if (!ItemMover.getInstance().canDelete()) {
			return;
		}
		checkUnsavedChanges();
		try {
			uiLock.claim(RetryException.REASON_UI_COMMAND);
			try {
				String desc = context.getTransport().describe(context.getValue());
				String message;
				boolean hasItems = (context.getTransport().getChildren(context.getValue()).getCount() > 0);
				if (hasItems) {
					message = "The folder is not empty. Are you sure you want to permanently delete the folder and all its content?\n" + "Title: " + desc;
				} else {
					message = "Are you sure you want to permanently delete the folder?\n" + "Title: " + desc;
				}
				if (MessageDialog.openQuestion(getShell(), "Delete", message)) {
					Object parent = context.getTransport().getParent(context.getValue());
					deleteItem(context.getValue());
					context.getTransport().close();
					context.setValue(parent);
				}
			} finally {
				uiLock.release();
			}
		} catch (Throwable ex) {
			showError(ex);
		}
	}


	public void copySelected() {
		beginAction();
		if (!ItemMover.getInstance().canCopy()) {
			return;
		}
		checkUnsavedChanges();
		try {
			uiLock.claim(RetryException.REASON_UI_COMMAND);
			try {
				context.setAlternates(new Object[]{context.getValue()}, false);
			} finally {
				uiLock.release();
			}
		} catch (Throwable ex) {
			showError(ex);
		}
	}


	/**
	 * revealItem claims and releases uiLock itself, so editSelection runs with the lock free.
	 */
	public void editSelected() {
		beginAction();
		if (!ItemMover.getInstance().canEdit()) {
			return;
		}
		revealItem(context.getValue());
		editSelection();
	}

	/**
	 * Asynchronous: returns at once and drops the runnable when the shell or display is disposed.
	 */
	@Override
	public void runOnUi(Runnable runnable) {
		Shell shell = getShell();
		if (shell != null && !shell.isDisposed()) {
			Display display = shell.getDisplay();
			if (display != null && !display.isDisposed()) {
				display.asyncExec(runnable);
			}
		}
	}
	
	/**
	 * Synchronous: blocks the caller until the runnable finishes on the UI thread.
	 */
	@Override
	protected void postRun(Runnable runnable) {
		Shell shell = getShell();
		if (shell != null && !shell.isDisposed()) {
			Display display = shell.getDisplay();
			display.syncExec(runnable);
		}
	}

	/**
	 * Returns focus to the item browser after the inherited save; that view must be open.
	 */
	@Override
	public void saveChanges() {
		super.saveChanges();
		ItemBrowserView view = getItemBrowser();
		view.setFocus();
	}
	
	/**
	 * Only closes the workbench; the database and sync cleanup happens in shutdown.
	 */
	public void exit() {
		workbench.close();
	}

	public void goBack() {
		beginAction();
		try {
			uiLock.claim(RetryException.REASON_UI_COMMAND);
			try {
				// Goes back only when the history holds an earlier value.
				if (ItemMover.getInstance().canGoBack()) {
					ItemMover.getInstance().goBack();
					// The selection is cleared after going back, so nothing stays selected in the
					// earlier folder.
					ItemMover.getInstance().setSelected(null, false);
				}
			} finally {
				uiLock.release();
			}
		} catch (Throwable ex) {
			showError(ex);
		}
	}

}
