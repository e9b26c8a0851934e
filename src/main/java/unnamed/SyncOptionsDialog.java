package unnamed;

import java.util.ArrayList;

import com.fensalix.bfolders.base.PeerInfo;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that collects the sync options and starts a synchronization
 */
public class SyncOptionsDialog extends Dialog {
	
	/**
	 * Created in createDialogArea; okPressed reads its fields, so it is null until the dialog area
	 * has been built.
	 */
	DiscoveryPanel panel;
		
	public SyncOptionsDialog(Shell shell) {
		super(shell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("Sync Options");
		
		Composite container = (Composite)super.createDialogArea(parent);

		panel = new DiscoveryPanel(container, SWT.NONE);
		
		// The panel's peer list must be filled before refresh so the combo shows the known peers.
		// The panel edits its peers in place, so it is handed copies: Cancel leaves the settings'
		// peers as they were.
		panel.peers = new ArrayList();
		for (Object peer : ItemMover.getInstance().getSettings().getItems()) {
			panel.peers.add(((NetworkPeer) peer).clone());
		}
		panel.refresh();
		
		return container;
	}
	
	@Override
	protected void okPressed() {

		// Each check below returns without calling super.okPressed, so the dialog stays open for
		// correction.
		String deviceName = panel.nameText.getText();
		if( deviceName.length() == 0 ) {
			MessageDialog.openError(panel.getShell(), "Error", "Name field is empty");
			return;
		}

		int port = DesktopSyncSession.parsePort(panel.getShell(), panel.portText.getText());
		// parsePort signals an invalid port with -1.
		if( port == -1 ) return;
		
		IStructuredSelection ssel = (IStructuredSelection)panel.peerCombo.getSelection();
		PeerInfo peerInfo = (PeerInfo)ssel.getFirstElement();

		// With no interface selected the interface name is passed as null.
		String interfaceName = peerInfo == null ? null : peerInfo.name;
		
		// Apply the chosen options
		WorkbenchController.getInstance().getSyncSession().applySettings(panel.peers, interfaceName, port, deviceName);

	    super.okPressed();
	}	
		
}
