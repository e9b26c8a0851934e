/*
 * Wraps a bordered, masked SWT text box in a fill-layout composite and exposes its text as the
 * password. The box gets a key listener built on this field. submit sends one EventObject, with
 * this field as its source, to each registered listener in the order they were added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A masked password entry; pressing Enter in it notifies the listeners.
 */
public class PasswordField
      extends Composite
      implements InputForm
{
   private final Text text;

   /**
    * Holds SimpleListener instances. Duplicates are kept, so a listener added twice is called
    * twice per submit.
    */
   private final List listeners = new ArrayList();

   public PasswordField(final Composite parent)
   {
      super(parent, SWT.NONE);
      setLayout(new FillLayout());
      this.text = new Text(this, SWT.BORDER | SWT.PASSWORD);
      this.text.addKeyListener(new EnterKeyAdapter(this));
   }

   public void addListener(final SimpleListener listener)
   {
      this.listeners.add(listener);
   }

   public String getPassword()
   {
      return this.text.getText();
   }

   public void setPassword(final String password)
   {
      this.text.setText(password);
   }

   /**
    * Focus is passed to the inner text box rather than the composite, so typing goes straight into
    * the password.
    */
   public boolean setFocus()
   {
      return this.text.setFocus();
   }

   public void submit()
   {
      final EventObject event = new EventObject(this);
      for (final Iterator iter = this.listeners.iterator(); iter.hasNext();)
      {
         ((SimpleListener)iter.next()).handle(event);
      }
   }
}
