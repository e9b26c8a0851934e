/*
 * Runnable that, when run, passes its one BaseEvent to the ItemObserver's itemAdded method,
 * holding the Context it was made for.
 */
package unnamed;

class ItemTask3 implements Runnable {
  final Context context;
  private final ItemObserver observer;
  private final BaseEvent event;

  ItemTask3(Context context, ItemObserver observer, BaseEvent event) {
    this.context = context;
    this.observer = observer;
    this.event = event;
  }
  
  public void run() {
    observer.itemAdded(event);
  }
}
