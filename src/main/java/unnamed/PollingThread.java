/*
 * Background loop that runs owner.sync whenever a sync is requested, checking every three seconds
 * until owner.stopped is set.
 */
package unnamed;

class PollingThread extends Thread {


	
	final SyncController owner;

	PollingThread(SyncController owner) {
		super();
		this.owner = owner;
	}

	public void run() {
		while(!owner.stopped) {
			if(owner.syncRequested)
				owner.sync();
			try {
				sleep(3000);
			}
			catch(InterruptedException e) { }
		}
	}

}
