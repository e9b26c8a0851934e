/*
 * Runnable that runs one timed lookup on a Location for a query and adds every returned entry to a
 * shared Set; entries already present are not added again.
 */
package unnamed;

import java.util.Arrays;
import java.util.Set;

class CollectAllTask implements Runnable {

	final TaskOwner owner;
	
	private final Set results;
	
	private final Location source;
	private final String query;
	private final long timeout;
	
	CollectAllTask(TaskOwner owner, Set results, Location source, String query, long timeout) {
		this.owner = owner;
		this.results = results;
		this.source = source;
		this.query = query;
		this.timeout = timeout;
	}

	@Override
	public void run() {
		this.results.addAll(Arrays.asList(this.source.lookup(this.query, this.timeout)));
	}

}
