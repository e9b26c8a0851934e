package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Finds databases on mounted drives: a "database" folder holding repo.srd at the top of a drive.
 * Each one is offered as a peer that names the folder by its file URI; PollingThread rescans
 * every 3 seconds while started.
 */
public class SyncController {
	private static final String[] MOUNT_DIRS = { "/media", "/run/media", "/mnt", "/Volumes" };

	/**
	 * Starts true so the first start() launches the thread; volatile because the polling thread
	 * reads it.
	 */
	volatile boolean stopped = true;
	volatile boolean syncRequested;
	private List peers = new ArrayList();
	private List listeners = new ArrayList();

	public void add(SyncListener l) {
		synchronized (listeners) {
			listeners.add(l);
		}
	}

	/**
	 * Returns a copy, so callers can iterate while sync or stop replaces the list.
	 */
	public synchronized List getAddresses() {
		return new ArrayList(peers);
	}

	public void start() throws IOException {
		synchronized (this) {
			if (stopped) {
				stopped = false;
				syncRequested = true;
				new PollingThread(this).start();
			}
		}
		// A start while running hands the peers on again, so the peer list that a settings change
		// reloaded gets the discovered peers back.
		notifyListeners();
	}

	public void stop() {
		synchronized (this) {
			stopped = true;
			// After stop, getAddresses returns an empty list until the next start finds drives.
			peers = new ArrayList();
		}
		notifyListeners();
	}

	void sync() {
		List found = new ArrayList();
		for (int i = 0; i < MOUNT_DIRS.length; i++) {
			File[] drives = new File(MOUNT_DIRS[i]).listFiles();
			// listFiles returns null for a missing or unreadable folder, hence the null checks.
			for (int d = 0; drives != null && d < drives.length; d++) {
				addDatabase(found, drives[d]);
				// /media and /run/media hold one folder of drives per user.
				File[] userDrives = drives[d].listFiles();
				for (int u = 0; userDrives != null && u < userDrives.length; u++) {
					addDatabase(found, userDrives[u]);
				}
			}
		}
		File[] roots = File.listRoots();
		for (int i = 0; i < roots.length; i++) {
			addDatabase(found, roots[i]);
		}
		synchronized (this) {
			// Unchanged results, and scans that finish after stop(), notify no one.
			if (stopped || found.equals(peers)) {
				return;
			}
			peers = found;
		}
		// Listeners run after the lock on this is released.
		notifyListeners();
	}

	private static void addDatabase(List found, File drive) {
		File database = new File(drive, "database");
		if (new File(database, "repo.srd").isFile()) {
			// A root such as "/" has an empty name, so its path is used instead.
			String name = drive.getName().length() > 0 ? drive.getName() : drive.getPath();
			NetworkPeer peer = NetworkPeer.ofHostPort(name, database.toURI().toString(), 0);
			peer.byAddress = true;
			peer.nameOnly = true;
			found.add(peer);
		}
	}

	private void notifyListeners() {
		synchronized (listeners) {
			for (Iterator i = listeners.iterator(); i.hasNext();) {
				((SyncListener) i.next()).onChanged();
			}
		}
	}
}
