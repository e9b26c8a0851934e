/*
 * Runnable that, when run, passes its one BaseEvent to the ItemHandler's itemRemoved method,
 * holding the Context it was made for.
 */
package unnamed;

class ItemTask4 implements Runnable {
  final Context context;
  private final ItemHandler handler;
  private final BaseEvent event;
  
  ItemTask4(Context context, ItemHandler handler, BaseEvent event) {
    this.context = context;
    this.handler = handler;
    this.event = event;
  }
  
  public void run() {
    handler.itemRemoved(event);
  }
}
