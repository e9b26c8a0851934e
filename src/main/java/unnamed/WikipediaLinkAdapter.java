/*
 * Selection listener that, when its widget is selected, opens the Wikipedia article on charsets
 * through Program.launch.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class WikipediaLinkAdapter
      extends SelectionAdapter
{
   final CharsetDialog owner;

   WikipediaLinkAdapter(CharsetDialog owner)
   {
      this.owner = owner;
   }

   public void widgetSelected(SelectionEvent e)
   {
      Program.launch("http://en.wikipedia.org/wiki/Charset");
   }
}
