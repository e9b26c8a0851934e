/*
 * Controller base for a folder tree kept in a DataStore. It opens a database through a
 * RepositoryInitializer, attaches the store to the AbstractDataModel, starts the auto-lock timer
 * and carries the selection across reloads as type keys. The UI commands cover select, sort,
 * open/close, cut/copy/paste, delete, edit, new item and search. Most commands call beginAction
 * and then checkUnsavedChanges, claim uiLock with a reason and work on context.getTransport().
 * Many finish with close() to flush, and errors go to showError. Commands that wait on a dialog,
 * an edit session or a search thread leave uiLock claimed, and a callback or a later method
 * releases it.
 */
package com.fensalix.bfolders.base;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import unnamed.CorruptedDatabaseException;
import unnamed.BaseException;
import unnamed.BaseRecordException;
import unnamed.BaseStoreException;
import unnamed.BlobException;
import unnamed.StoreEventListener;
import unnamed.DataException;
import unnamed.StorageStateException;
import unnamed.DataStore;
import unnamed.UnsupportedFormatException;
import unnamed.OldFormatException;
import unnamed.DnsBaseException;
import unnamed.ExportException;
import unnamed.FolderUtils;
import unnamed.FormatException;
import unnamed.AppException;
import unnamed.ImportException;
import unnamed.InvalidInputException;
import unnamed.NetworkPeer;
import unnamed.NodeId;
import unnamed.NonRecoverableException;
import unnamed.ParseException;
import unnamed.ProtocolException;
import unnamed.ReadOnlyException;
import unnamed.ReadSession;
import unnamed.RecordWriteException;
import unnamed.Repository;
import unnamed.RepositoryException;
import unnamed.RepositoryInitializer;
import unnamed.RetryException;
import unnamed.StorageException;
import unnamed.MissingChildException;

public abstract class AbstractFolderController {

    protected static final int TIMEOUT_MS = 10000;
    protected static final int DEFAULT_FLAG = 1;
    protected static final short BLOCK_SIZE = 256;
    public final static String FILE_EXTENSION = ".jrb";
    /**
     * Name of an empty marker file in the data directory. Only its existence matters: when it is
     * present, commitSession resets the root and then deletes it.
     */
    private final static String BACKUP_FILE_NAME = "backup.was";
    private static final String PASTE_INTO_SELF_MESSAGE = "Cannot paste a folder into a child folder or into itself.";

    /**
     * Guards UI commands with claim(reason) and release(). Some flows keep it claimed across a
     * confirmation dialog, an edit session or a search thread, so the matching release can come
     * from a callback or from another method.
     */
    public SingleUseSlot uiLock = new SingleUseSlot(AbstractFolderController.this);

    // Data directory.
    protected Repository dataDirectory;

    /**
     * Initializer of the open database. openDatabase sets it, commitSession uses it to reset the
     * root when a backup marker exists, and closeDatabase clears it.
     */
    RepositoryInitializer backupSession;

    // Data context.
    protected AbstractDataModel context;

    /**
     * Wall-clock millis; the auto-lock fires only once this time has passed and autoLockPending is
     * set.
     */
    protected long autoLockTime;
    /**
     * Set by startAutoLock and cleared by stopAutoLock. While it is set and the deadline has
     * passed, refreshTimeout no longer moves the deadline.
     */
    protected boolean autoLockPending;

    // Saved selection.
    private NodeId savedSelection;
    /**
     * Key of the single selected item inside the saved folder. It is restored only if the item
     * still exists and is a direct child of the restored folder.
     */
    private NodeId savedAnchor;

    /**
     * When true, restoreSelection ignores both saved keys and selects the root, and
     * finishNavigationInternal does not move the anchor.
     */
    private boolean selectionSkipped;

    // Listener receiving Data Event Notifications.
    protected StoreEventListener modelListener = new ControllerEventListener(this);

    // Listener receiving Store Lifecycle Notifications.
    protected LifecycleListener sessionListener = new SessionStoreListener(this);

    private Runnable autoLockTask = new AutoLockTask(this);

    protected abstract void lock(boolean dirty) throws RetryException;

    protected abstract void abortSession(DataStore session);

    /**
     * Runs r after ms milliseconds; scheduleAutoLock passes 1000.
     */
    protected abstract void scheduleRun(Runnable r, int ms);

    /**
     * Used by reportError and runSearch to get errors and results from the search thread back onto
     * the UI thread.
     */
    protected abstract void runOnUi(Runnable r);

    protected abstract void postRun(Runnable task);

    protected abstract void ensureOpen() throws IOException;

    public abstract void showMessage(String m);

    public abstract void showError(Throwable e);

    /**
     * Called first by each public command.
     */
    protected abstract void beginAction();

    /**
     * The shown callbacks act on onValueSet as acceptance and onReset as refusal. Delete relies on
     * one of the two running to release uiLock.
     */
    protected abstract void askConfirmation(String title, String message, ValueListener listener);

    /**
     * NewFolderCallback receives the entered text as the value and casts it to String.
     */
    protected abstract void askInput(String message, ValueListener listener);

    /**
     * The lifecycle listener is registered here so that each store attached later gets
     * modelListener added (see SessionStoreListener).
     */
    protected AbstractFolderController(AbstractDataModel context, boolean selectionSkipped) {
        this.selectionSkipped = selectionSkipped;
        this.context = context;
        context.addLifecycleListener(sessionListener);
    }

    public AbstractDataModel getContext() {
        return context;
    }

    /**
     * Moves the deadline to now plus the sync timeout. The exception is an auto-lock that is
     * pending and already overdue: the deadline stays in the past, so the lock still fires.
     */
    public void refreshTimeout() {
        if (this.autoLockPending == true) {
            if (System.currentTimeMillis() >= this.autoLockTime) {
                return;
            }
        }
        resetTimeout();
    }

    private void resetTimeout() {
        // The timeout is in seconds. A timeout of 300 puts the deadline 300000 ms after now, and
        // the 1000L keeps the multiplication in long.
        this.autoLockTime = System.currentTimeMillis() + this.context.getSyncState().getTimeout() * 1000L;
    }

    protected void scheduleAutoLock() {
        // AutoLockTask re-posts itself every second until the deadline passes or the pending flag
        // is cleared.
        scheduleRun(this.autoLockTask, 1000);
    }

    public Repository getDataDirectory() {
        return this.dataDirectory;
    }

    protected boolean hasBackup() {
        File f = new File(dataDirectory.getDirectory(), BACKUP_FILE_NAME);
        return f.exists();
    }

    protected void createBackup() throws IOException {
        File f = new File(dataDirectory.getDirectory(), BACKUP_FILE_NAME);
        // createNewFile returns false, without an error, when the marker already exists.
        f.createNewFile();
    }

    protected void deleteBackup() {
        File f = new File(dataDirectory.getDirectory(), BACKUP_FILE_NAME);
        // The result of delete is ignored. If the marker survives, the next commitSession sees
        // hasBackup true and resets the root again.
        f.delete();
    }

    /**
     * Wraps session in a new initializer and builds a DataStore whose text messages reach
     * showMessage. It then upgrades the format if needed, opens the store and commits it. An
     * OldFormatException raised in the try hands the store to abortSession, and no commit happens.
     */
    protected void openDatabase(ReadSession session) throws BaseRecordException, 
                                                            StorageException, 
                                                            FormatException, 
                                                            RecordWriteException, 
                                                            AppException, 
                                                            StorageStateException, 
                                                            CorruptedDatabaseException, 
                                                            ParseException, 
                                                            MissingChildException, 
                                                            UnsupportedFormatException, 
                                                            ProtocolException,
                                                            BlobException, 
                                                            ExportException {
            // Must be set before commitSession runs, because commitSession calls resetRoot on this
            // field.
            backupSession = new RepositoryInitializer(session);

            DataStore store = new DataStore(backupSession);
            store.setObserver(new MessageHandler(this));

            try {

                // Open database.
                backupSession.upgradeIfNeeded();
                store.open();

                // Commit session.
                commitSession(store);
            } 
            catch (OldFormatException ex) {
                abortSession(store);
            }
    }

    /**
     * Reload sync state and data.
     */
    protected void closeSession(DataStore store) throws BaseRecordException, 
                                                        StorageException, 
                                                        FormatException, 
                                                        RecordWriteException, 
                                                        AppException, 
                                                        StorageStateException, 
                                                        CorruptedDatabaseException, 
                                                        ParseException, 
                                                        MissingChildException, 
                                                        UnsupportedFormatException, 
                                                        ReadOnlyException, 
                                                        ProtocolException, 
                                                        BlobException, 
                                                        ExportException {
        // Reload sync state.
        store.getOwner().readVersion();

        // Reload data.
        store.load();
    }

    /**
     * Order matters: drop backup records, start the auto-lock timer, attach the store, then
     * restore selection against the newly attached store.
     */
    protected void commitSession(DataStore store) throws StorageException, 
                                                         FormatException, 
                                                         CorruptedDatabaseException, 
                                                         MissingChildException, 
                                                         ProtocolException {
        

        // Delete backup records.
        try {
            // A failure here is shown, but the commit still goes on to start the auto-lock, attach
            // the store and restore the selection.
            if (hasBackup()) {
                backupSession.resetRoot();
                deleteBackup();
            }
        } catch (DnsBaseException ex) {
            showError(ex);
        }

        // Reset timeout.
        startAutoLock();

        // Switch current store.
        context.attachTransport(store);

        // Restore selection.
        restoreSelection();

    }

    /**
     * Sets a fresh deadline, marks the lock pending and posts the first check one second later.
     */
    private void startAutoLock() {
        resetTimeout();
        this.autoLockPending = true;
        this.scheduleAutoLock();
    }

    private void stopAutoLock() {
        this.autoLockPending = false;
    }

    /**
     * Requires an attached store. The saved folder key is looked up again, and the root is used
     * when nothing was saved, selection is skipped or the key no longer resolves. The anchor is
     * selected only when its parent is the restored folder.
     */
    protected void restoreSelection() throws StorageException, 
                                             FormatException, 
                                             CorruptedDatabaseException, 
                                             MissingChildException, 
                                             ProtocolException {

        Object value = null;

        if (savedSelection != null && !selectionSkipped) {
            value = context.getTransport().findByType(savedSelection);
        }

        if (value == null) {
            value = context.getTransport().getRoot();
        }

        context.setValue(value);

        if (savedAnchor != null && !selectionSkipped) {
            Object anchor = context.getTransport().findByType(savedAnchor);
            // Identity comparison: the anchor must sit directly under the object just set as the
            // value.
            if (anchor != null && context.getTransport().getParent(anchor) == value) {
                context.setSelected(anchor, false);
            }
        }

    }

    /**
     * Reuses the keys from the last saveSelection; when none were saved, the view lands on the
     * root.
     */
    public void reloadStore() throws StorageException, 
                                        FormatException, 
                                        RecordWriteException, 
                                        AppException, 
                                        StorageStateException, 
                                        CorruptedDatabaseException, 
                                        ParseException, 
                                        MissingChildException, 
                                        OldFormatException, 
                                        UnsupportedFormatException, 
                                        ProtocolException, 
                                        BlobException, 
                                        ExportException {
        context.getTransport().open();
        restoreSelection();
    }

    /**
     * The selection keys are read before store.reset(), while the store can still turn objects
     * into keys.
     */
    public void commitEdit() throws ProtocolException {
        // Save selection.
        saveSelection();

        DataStore store = context.getTransport();
        if (store != null) {
            store.reset();
        }

        context.resetState();
    }

    protected void saveSelection() throws ProtocolException {
        DataStore store = context.getTransport();
        
        if (store != null) {
            // Keys are taken only when a store is attached; otherwise the keys from the previous
            // save are kept.
            this.savedSelection = store.getTypeKey(context.getValue());
            
            Object singleValue = context.getSingleValue();
            // A null single value also clears the anchor key, so restoreSelection does not
            // reselect an older item.
            this.savedAnchor = singleValue == null ? null : store.getTypeKey(singleValue);
        }

        // The model is emptied whether or not a store exists: items, selected values, current
        // value, the cut/copy buffer and history.
        context.clearItems();

        context.setValues(null, false);

        context.setValue(null);

        context.setAlternates(null, false);

        context.clearHistory();
    }

    /**
     * Clears the pending flag first so a queued AutoLockTask does nothing once the database is
     * closing.
     */
    protected void closeDatabase() throws ProtocolException {
        stopAutoLock();
        // Saves the selection keys before detaching, so a later openDatabase can restore them.
        commitEdit();

        // Switch to no store.
        context.attachTransport(null);
        backupSession = null;

        // Close open data files.
        if (dataDirectory != null && dataDirectory.isOpen()) {
            dataDirectory.close();
        }
    }

    /**
     * Returns early when the call changes nothing: clearing an empty selection, or selecting the
     * same single object again. Any other case asks about unsaved changes and then sets the values
     * under the lock.
     */
    public void setSelection(Object[] values) {
        beginAction();

        if (values == null) {
            if (this.context.getValues() == null) {
                return;
            }
        } else {
            // Example: current [a] and new [a] return here, while current [a] and new [a, b]
            // continue.
            if (this.context.getValues() != null && this.context.getValues().length == 1 && values.length == 1 && values[0] == this.context.getValues()[0]) {
                // Same selection.
                return;
            }
        }

        // Check for unsaved changes.
        checkUnsavedChanges();

        try {
            uiLock.claim(RetryException.REASON_UI_COMMAND);
            try {
                this.context.setValues(values, false);
            } finally {
                uiLock.release();
            }
        } catch (Throwable e) {
            showError(e);
        }
    }

    public void selectParent() {
        beginAction();

        // Check for unsaved changes.
        checkUnsavedChanges();

        try {
            uiLock.claim(RetryException.REASON_UI_COMMAND);
            try {
                // The parent is selected only when the model reports a change. The values are
                // cleared first, so no item stays selected after the move.
                if (this.context.hasChanged()) {
                    Object parent = context.getTransport().getParent(context.getValue());

                    // Select parent.
                    this.context.setValues(null, false);
                    this.context.setValue(parent);
                }
            } finally {
                uiLock.release();
            }
        } catch (Throwable e) {
            showError(e);
        }
    }

    public void setSorted(boolean sorted) {
        beginAction();

        // Check for unsaved changes.
        checkUnsavedChanges();

        // Exit if nothing selected.
        if (!context.hasValueAndSource()) {
            return;
        }

        try {
            uiLock.claim(RetryException.REASON_UI_COMMAND);
            try {
                // Set and clear sort bits.
                long newState = (sorted ? 1L : 0L);
                FolderUtils.setSortMode(context.getTransport(), context.getValue(), newState);
                FolderUtils.setStateChanged(context.getTransport(), context.getValue(), true);

                // A single close() flushes both the sort mode and the changed flag.
                context.getTransport().close();
            } finally {
                uiLock.release();
            }
        } catch (Exception e) {
            showError(e);
        }
    }

    /**
     * Update flag state.
     */
    public void setFolderClosed(Object folder, boolean closed) {
        beginAction();

        // Check for unsaved changes.
        checkUnsavedChanges();

        // A disconnected model makes this a no-op after the unsaved-changes check.
        if (!context.isConnected()) {
            return;
        }

        try {
            uiLock.claim(RetryException.REASON_UI_COMMAND);
            try {
                FolderUtils.setClosed(context.getTransport(), folder, closed);

                context.getTransport().close();
            } finally {
                uiLock.release();
            }
        } catch (Exception e) {
            showError(e);
        }
    }

    public void activateSelection() {
        beginAction();

        // Check for unsaved changes.
        checkUnsavedChanges();

        if (!context.isConnected()) {
            return;
        }

        try {
            uiLock.claim(RetryException.REASON_UI_COMMAND);
            try {
                Object folder = context.getValue();
                // Toggles the current folder: a closed folder is opened and an open one is closed,
                // then flushed by close().
                boolean closed = FolderUtils.isClosed(context.getTransport(), folder);

                // Toggle the closed flag.
                FolderUtils.setClosed(context.getTransport(), folder, !closed);

                context.getTransport().close();
            } finally {
                uiLock.release();
            }
        } catch (Exception e) {
            showError(e);
        }
    }

    /**
     * Appends a user message to out and returns whether work can resume. The branches are tried in
     * order and the first match wins. The result is true only for StorageStateException under
     * RepositoryException (when it is not an AppException), for BaseException types other than
     * NonRecoverableException, and for unmatched types. Example: SocketTimeoutException gives
     * "Cannot reach the peer." and false.
     */
    public static boolean describeError(Throwable error, StringBuilder out) {
        boolean canResume = true;
        String message = null;

        if (error instanceof SyncException) {
            message = error.getLocalizedMessage();
            canResume = false;
        } else if (error instanceof InvalidInputException) {
            message = "Peer reported: " + error.getLocalizedMessage();
            canResume = false;
        } else if (error instanceof BaseException) {
            // Other BaseException types leave message null, so they end as "Unexpected error" with
            // canResume still true.
            if (error instanceof NonRecoverableException) {
                message = "Possible data loss condition detected.";
                canResume = false;
            }

        } else if (error instanceof BaseStoreException) {
            if (error instanceof RepositoryException) {
                if (error instanceof AppException) {
                    message = "Cannot store more records. Get a new version of this software.";
                    canResume = false;
                } else if (error instanceof StorageStateException) {
                    message = "Storage state error.";
                    canResume = true;
                } else {
                    message = "Storage error: " + error.getMessage();
                    canResume = false;
                }
            } else if (error instanceof CorruptedDatabaseException) {
                message = "The database is corrupted. Please restore a backup or delete the current database in order to create a new one.";
                canResume = false;
            } else if (error instanceof UnsupportedFormatException) {
                message = "The database format is not supported. You need to upgrade this software.";
                canResume = false;
            } else {
                message = "Unrecoverable data error.";
                canResume = false;
            }

        } else if (error instanceof IOException) {
            if (error instanceof SocketTimeoutException) {
                message = "Cannot reach the peer.";
            } else if (error instanceof EOFException) {
                message = "Connection closed";
            } else {
                message = error.getLocalizedMessage();
            }

            canResume = false;
        } else if (error instanceof RetryException) {
            message = "Cannot execute command because: " + error.getMessage();
            canResume = false;
        } else if (error instanceof DataException) {
            message = "Cannot synchronize. Reason - " + error.getMessage() + " Please contact support.";
            canResume = false;
        } else if (error instanceof ImportException) {
            message = error.getLocalizedMessage();
            canResume = false;
        }

        // Every path appends some text, so out is never left untouched.
        if (message == null) {
            message = "Unexpected error";
        }

        out.append(message);

        return canResume;
    }

    /**
     * Pastes the cut/copy buffer into the current folder. In cut mode the buffered objects
     * themselves are inserted. Otherwise each entry of the array from getAlternates is replaced in
     * place by its copy, and the copies become the new selection. A ProtocolException becomes the
     * paste-into-self message.
     */
    public void pasteItems(boolean asChildren) {
        beginAction();

        // Check for unsaved changes.
        checkUnsavedChanges();

        if (!context.canRetry()) {
            return;
        }

        try {
            uiLock.claim(RetryException.REASON_UI_COMMAND);
            try {
                final Object[] items = context.getAlternates();
                if (items == null) {
                    // Returning inside the inner try still passes through the finally, so the lock
                    // is released.
                    return;
                }

                Object location = context.getSingleValue();
                Object folder = context.getValue();

                try {
                    if (context.isCutMode()) {
                        if (location == null) {
                            // Insert at the end.
                            for (Object item : items) {
                                context.getTransport().insertItem(folder, item);
                            }
                        } else {
                            // Insert at specific location going through items backward.
                            for (int index = items.length - 1; index >= 0; index--) {
                                Object item = items[index];
                                context.getTransport().insertItemAt(folder, item, location, asChildren);
                            }
                        }
                    } else {
                        // Copy pasted items into the folder.
                        for (int index = 0; index < items.length; index++) {
                            Object item = items[index];
                            items[index] = context.getTransport().copyItem(folder, item);
                        }

                        if (location != null) {
                            // Insert at specific location going through items backward.
                            for (int index = items.length - 1; index >= 0; index--) {
                                Object item = items[index];
                                context.getTransport().insertItemAt(folder, item, location, asChildren);
                            }
                        }
                    }
                    context.getTransport().close();
                    context.setValues(items, false);
                } catch (ProtocolException e) {
                    // Thrown inside the try so the finally releases the lock; the outer catch then
                    // shows the message.
                    throw new SyncException(PASTE_INTO_SELF_MESSAGE);
                }

            } finally {
                uiLock.release();
            }
        } catch (Throwable e) {
            showError(e);
        }
    }

    public void cutSelection() {
        beginAction();

        // Check for unsaved changes.
        checkUnsavedChanges();

        try {
            uiLock.claim(RetryException.REASON_UI_COMMAND);
            try {
                // true marks cut mode, which pasteItems reads through isCutMode; copySelection
                // passes false.
                context.setAlternates(context.getValues(), true);
            } finally {
                uiLock.release();
            }
        } catch (Throwable e) {
            showError(e);
        }
    }

    public void copySelection() {
        beginAction();

        // Check for unsaved changes.
        checkUnsavedChanges();

        try {
            uiLock.claim(RetryException.REASON_UI_COMMAND);
            try {
                context.setAlternates(context.getValues(), false);
            } finally {
                uiLock.release();
            }
        } catch (Throwable e) {
            showError(e);
        }
    }

    public void deleteSelection() {
        beginAction();

        if (!context.canSelect()) {
            return;
        }

        // The targets are read before checkUnsavedChanges runs. The delete prompt uses this array
        // even if the prompt changes the selection.
        final Object[] targets = context.getValues();

        // Check for unsaved changes.
        checkUnsavedChanges();

        try {
            // No release here on success; the lock is held until the delete callback's onValueSet
            // or onReset runs.
            uiLock.claim(RetryException.REASON_UI_COMMAND);

            if (targets.length == 1) {
                final Object target = targets[0];

                // Build message.
                String title = context.getTransport().describe(target);

                // A folder with at least one child gets the stronger warning; an empty folder or a
                // plain item gets the short one.
                boolean dangerousDelete = context.getTransport().isFolder(target) && context.getTransport().getChildren(target).getCount() > 0;

                String message = dangerousDelete ? "The folder is not empty. Are you sure you want to permanently delete the folder and all its content?\n" + "Title: " + title : "Are you sure you want to permanently delete the item?\n" + "Title: " + title;

                askConfirmation("Delete", message, new DeleteItemCallback(AbstractFolderController.this, target));

            } else {
                // Build message.
                String title = "Delete";
                String message = "Multiple items are selected. Are you sure you want to permanently delete all of them?";

                askConfirmation(title, message, new DeleteItemsCallback(AbstractFolderController.this, targets));
            }

        } catch (RetryException e) {
            showError(e);
        } catch (Throwable e) {
            // A failure while building or asking the confirmation releases the lock here.
            uiLock.release();
            showError(e);
        }
    }

    /**
     * Picks the item to select after the delete from the positions of the first and last targets
     * under the first target's parent. It takes the item after the last target, else the one
     * before the first, else nothing. With children [a, b, c, d] and targets [b, c] the indexes
     * are 1 and 2, and 2 < 3, so d is picked. Targets [c, d] pick b, and all four pick nothing.
     */
    protected void deleteItems(Object[] targets) throws StorageException, 
                                                        FormatException, 
                                                        CorruptedDatabaseException, 
                                                        MissingChildException, 
                                                        ReadOnlyException {
        // A null or empty array is rejected before any store access.
        if (targets == null || targets.length == 0) {
            throw new IllegalArgumentException();
        }

        DataStore store = context.getTransport();
        final Object topTarget = targets[0];
        final Object bottomTarget = targets[targets.length - 1];
        // The positions are taken before any removal, because removing items shifts the sibling
        // indexes.
        final Object targetParent = store.getParent(topTarget);
        final int topTargetIndex = store.indexOf(targetParent, topTarget);
        final int bottomTargetIndex = store.indexOf(targetParent, bottomTarget);

        // Remember next position or reset view if no more rows.
        final Object nextValue;
        if (bottomTargetIndex < store.getChildren(targetParent).getCount() - 1) {
            nextValue = context.getTransport().getChild(targetParent, bottomTargetIndex + 1);
        } else if (topTargetIndex == 0) {
            nextValue = null;
        } else {
            nextValue = context.getTransport().getChild(targetParent, topTargetIndex - 1);
        }

        try {
            // Delete selected items.
            for (Object target : targets) {
                deleteItem(target);
            }

            // A single flush covers all removals; if a removal fails, the error is shown and the
            // selection still moves to nextValue.
            context.getTransport().close();
        } catch (DnsBaseException e) {
            showError(e);
        }

        // Select next item.
        if (nextValue == null) {
            context.setValues(null, false);
        } else {
            context.setValues(new Object[]{nextValue}, false);
        }
    }

    /**
     * Empties the whole cut/copy buffer when it holds the target, so pasteItems finds no buffer
     * instead of the removed object. The object is then removed from the store.
     */
    protected void deleteItem(Object target) throws StorageException, 
                                                    FormatException, 
                                                    CorruptedDatabaseException, 
                                                    ParseException, 
                                                    MissingChildException, 
                                                    ReadOnlyException, 
                                                    ProtocolException, 
                                                    BlobException, 
                                                    ExportException {
        if (context.getAlternates() != null) {
            if (ItemUtils.contains(target, context.getAlternates())) {
                context.setAlternates(null, false);
            }
        }

        context.getTransport().remove(target);
    }

    public void editSelection() {
        beginAction();

        // Check for unsaved changes.
        checkUnsavedChanges();

        // If ensureOpen fails, nothing is claimed. If the claim fails, busy mode is not entered.
        // On success both stay on until flushChanges or finishNavigationInternal.
        try {
            // Open data directory.
            ensureOpen();

            uiLock.claim(RetryException.REASON_ITEM_EDITING);
            this.context.setBusy(true);
        } catch (Throwable e) {
            showError(e);
        }
    }

    /**
     * Ends an edit by saving. It does nothing, including no release, unless busy mode is attached.
     * The finally leaves busy mode and releases the lock even when the flush throws.
     */
    protected void flushChanges() throws StorageException, 
                                         RecordWriteException, 
                                         AppException, 
                                         StorageStateException, 
                                         CorruptedDatabaseException, 
                                         ParseException, 
                                         ProtocolException, 
                                         BlobException, 
                                         ExportException {
        if (!context.isBusyAttached()) {
            return;
        }

        try {
            // Flush pending changes.
            context.getTransport().close();
        } finally {
            // Disable UI.
            this.context.setEnabled(false);
            this.context.setBusy(false);

            // Unlock UI.
            uiLock.release();
        }
    }

    public void saveChanges() {
        beginAction();

        // Reached from the Save prompt through SaveChangesCallback; flush errors are shown rather
        // than thrown.
        try {
            flushChanges();
        } catch (DnsBaseException e) {
            showError(e);
        }
    }

    /**
     * Clears status and statusText on each peer; getPeers must not return null.
     */
    protected void detachItems() {
        List<NetworkPeer> peerInfos = context.getPeers();
        for (NetworkPeer peer : peerInfos) {
            peer.status = null;
            peer.statusText = null;
        }
    }

    /**
     * Check for unsaved changes.
     */
    public void checkUnsavedChanges() {
        // Acts only during an edit session. A modified selected item opens a Save prompt, and
        // SaveChangesCallback then runs saveChanges or finishNavigationInternal. An unmodified
        // item ends the session at once.
        if (this.context.isBusy()) {
            DataStore store = context.getTransport();
            
            if (store.containsModified(this.context.getSingleValue())) {
                // Build message.
                String title = "Save";
                String message = "Selected item is changed. Do you want to save changes?";

                // Ask to save changes.
                askConfirmation(title, message, new SaveChangesCallback(AbstractFolderController.this));
            } else {
                finishNavigationInternal();
            }
        }
    }

    /**
     * Ends an edit without saving. It records the selected item's index inside the current folder
     * before reloadIfNeeded, then selects that item's previous sibling. After the try, even when a
     * DnsBaseException was shown, busy mode is cleared and the lock released.
     */
    public void finishNavigationInternal() {
        try {
            // -1 means no anchor move; it stays -1 when selection is skipped or the model is
            // disabled.
            int currentIndex = -1;
            
            if (!selectionSkipped && context.isEnabled()) {
                final Object value = context.getValue();
                
                currentIndex = context.getTransport().indexOf(value, context.getSingleValue());
            }
            
            // Reload records if needed.
            reloadIfNeeded();

            // Change anchor item to the previous sibling.
            if (!selectionSkipped && currentIndex > 0) {
                Object next = context.getTransport().getChild(context.getValue(), currentIndex - 1);
                context.setSelected(next, false);
            }
        } catch (DnsBaseException e) {
            showError(e);
        }

        // Unlock UI.
        this.context.setBusy(false);

        uiLock.release();
    }

    protected void reloadIfNeeded() throws BaseRecordException, 
                                           StorageException, 
                                           FormatException, 
                                           RecordWriteException, 
                                           AppException, 
                                           StorageStateException, 
                                           CorruptedDatabaseException, 
                                           ParseException, 
                                           MissingChildException, 
                                           OldFormatException, 
                                           UnsupportedFormatException, 
                                           ProtocolException, 
                                           BlobException, 
                                           ExportException {
        DataStore store = context.getTransport();
        
        // saveSelection empties the model, so restoreSelection rebuilds it from the saved keys
        // once the records are reloaded.
        if (store.isStoreEmpty()) {
            // Save selection.
            saveSelection();

            // Reload records.
            context.getTransport().reload();

            // Restore saved selection.
            restoreSelection();
        }
    }

    public void refreshView() {
        beginAction();

        // Returns before any prompt when the model cannot go back.
        if (!context.canGoBack()) {
            return;
        }

        // Check for unsaved changes.
        checkUnsavedChanges();
    }

    protected void addItem(String type) throws StorageException, 
                                               CorruptedDatabaseException, 
                                               ParseException, 
                                               RetryException, 
                                               ReadOnlyException, 
                                               ProtocolException, 
                                               BlobException, 
                                               ExportException {
        // As in editSelection, lock 4 and busy mode stay on for the edit that follows; flushChanges
        // or finishNavigationInternal releases them. A failure releases the lock at once.
        uiLock.claim(RetryException.REASON_ITEM_EDITING);
        try {
            Object folder = context.getValue();
            Object item = context.getTransport().createObjectOfType(folder, type);
            Object location = context.getSingleValue();
            // Without an anchor the new item stays where createObjectOfType puts it, and it is
            // then selected.
            if (location != null) {
                context.getTransport().insertItemAt(folder, item, location, false);
            }
            context.setSelected(item, true);
            context.setBusy(true);
        } catch (RuntimeException e) {
            uiLock.release();
            throw e;
        }
    }

    public void newItem(String type) {
        beginAction();

        // Check for unsaved changes.
        checkUnsavedChanges();

        try {
            ensureOpen();

            // Folders ask for a name first.
            if ("jla:Folder".equals(type)) {
                askFolderName();
            } else {
                addItem(type);
            }
        } catch (Throwable e) {
            showError(e);
        }
    }

    /**
     * Unlike addItem, this claims the lock only for its own duration and releases it in the
     * finally. It creates the named folder, positions it at the anchor, opens a closed parent and
     * flushes.
     */
    protected void addFolder(String name) throws StorageException, 
                                                   RecordWriteException, 
                                                   AppException, 
                                                   StorageStateException, 
                                                   CorruptedDatabaseException, 
                                                   ParseException, 
                                                   RetryException, 
                                                   ReadOnlyException, 
                                                   ProtocolException, 
                                                   BlobException, 
                                                   ExportException {
        uiLock.claim(RetryException.REASON_DIALOG_OPEN);
        try {
            Object folder = context.getValue();
            Object newFolder = context.getTransport().createFolder(folder, name);
            Object location = context.getSingleValue();
            if (location != null) {
                context.getTransport().insertItemAt(folder, newFolder, location, false);
            }
            // Opens a closed parent so the new folder shows.
            if (FolderUtils.isClosed(context.getTransport(), folder)) {
                FolderUtils.setClosed(context.getTransport(), folder, false);
            }
            context.getTransport().close();
        } finally {
            uiLock.release();
        }
    }

    private void askFolderName() {
        askInput(null, new NewFolderCallback(this));
    }

    public void setActive(boolean active) {
        // Deactivation clears the search items; activation changes nothing.
        if (!active) {
            context.clearItems();
        }
    }

    public void clearSearch() {
        beginAction();

        context.clearItems();
    }

    public void startSearch(final String text, final String type) {
        beginAction();

        if (!context.isConnected()) {
            return;
        }

        try {
            // Lock 6 is not released here. runSearch runs on a separate thread and its results are
            // posted back to the UI through runOnUi.
            uiLock.claim(RetryException.REASON_UI_COMMAND);

            // Old results are cleared on the UI thread before the search thread starts.
            context.clearItems();
            context.setIndex(1);

            // Start new thread.
            new Thread(new SearchRunner(AbstractFolderController.this, text, type), "Search runner").start();

        } catch (Throwable e) {
            showError(e);
        }
    }

    public void reportError(Throwable e) {
        runOnUi(new ErrorNotifier(AbstractFolderController.this, e));
    }

    /**
     * Runs on the search thread. The finally always queues a SearchResultTask, with null results
     * after a failure or an exception that is not caught. On a DnsBaseException, reportError
     * queues the ErrorNotifier first, so it is posted ahead of the empty result.
     */
    void runSearch(String text, String type) {
        List results = null;
        
        try {
            results = context.getTransport().search(text, type);
        } catch (DnsBaseException e) {
            reportError(e);
            return;
        } finally {
            runOnUi(new SearchResultTask(AbstractFolderController.this, results, text));
        }
    }
}
