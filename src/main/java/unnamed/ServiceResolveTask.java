/*
 * Runnable that, when run, passes its one BaseEvent to the ItemHandler's itemAdded method, holding
 * the Context it was made for.
 */
package unnamed;

class ServiceResolveTask implements Runnable {
  final Context context;
  private final ItemHandler handler;
  private final BaseEvent event;

  ServiceResolveTask(Context context, ItemHandler handler, BaseEvent event) {
    this.context = context;
    this.handler = handler;
    this.event = event;
  }
  
  public void run() {
    handler.itemAdded(event);
  }
}
