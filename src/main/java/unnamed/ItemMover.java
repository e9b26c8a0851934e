package unnamed;

import com.fensalix.bfolders.base.AbstractDataModel;
import com.fensalix.bfolders.base.ItemUtils;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Display;

/**
 * Holds the items being moved and decides whether they may be moved into a
 * given folder.
 */
public class ItemMover extends AbstractDataModel {
	/**
	 * Null means nothing is being moved, and every move check then returns false.
	 */
	private Object[] cachedItems; // the items being moved

	// Singleton instance
	private static ItemMover INSTANCE = new ItemMover();

	/** Constructs an instance of object mover. */
	private ItemMover() {
		// Settings serve as the sync state, as getSyncState casts it.
		super(Settings.getInstance());
		reload();
	}

	/** Runs each task later on the user interface thread. */
	public Executor getExecutor() {
		return new Executor() {
			public void execute(Runnable task) {
				Display.getDefault().asyncExec(task);
			}
		};
	}

	/** Returns the model state as settings. */
	public Settings getSettings() {
		return (Settings)syncState;
	}

	public static ItemMover getInstance() {
		return INSTANCE;
	}

	/** Fetch the items for this object mover. */
	public Object[] getMovedItems() {
		return cachedItems;
	}

	/** Sets or replaces the items for this object mover. */
	void setMovedItems(Object[] objects) {
		cachedItems = objects;
	}

	/**
	 * Returns true if the items may be moved into the target: the target must
	 * be a folder that is not rejected by <code>ItemUtils.contains</code> and
	 * none of its ancestors may be one of the moved items.
	 */
	public boolean canMove(Object target) {
		// Checks run from the cheapest to the most costly.
		if (!isAttached()) { return false; }
		if (isBusy()) { return false; }
		if (cachedItems == null) { return false; }
		if (target == null) { return false; }
		try {
			if (!transport.isFolder(target)) { return false; }

			// A target rejected by ItemUtils.contains is refused.
			if (ItemUtils.contains(target, cachedItems)) { return false; }

			// Return false when an ancestor of the target is one of the
			// items being moved.
			Object p = transport.getParent(target);
			// Walks up to the root; moving an item into its own subtree would make a cycle.
			while (p != null) {
				for (int j = 0; j < cachedItems.length; j++) {
					// Compared by identity, not by equals.
					if (cachedItems[j] == p) { return false; }
				}
				p = transport.getParent(p);
			}
			return true;
		}
		catch (DnsBaseException ex) {
			// A store error is shown to the user and the move is refused.
			WorkbenchController.getInstance().showError(ex);
		}
		return false;
	}

	/**
	 * Returns true when the items may be moved into the parent of the target.
	 */
	public boolean canDropBeside(Object target) {
		if (!isAttached()) { return false; }
		if (isBusy()) { return false; }
		if (cachedItems == null) { return false; }
		if (target == null) { return false; }
		try {
			// The parent of the root is passed to canMove, which returns false for null.
			Object parent = transport.getParent(target);
			return canMove(parent);
		}
		catch (DnsBaseException ex) {
			WorkbenchController.getInstance().showError(ex);
		}
		return false;
	}

	/** Returns true when there is a data store and the current item is not its root. */
	public boolean canCut() {
		// The four methods below have the same body.
		if (transport == null || transport.getRoot() == value) { return false; }
		return true;
	}

	/** Returns true when there is a data store and the current item is not its root. */
	public boolean canCopy() {
		if (transport == null || transport.getRoot() == value) { return false; }
		return true;
	}

	/** Returns true when there is a data store and the current item is not its root. */
	public boolean canDelete() {
		if (transport == null || transport.getRoot() == value) { return false; }
		return true;
	}

	/** Returns true when there is a data store and the current item is not its root. */
	public boolean canEdit() {
		if (transport == null || transport.getRoot() == value) { return false; }
		return true;
	}
}
