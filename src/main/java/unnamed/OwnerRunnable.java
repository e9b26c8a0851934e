package unnamed;

/**
 * Asks the owner to request the named service's info when run.
 */
class OwnerRunnable implements Runnable {
   final Controller owner;
   private final String name;

   OwnerRunnable(Controller owner, String name) {
      this.owner = owner;
      this.name = name;
   }

   public void run() {
      this.owner.requestServiceInfo(this.name);
   }
}
