/*
 * Shows a fixed-size announcement window with a heading, a message, two help links and an OK
 * button. open builds the shell, centres it over the parent, then runs the event loop until the
 * shell is disposed, and returns result. Link and button selections go to separate listener
 * classes that each receive this dialog.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class UpgradeDialog extends Dialog {

    /**
     * Not assigned in this class; open returns whatever it holds once the shell closes, so null
     * unless something else sets it.
     */
    protected Object result;
    protected Shell shell;

    public UpgradeDialog( Shell parent, int style ) {
        super( parent, style );
        // createShell sets the shell title itself and never reads this text.
        setText( "SWT Dialog" );
    }

    public Object open() {
        createShell();
        shell.layout();
        Rectangle parentBounds = getParent().getBounds();
        Rectangle shellBounds = shell.getBounds();
        // Centres on the parent, for example parent x 100 and width 1000 with a 400-wide shell
        // gives x = 100 + (1000 - 400) / 2 = 400.
        int x = parentBounds.x + ( parentBounds.width - shellBounds.width ) / 2;
        int y = parentBounds.y + ( parentBounds.height - shellBounds.height ) / 2;
        shell.setLocation( x, y );
        shell.open();
        Display display = getParent().getDisplay();
        // open blocks here, dispatching events and sleeping when idle, until a listener or closing
        // the window disposes the shell.
        while ( !shell.isDisposed() ) {
            if ( !display.readAndDispatch() ) {
                display.sleep();
            }
        }
        return result;
    }

    private void createShell() {
        shell = new Shell( getParent(), SWT.DIALOG_TRIM );

        // Fixed 400 by 193 pixels, so the wrapped message is laid out within this width instead of
        // the window resizing to fit.
        shell.setSize( 400, 193 );
        shell.setText( "B-Folders 3" );
        shell.setLayout( new GridLayout( 1, false ) );

        Label lblNewLabel = new Label( shell, SWT.NONE );
        lblNewLabel.setFont( FontFactory.create( "Segoe UI", 14, SWT.BOLD ) );

        lblNewLabel.setLayoutData( new GridData( SWT.CENTER, SWT.CENTER, true, false, 1, 1 ) );
        lblNewLabel.setText( "B-Folders 3 is available now!" );
        
        // An empty label that serves as a spacer row between heading and message.
        Label lblNewLabel_2 = new Label( shell, SWT.NONE );
        
        Label lblNewLabel_1 = new Label( shell, SWT.WRAP );
        
        // SWT.WRAP together with a filled, horizontally grabbing cell makes the long message wrap
        // at the shell width.
        lblNewLabel_1.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false, 1, 1 ) );
        lblNewLabel_1.setText( "B-Folders 3 Desktop Edition is a FREE upgrade for those who purchased B-Folders 2 - our THANK YOU for believing in us." );
        
        Link link = new Link( shell, SWT.NONE );
        link.addSelectionListener( new NewHelpListener(this) );
        link.setText( "<a>What's new?</a>" );
        
        Link link_1 = new Link( shell, SWT.NONE );
        link_1.addSelectionListener( new MigrateHelpListener(this) );
        link_1.setText( "<a>How to upgrade?</a>" );
        
        Button btnNewButton = new Button( shell, SWT.NONE );
        btnNewButton.addSelectionListener( new UpgradeCloseListener(this) );
        GridData gd_btnNewButton = new GridData( SWT.CENTER, SWT.CENTER, false, false, 1, 1 );
        gd_btnNewButton.widthHint = 70;
        btnNewButton.setLayoutData( gd_btnNewButton );
        btnNewButton.setText( "OK" );

    }

}
