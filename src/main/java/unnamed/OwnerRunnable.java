package unnamed;

/**
 * Shows the given text as the owner's status when run.
 */
class OwnerRunnable implements Runnable {
   final Controller owner;
   private final String name;

   OwnerRunnable(Controller owner, String connectCount) {
      this.owner = owner;
      this.name = connectCount;
   }

   public void run() {
      this.owner.showStatus(this.name);
   }
}
