/*
 * Dialog for creating or editing a NetworkPeer's name, host and port. createDialogArea fills the
 * ConnectionSettingsPanel from any peer already set, so setPeer must be called before the dialog
 * opens to edit an existing peer. okPressed validates the fields and then either builds a new peer
 * or updates the set one, before closing; getPeer returns the result.
 */
package unnamed;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PeerDialog extends Dialog
{

    ConnectionSettingsPanel form;
    NetworkPeer peer;

    public NetworkPeer getPeer()
    {
        return peer;
    }

    public void setPeer( NetworkPeer peer )
    {
        this.peer = peer;
    }

    protected PeerDialog( Shell parentShell )
    {
        super( parentShell );
    }

    protected Control createDialogArea( Composite parent )
    {
        getShell().setText( "Peer Details" );

        Composite comp = (Composite)super.createDialogArea( parent );

        form = new ConnectionSettingsPanel( comp, 0 );

        if ( peer != null )
        {
            form.nameText.setText( peer.label );
            form.portText.setText( String.valueOf( peer.port ) );
            form.addressText.setText( peer.hostName );
        }

        return comp;
    }

    protected void okPressed()
    {
        int port = DesktopSyncSession.parsePort( getShell(), form.portText.getText() );
        // parsePort signals an invalid port with -1; returning here skips super.okPressed, so the
        // dialog stays open for correction.
        if ( port == -1 )
        {
            return;
        }

        String name = form.nameText.getText();
        // Checks run in order port, name, host, and the first failure stops the rest, so only one
        // error shows at a time.
        if ( name.length() == 0 )
        {
            MessageDialog.openError( getShell(), "Error", "The Name field is empty" );
            return;
        }

        String host = form.addressText.getText();
        if ( host.length() == 0 )
        {
            MessageDialog.openError( getShell(), "Error", "The Host field is empty" );
            return;
        }

        // Editing changes the caller's peer object in place, so its fields change even before the
        // caller reads getPeer.
        if ( peer == null )
        {
            peer = NetworkPeer.ofHostPort(name, host, port);
        }
        else
        {
            peer.label = name;
            peer.hostName = host;
            peer.port = port;
        }

        super.okPressed();
    }
}
