package unnamed;

import com.fensalix.bfolders.base.LifecycleListener;

/**
 * Refreshes the owning AppActionBarAdvisor on both attach and detach; on attach it also queues a
 * ActionRefreshTask on the session executor instead of running it on this thread.
 */
class ActionRefreshLifecycleListener implements LifecycleListener
{
   final AppActionBarAdvisor owner;

   ActionRefreshLifecycleListener(AppActionBarAdvisor owner)
   {
      this.owner = owner;
   }

   public void onDetached()
   {
      this.owner.refresh();
   }

   public void onAttached()
   {
      this.owner.refresh();
      // The first refresh runs on this thread. The queued task refreshes once more when the
      // session executor runs it.
      ItemMover
         .getInstance()
         .getExecutor()
         .execute(new ActionRefreshTask(this));
   }
}
