/*
 * Drives a test subclass of AbstractFolderController whose UI hooks either run at once or do
 * nothing, so the error texts and the UI lock rules can be checked without a workbench.
 * describeError is checked once for each exception class. The other tests claim, release and
 * inspect uiLock around selecting, editing, saving, deleting, searching and starting a sync, and
 * check how user activity moves the auto-lock time.
 */
package com.fensalix.bfolders.base;

import static org.junit.jupiter.api.Assertions.*;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.AppException;
import unnamed.CorruptedDatabaseException;
import unnamed.DataException;
import unnamed.StorageStateException;
import unnamed.DataStore;
import unnamed.UnsupportedFormatException;
import unnamed.OldFormatException;
import unnamed.ImportException;
import unnamed.InvalidInputException;
import unnamed.NetworkPeer;
import unnamed.NonRecoverableException;
import unnamed.ParseException;
import unnamed.Repository;
import unnamed.RepositoryInitializer;
import unnamed.RetryException;
import unnamed.StorageException;

/** The error and lock rules WorkbenchController inherits from AbstractFolderController. */
public class AbstractFolderControllerTest {

	@TempDir
	File dir;

	/**
	 * Sync state stub with an empty item list, no-op setters and a timeout of 30, which the last
	 * test expects to see as an auto-lock delay of 30000 ms.
	 */
	static class State extends SyncState {
		{ items = new ArrayList(); }
		public void startSync() { }
		public void stopSync() { }
		public int getTimeout() { return 30; }
		public void setDeviceName(String deviceName) { }
		public void setPath(String path) { }
		public void setPort(int port) { }
		public void setItems(List requests) { }
		public void setProgress(int value) { }
		public void setStopped(boolean stopped) { }
		public void setPaused(boolean pause) { }
	}

	public static class Controller extends AbstractFolderController {
		final List<Throwable> errors = new ArrayList<Throwable>();
		boolean licensed = true;

		public Controller() { super(new AbstractDataModel(new State()) { }, false); }
		protected void lock(boolean dirty) { }
		// As WorkbenchController: an older store is loaded without the upgrade.
		protected void abortSession(unnamed.DataStore store) { closeSession(store); commitSession(store); }
		protected void scheduleRun(Runnable r, int ms) { }
		/**
		 * Tasks run on the calling thread, so each action, including its lock handling, has
		 * finished by the time the test checks it.
		 */
		protected void runOnUi(Runnable r) { r.run(); }
		protected void postRun(Runnable task) { task.run(); }
		/**
		 * Clearing licensed makes ensureOpen throw the same IOException text that describeError
		 * passes through as the message.
		 */
		protected void ensureOpen() throws IOException { if (!licensed) throw new IOException("License Problem"); }
		public void showMessage(String m) { }
		public void showError(Throwable e) { errors.add(e); }
		/**
		 * Each action start counts as user activity and moves the auto-lock time.
		 */
		protected void beginAction() { refreshTimeout(); }
		protected void askConfirmation(String title, String message, ValueListener listener) { }
		protected void askInput(String message, ValueListener listener) { }

		/** The store as openDatabase attaches it. */
		public unnamed.DataStore open(unnamed.Repository repository, unnamed.ReadSession session) {
			dataDirectory = repository;
			openDatabase(session);
			return context.getTransport();
		}
	}

	/**
	 * describeError writes the user message into out and returns whether the error is resumable;
	 * the error's own text labels a failing check.
	 */
	private static void assertDescribed(Throwable error, String message, boolean resumable) {
		StringBuilder out = new StringBuilder();
		assertEquals(resumable, AbstractFolderController.describeError(error, out), error.toString());
		assertEquals(message, out.toString());
	}

	/**
	 * Only ParseException, StorageStateException and the unknown IllegalStateException come back
	 * resumable. StorageException, InvalidInputException, DataException, RetryException and a
	 * plain IOException put their own message into the text.
	 */
	@Test
	void describeErrorGivesEachExceptionClassItsMessage() {
		assertDescribed(new SyncException("Cannot paste"), "Cannot paste", false);
		assertDescribed(new InvalidInputException("bad"), "Peer reported: bad", false);
		assertDescribed(new NonRecoverableException("x"), "Possible data loss condition detected.", false);
		assertDescribed(new ParseException("x"), "Unexpected error", true);
		assertDescribed(new AppException("x"), "Cannot store more records. Get a new version of this software.", false);
		assertDescribed(new StorageStateException("x"), "Storage state error.", true);
		assertDescribed(new StorageException("disk"), "Storage error: disk", false);
		assertDescribed(new CorruptedDatabaseException("x"), "The database is corrupted. Please restore a backup or delete the current database in order to create a new one.", false);
		assertDescribed(new UnsupportedFormatException(), "The database format is not supported. You need to upgrade this software.", false);
		assertDescribed(new OldFormatException(), "Unrecoverable data error.", false);
		assertDescribed(new SocketTimeoutException(), "Cannot reach the peer.", false);
		assertDescribed(new EOFException(), "Connection closed", false);
		assertDescribed(new IOException("License Problem"), "License Problem", false);
		assertDescribed(new RetryException(RetryException.REASON_ITEM_EDITING), "Cannot execute command because: An item is being edited", false);
		assertDescribed(new DataException("x"), "Cannot synchronize. Reason - x Please contact support.", false);
		assertDescribed(new ImportException(), "Unexpected error", false);
		// Anything else is unexpected: WorkbenchController.showError then reports it and closes.
		assertDescribed(new IllegalStateException(), "Unexpected error", true);
	}

	@Test
	void actionsAreRefusedWhileTheLockIsHeldAndEditingKeepsIt() throws Exception {
		Controller c = new Controller();
		c.uiLock.claim(RetryException.REASON_ITEM_EDITING);
		// With the editing reason held, selecting is refused: showError records a RetryException
		// that carries the reason's text, and the model gets no values.
		c.setSelection(new Object[] { "a" });
		assertNull(c.getContext().getValues());
		RetryException refused = (RetryException) c.errors.get(0);
		assertEquals("An item is being edited", refused.getMessage());
		c.uiLock.release();

		// Without a license nothing is locked and the model does not enter edit mode.
		c.licensed = false;
		c.editSelection();
		assertFalse(c.getContext().isBusy());
		// Claiming and then releasing reason 6 succeeds, which shows that the refused edit left
		// the lock free.
		c.uiLock.claim(6);
		c.uiLock.release();

		// Editing keeps lock 4 and busy mode after the call returns.
		c.licensed = true;
		c.editSelection();
		assertTrue(c.getContext().isBusy());
		assertThrows(RetryException.class, () -> c.uiLock.claim(6));
	}

	@Test
	void aNewItemKeepsTheLockForItsEditAndFailedStoreCallsReleaseIt() throws Exception {
		Controller c = new Controller();
		// The repository lives in the temporary folder and is closed in finally, even when an
		// assertion fails.
		Repository repository = new Repository(new File(dir, "database"));
		// A database whose disk fails: writing the changes and reading a title throw.
		RepositoryInitializer session = new RepositoryInitializer(repository.create("secret", 10000, 1, (short) 256));
		DataStore store = new DataStore(session) {
			public void close() { throw new StorageException("disk error"); }
			public String describe(Object item) { throw new StorageException("disk error"); }
		};
		// The session is upgraded and the store is opened before commitSession hands the store to
		// the controller, with dataDirectory already set.
		session.upgradeIfNeeded();
		store.open();
		c.dataDirectory = repository;
		c.commitSession(store);
		try {
			// A new item is edited under lock 4, as editSelection edits one.
			c.newItem("jla:Note");
			assertTrue(c.getContext().isBusy());
			assertEquals("An item is being edited", assertThrows(RetryException.class, () -> c.uiLock.claim(6)).getMessage());

			// A save that cannot be written is reported and still ends the edit and its lock.
			c.saveChanges();
			assertEquals("disk error", c.errors.get(0).getMessage());
			assertFalse(c.getContext().isBusy());
			// Reason 6 can be claimed again, so the failed save released the edit lock.
			c.uiLock.claim(6);
			c.uiLock.release();

			// So does a delete whose confirmation cannot be built.
			c.deleteSelection();
			// The delete adds the second recorded error, and the claim after it shows that the
			// lock was released.
			assertEquals(2, c.errors.size());
			c.uiLock.claim(6);
		} finally {
			repository.close();
		}
	}

	@Test
	void aFailedSearchStillReleasesTheLock() throws Exception {
		Controller c = new Controller();
		// Reason 6 is held when the task runs. Afterwards, index 0, null items and a successful
		// claim show that the failed run reset the view and released the lock.
		c.uiLock.claim(6);
		c.getContext().setIndex(1);
		new SearchResultTask(c, null, "text").run();
		assertEquals(0, c.getContext().getIndex());
		assertNull(c.getContext().getItems());
		c.uiLock.claim(6);
	}

	@Test
	void aSyncThatFailsToStartStillReleasesTheLock() throws Exception {
		Controller c = new Controller();
		c.getContext().setRequest(NetworkPeer.ofHostPort("peer", "127.0.0.1", 1));
		new AbstractSyncController(c) {
			protected void onConnected() { }
			protected String getPlatform() { return PLATFORM_DESKTOP; }
			protected boolean isDiscoveryEnabled() { return false; }
			// onSyncStart throws; the error reaches showError, and the claim that follows shows
			// that startSync released the lock it took.
			protected void onSyncStart() { throw new IllegalStateException("no window"); }
		}.startSync();
		assertEquals("no window", c.errors.get(0).getMessage());
		c.uiLock.claim(6);
	}

	@Test
	void userActivityPostponesTheAutoLockUnlessItIsOverdue() {
		Controller c = new Controller();
		c.autoLockPending = true;
		// An auto-lock that fell due 1 ms ago stays due, because refreshTimeout leaves the time
		// alone while autoLockPending is set.
		c.autoLockTime = System.currentTimeMillis() - 1;
		long overdue = c.autoLockTime;
		c.refreshTimeout();
		assertEquals(overdue, c.autoLockTime);

		c.autoLockPending = false;
		// With nothing pending, the new time is the getTimeout of 30 seconds from now, so it is at
		// least before + 30000 ms.
		long before = System.currentTimeMillis();
		c.refreshTimeout();
		assertTrue(c.autoLockTime >= before + 30000);
	}
}
