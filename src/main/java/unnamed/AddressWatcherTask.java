package unnamed;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * Periodically polls the local inet addresses. Hands a task for each new address to the
 * handler and asks it to remove the task of each address that went away.
 */
class AddressWatcherTask extends TimerTask {
	private static final long ADDRESS_REFRESH_INTERVAL = 10 * 1000L;
	private static Logger logger = Logger.getLogger(AddressWatcherTask.class.getName());

	private final TaskHandler listener;
	private final AddressFilter resolver;

	/**
	 * Reassigned on every run to the set just polled, so the set created in the constructor is
	 * only used until the first run.
	 */
	private Set knownAddresses;

	public AddressWatcherTask(TaskHandler listener, AddressFilter resolver) {
		this.listener = listener;
		this.resolver = resolver;
		this.knownAddresses = Collections.synchronizedSet(new HashSet());
	}

	public void scheduleOn(Timer timer) {
		timer.schedule(this, 0, ADDRESS_REFRESH_INTERVAL);
	}

	public void run() {
		try {
			InetAddress[] addresses = resolver.getLocalAddresses();
			// A fresh set is built each run so addresses that vanished can be found by comparing
			// with the previous poll.
			Set currentAddresses = new HashSet(addresses.length);
			for (InetAddress address : addresses) {
				currentAddresses.add(address);
				if (!knownAddresses.contains(address)) {
					// start tasks on new interfaces
					AddressTask task = new AddressTask(listener, address);
					listener.addTask(task);
				}
			}
			for (Object addressObj : knownAddresses) {
				InetAddress address = (InetAddress) addressObj;
				if (!currentAddresses.contains(address)) {
					// stop tasks on gone interfaces
					AddressTask task = new AddressTask(listener, address);
					listener.removeTask(task);
				}
			}
			knownAddresses = currentAddresses;
		} catch (Exception e) {
			logger.warning("Unexpected unhandled exception: " + e);
		}
	}

}
