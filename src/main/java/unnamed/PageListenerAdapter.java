/*
 * Page listener that attaches a new PagePartListener to each workbench page as it opens; close and
 * activation events are ignored.
 */
package unnamed;

import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IWorkbenchPage;

class PageListenerAdapter implements IPageListener
{
   final AppActionBarAdvisor owner;

   PageListenerAdapter(AppActionBarAdvisor owner)
   {
      this.owner = owner;
   }

   public void pageOpened(final IWorkbenchPage page)
   {
      page.addPartListener(new PagePartListener(this));
   }

   public void pageClosed(IWorkbenchPage iWorkbenchPage)
   {
   }

   public void pageActivated(IWorkbenchPage iWorkbenchPage)
   {
   }

}
