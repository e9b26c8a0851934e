/*
 * Runnable that, when run, passes its one BaseEvent to the ItemObserver's itemChanged method,
 * holding the Context it was made for.
 */
package unnamed;

class ItemTask2 implements Runnable {
  final Context context;
  private final ItemObserver observer;
  private final BaseEvent event;

  ItemTask2(Context context, ItemObserver observer, BaseEvent event) {
    this.context = context;
    this.observer = observer;
    this.event = event;
  }

  public void run() {
    observer.itemChanged(event);
  }
}
