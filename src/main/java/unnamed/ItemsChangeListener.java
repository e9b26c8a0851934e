package unnamed;

import java.util.Collection;

/**
 * Receives the location whose children changed and the items affected.
 */
public interface ItemsChangeListener {

	/** Items of the data model changed */
	public void onItemsChanged(Location objectWithChangingChildren, Collection items);
}
