/*
 * Runnable that closes its Location when run; an IOException from close is ignored, while other
 * exceptions still propagate.
 */
package unnamed;

import java.io.IOException;

class CloseTask implements Runnable {

	final TaskOwner owner;
	
	private final Location closeable;
	
	CloseTask(TaskOwner owner, Location closeable) {
		this.owner = owner;
		this.closeable = closeable;
	}

	@Override
	public void run() {		
		try {
			this.closeable.close();
		}
		catch (IOException e) { }
	}

}
