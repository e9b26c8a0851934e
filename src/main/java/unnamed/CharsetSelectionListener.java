/*
 * Viewer selection listener that stores the first selected element, cast to Charset, in the owning
 * CharsetDialog's selectedCharset field.
 */
package unnamed;

import java.nio.charset.Charset;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class CharsetSelectionListener
      implements ISelectionChangedListener
{
   final CharsetDialog owner;

   CharsetSelectionListener(CharsetDialog owner)
   {
      this.owner = owner;
   }

   public void selectionChanged(SelectionChangedEvent event)
   {
      IStructuredSelection selection = (IStructuredSelection) event.getSelection();
      // An empty selection gives null from getFirstElement, which clears the stored charset.
      this.owner.selectedCharset = (Charset) selection
            .getFirstElement();
   }
}
