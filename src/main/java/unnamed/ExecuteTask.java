/*
 * Runnable that runs one timed execute call on a Location with a name, value and overwrite flag.
 * It collects no result, unlike the collect tasks.
 */
package unnamed;

class ExecuteTask implements Runnable {

	final TaskOwner owner;
	
	private final Location source;
	private final String name;
	private final String value;
	private final boolean overwrite;
	private final long timeout;
	
	ExecuteTask(TaskOwner owner, Location source, String name, String value, boolean overwrite, long timeout) {
		this.owner = owner;
		this.source = source;
		this.name = name;
		this.value = value;
		this.overwrite = overwrite;
		this.timeout = timeout;
	}

	public void run() {
		this.source.execute(this.name, this.value, this.overwrite, this.timeout);		
	}

}
