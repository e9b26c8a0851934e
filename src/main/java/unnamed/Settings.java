/*
 * Loads and stores the lock timeout and the sync fields (interface, name, port, peers) in the
 * plug-in's instance-scope preference node. The display preferences are read from the node on
 * every call, with built-in defaults, and are never written here. Sync setters notify the
 * inherited listeners at once unless an edit is open. commit closes the edit, persists and flushes
 * the fields, then notifies once. Peers are stored as a Java-serialised list encoded in Base64.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.Preferences;

import com.fensalix.bfolders.base.SyncState;
import com.fensalix.bfolders.eclipse.Activator;

/**
 * The program's settings: the preferences GeneralPage edits, the lock timeout and the sync
 * settings, kept in the preference node of the plug-in. Setters between beginEdit and commit
 * notify the listeners once, at commit.
 */
public class Settings extends SyncState {

	/**
	 * Every key shares this prefix, so all settings sit under one namespace inside the node.
	 */
	static final String PREFIX = "com.fensalix.bfolders.eclipse.";
	static final String TRAY = PREFIX + "shouldUseSysTray";
	static final String SORT_FOLDERS = PREFIX + "shouldSortFoldersBeforeOtherItems";
	static final String MASK_PASSWORDS = PREFIX + "shouldMaskPasswords";
	static final String MASK_NUMBERS = PREFIX + "shouldMaskSecretNumbers";
	static final String DETECT_PHONES = PREFIX + "shouldDetectPhoneNumbers";
	static final String TABBED = PREFIX + "shouldAlwaysUseTabbedLayout";
	static final String DIALING = PREFIX + "dialingScheme";
	static final String BROWSER = PREFIX + "shouldUseEmbeddedBrowserForLoginPasswords";
	static final String TIMEOUT = PREFIX + "lockTimeout";
	static final String SYNC_INTERFACE = PREFIX + "syncInterface";
	static final String SYNC_NAME = PREFIX + "syncName";
	static final String SYNC_PORT = PREFIX + "syncPort";
	static final String SYNC_PEERS = PREFIX + "syncPeers";

	private static Settings INSTANCE;

	private final Preferences node;
	private boolean editing;
	private int timeout;

	Settings(Preferences node) {
		this.node = node;
		// Fields are filled before the constructor returns, so getters never see unset values.
		reloadSettings();
	}

	/**
	 * Synchronized on the class, so two threads cannot create two instances.
	 */
	public static synchronized Settings getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Settings(InstanceScope.INSTANCE.getNode(Activator.PLUGIN_ID));
		}
		return INSTANCE;
	}

	/** Reads every setting again from the preference node. */
	public synchronized void reloadSettings() {
		// Defaults apply when a key is absent: a 300-second timeout, no interface, name B-Folders
		// and port 6501.
		timeout = node.getInt(TIMEOUT, 300);
		deviceName = node.get(SYNC_INTERFACE, null);
		path = node.get(SYNC_NAME, "B-Folders");
		port = node.getInt(SYNC_PORT, 6501);
		// Starts with an empty list, so a missing or unreadable peers entry still leaves a usable
		// list; a read failure is only logged.
		items = new ArrayList();
		String peers = node.get(SYNC_PEERS, null);
		if (peers != null) {
			try {
				// Decodes the Base64 text and deserialises one List. Corrupt data or a failed cast
				// is caught below.
				items = (List) new ObjectInputStream(new ByteArrayInputStream(Encoding.base64DecodeBytes(peers))).readObject();
			} catch (Exception ex) {
				Activator.logError("Cannot read the sync peers", ex);
			}
		}
	}

	public String getDefaultDialingScheme() {
		return "tel:";
	}

	public String getDialPrefix() {
		return node.get(DIALING, getDefaultDialingScheme());
	}

	public boolean isTrayEnabled() {
		return node.getBoolean(TRAY, false);
	}

	public boolean shouldSortFoldersBeforeOtherItems() {
		return node.getBoolean(SORT_FOLDERS, true);
	}

	public boolean shouldMaskPasswords() {
		return node.getBoolean(MASK_PASSWORDS, true);
	}

	public boolean shouldMaskSecretNumbers() {
		return node.getBoolean(MASK_NUMBERS, false);
	}

	public boolean shouldDetectPhoneNumbers() {
		return node.getBoolean(DETECT_PHONES, true);
	}

	public boolean shouldAlwaysUseTabbedLayout() {
		return node.getBoolean(TABBED, false);
	}

	public boolean isBrowserEnabled() {
		return node.getBoolean(BROWSER, true);
	}

	/** The lock timeout in seconds. */
	public synchronized int getTimeout() {
		return timeout;
	}

	/**
	 * Only stores the value in memory: it is written at commit and notifies no listener.
	 */
	public synchronized void setTimeout(int seconds) {
		timeout = seconds;
	}

	public synchronized void beginEdit() {
		editing = true;
	}

	/** Writes the lock timeout and the sync settings to the node, then notifies the listeners. */
	public synchronized void commit() {
		// Clears the edit flag first, so commit notifies even when beginEdit was never called.
		editing = false;
		node.putInt(TIMEOUT, timeout);
		// A null interface removes the key rather than storing null, which Preferences.put does
		// not accept.
		if (deviceName == null) {
			node.remove(SYNC_INTERFACE);
		} else {
			node.put(SYNC_INTERFACE, deviceName);
		}
		node.put(SYNC_NAME, path);
		node.putInt(SYNC_PORT, port);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Copies into an ArrayList, so the serialised object is always that class, whatever
			// list is held.
			out.writeObject(new ArrayList(items));
			out.close();
			node.put(SYNC_PEERS, Encoding.base64Encode(bytes.toByteArray()));
			// flush pushes the node to its backing store. A failure here, or while serialising a
			// peer, is logged, and listeners are still notified.
			node.flush();
		} catch (Exception ex) {
			Activator.logError("Cannot save the settings", ex);
		}
		notifyListeners();
	}

	private void changed() {
		// While an edit is open, changes are not announced; commit sends the single notification.
		if (!editing) {
			notifyListeners();
		}
	}

	public String getName() {
		// Name and path share one field, so setName and setPath store the same value.
		return getPath();
	}

	public void setName(String name) {
		setPath(name);
	}

	/**
	 * The local name is stored as deviceName, the value commit writes under the sync interface
	 * key.
	 */
	public void setLocalName(String name) {
		setDeviceName(name);
	}

	public synchronized void startSync() {
		// active, progress, stopped and paused are never written by commit; they only change
		// memory and notify.
		active = true;
		changed();
	}

	public synchronized void stopSync() {
		active = false;
		changed();
	}

	public synchronized void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		changed();
	}

	public synchronized void setPath(String path) {
		this.path = path;
		changed();
	}

	public synchronized void setPort(int port) {
		this.port = port;
		changed();
	}

	public synchronized void setItems(List requests) {
		this.items = new ArrayList(requests);
		changed();
	}

	public synchronized void setProgress(int value) {
		this.progress = value;
		changed();
	}

	public synchronized void setStopped(boolean stopped) {
		this.stopped = stopped;
		changed();
	}

	public synchronized void setPaused(boolean pause) {
		this.paused = pause;
		changed();
	}
}
