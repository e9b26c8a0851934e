/*
 * Runnable that runs one timed lookup by name and value, with the overwrite flag passed through,
 * and adds the single result to a shared Set. A result equal to one already in the set leaves the
 * set unchanged.
 */
package unnamed;

import java.util.Set;

class CollectOneTask implements Runnable {

	final TaskOwner owner;
	
	private final Set results;
	
	private final Location source;
	private final String name;
	private final String value;
	private final boolean overwrite;
	private final long timeout;
	
	CollectOneTask(TaskOwner owner, Set results, Location source, String name, String value, boolean overwrite, long timeout) {
		this.owner = owner;
		this.results = results; 
		this.source = source;
		this.name = name;
		this.value = value;
		this.overwrite = overwrite;
		this.timeout = timeout;
	}

	@Override
	public void run() {
		this.results.add(this.source.lookup(this.name, this.value, this.overwrite, this.timeout));
	}

}
