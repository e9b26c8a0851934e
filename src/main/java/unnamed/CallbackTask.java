/*
 * Runnable that, when run, hands its stored payload to the handler's complete method, keeping the
 * owner for whoever scheduled it.
 */
package unnamed;

class CallbackTask implements Runnable {

	final TaskOwner owner;
	
	private final TaskHandler handler;
	
	private final TaskPayload payload;
	
	CallbackTask(TaskOwner owner, TaskHandler handler, TaskPayload payload) {
		this.owner = owner;
		this.handler = handler;
		this.payload = payload;
	}

	@Override
	public void run() {
		this.handler.complete(this.payload);
	}

}
