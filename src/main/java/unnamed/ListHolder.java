/*
 * Groups three lists, each starting empty, for code in this package to fill.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class ListHolder {

	List fromRemote = new ArrayList();

	List toRemote = new ArrayList();

	List merged = new ArrayList();
}
