/*
 * Data listener that refreshes the owning action bar advisor on any general data change and
 * ignores index, object, list and item notifications.
 */
package unnamed;

import com.fensalix.bfolders.base.DataListener;

class ActionRefreshDataListener implements DataListener
{
   final AppActionBarAdvisor owner;

   ActionRefreshDataListener(AppActionBarAdvisor owner)
   {
      this.owner = owner;

   }

   public void onChanged()
   {
      this.owner.refresh();
   }

   public void onIndexChanged()
   {
   }

   public void onObjectChanged(Object o)
   {
   }

   public void onListChanged()
   {
   }

   public void onItemsChanged(Object[] objects)
   {
   }
}
