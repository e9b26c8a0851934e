/*
 * Runnable that passes its stored payload to the handler's handle method when run.
 */
package unnamed;

class ForwardTask implements Runnable {
	
	final TaskOwner owner;
	
	private final TaskHandler handler;
	
	private final TaskPayload payload;
	
	ForwardTask(TaskOwner owner, TaskHandler handler, TaskPayload payload) {
		this.owner = owner;
		this.handler = handler;
		this.payload = payload;
	}
	
	public void run() {
		this.handler.handle(this.payload);
	}
	
}
