/*
 * Application-modal progress window that does not block on open. It starts at 300 by 100 pixels,
 * centred over its parent shell, and shows one ProgressPanel in a FillLayout.
 */
package unnamed;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

public class ProgressWindow extends Window
{
    public ProgressWindow( Shell shell)
    {
        super( shell );
        setShellStyle( SWT.APPLICATION_MODAL | getDefaultOrientation());
        setBlockOnOpen( false );
    }
    
    @Override
    protected Point getInitialSize()
    {
        return new Point( 300, 100 );
    }

    @Override
    protected Layout getLayout()
    {
        return new FillLayout();
    }

    /**
     * Centres the window on the parent shell. Example: a parent at (100,200) of size 800x600 has
     * centre (500,500), so a 300x100 window is placed at (350,450).
     */
    @Override
    protected Point getInitialLocation(Point initialSize)
    {
        Shell shell = getParentShell();
        Point location = shell.getLocation();
        Point size = shell.getSize();
        
        int x = location.x + size.x/2 ;
        int y = location.y + size.y/2 ;
        return new Point( x-initialSize.x/2, y-initialSize.y/2 );
    }

    @Override
    protected Control createContents( Composite parent )
    {
        ProgressPanel panel = new ProgressPanel( parent, SWT.NONE);
        // The panel is attached to this window so it can refer back to it.
        panel.attach( this );
        return panel;
    }
    
    
}
