/*
 * Key listener that calls submit on the owning InputForm when Enter is pressed.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyAdapter
      extends KeyAdapter
{
   final InputForm owner;

   EnterKeyAdapter(final InputForm owner)
   {
      this.owner = owner;
   }

   public void keyPressed(final KeyEvent e)
   {
      // Either a carriage return or a line feed triggers submit; all other keys are ignored.
      if (e.character == SWT.CR || e.character == SWT.LF)
         this.owner.submit();
   }
}
