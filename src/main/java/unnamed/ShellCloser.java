/*
 * Runnable that closes and then disposes the shell it was given.
 */
package unnamed;

import org.eclipse.swt.widgets.Shell;

class ShellCloser implements Runnable
{
   private final Shell shell;

   ShellCloser(final Shell shell)
   {
      this.shell = shell;
   }

   public void run()
   {
      this.shell.close();
      this.shell.dispose();
   }
}
