/*
 * A thread with a given name whose run hands control to the owner Context's runLoop.
 */
package unnamed;

class OwnerThread extends Thread {
  final Context owner;
  
  OwnerThread(Context owner, String name) {
    super(name);
    this.owner = owner;
  }
  
  public void run() {
    owner.runLoop();
  }
}
