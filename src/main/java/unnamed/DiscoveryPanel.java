/*
 * An SWT composite in a two-column grid with a read-only combo of discovered peers, name and port
 * fields, and a section for manually added peers with Add, Remove and Edit buttons. The peers list
 * has no initializer and must be set before refresh, addPeer or removePeer use it. Each button
 * gets a listener object built with this panel. Remove and Edit act on the list viewer's first
 * selected peer. Adding, removing and editing change the peers list in place and then hand it to
 * the viewer again. refresh fills the combo and its selection from the workbench sync session, and
 * the two fields from settings.
 */
package unnamed;

import java.net.SocketException;
import java.util.List;

import com.fensalix.bfolders.base.PeerInfo;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DiscoveryPanel extends Composite {
	/**
	 * Package-visible and never assigned in this class: the caller supplies the list that add and
	 * remove change in place.
	 */
	List peers;

	private Label placeholderLabel = null;

	private Label discoveryLabel;

	private Combo peerComboControl = null;

	private Label nameLabel = null;

	Text nameText = null;

	private Label portLabel = null;

	Text portText = null;

	private Composite manualPanel = null;

	private org.eclipse.swt.widgets.List peerList = null;

	private Button addButton = null;

	private Button removeButton = null;

	private Label peersLabel = null;

	ComboViewer peerCombo = null;

	private ListViewer peerListViewer = null;

	private Button editButton = null;

	private CLabel infoLabel = null;

	public DiscoveryPanel(Composite parent, int style) {
		super(parent, style);
		createControls();
	}

	private void createControls() {
		GridData gridData8 = new GridData();
		gridData8.grabExcessHorizontalSpace = true;
		gridData8.horizontalAlignment = GridData.FILL;
		GridData gridData7 = new GridData();
		gridData7.grabExcessHorizontalSpace = true;
		gridData7.horizontalAlignment = GridData.FILL;
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;

		// GridLayout fills cells row by row in creation order. The label and combo form row one,
		// name makes row two, port row three, and the manual panel spans both columns below.
		discoveryLabel = new Label(this, SWT.NONE);
		discoveryLabel.setText("Discovery Interface:");
		this.setLayout(gridLayout);
		createPeerCombo();

		// Sets an initial size only. A layout of the parent can still resize the panel.
		this.setSize(new Point(376, 260));
		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText("Name:");

		nameText = new Text(this, SWT.BORDER);
		nameText.setLayoutData(gridData8);

		portLabel = new Label(this, SWT.NONE);
		portLabel.setText("Port:");
		portText = new Text(this, SWT.BORDER);
		portText.setLayoutData(gridData7);

		createManualSection();
	}

	private void createPeerCombo() {
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		// READ_ONLY lets the user pick only entries the viewer supplies, not type a peer.
		peerComboControl = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		peerComboControl.setText("");
		peerComboControl.setLayoutData(gridData);
		peerCombo = new ComboViewer(peerComboControl);
	}

	private void createManualSection() {
		GridData gridData11 = new GridData();
		gridData11.horizontalSpan = 2;
		GridData gridData5 = new GridData();
		gridData5.horizontalAlignment = GridData.FILL;
		GridData gridData4 = new GridData();
		gridData4.horizontalAlignment = GridData.FILL;
		GridData gridData3 = new GridData();
		gridData3.horizontalAlignment = GridData.FILL;
		GridData gridData2 = new GridData();
		gridData2.horizontalSpan = 2;
		GridData gridData1 = new GridData();
		// The list sits in column one spanning three rows and takes spare width, so the three
		// buttons stack in column two beside it.
		gridData1.verticalSpan = 3;
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.verticalAlignment = GridData.FILL;
		gridData1.grabExcessHorizontalSpace = true;
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 2;
		gridLayout1.marginHeight = 0;
		// Zero margins keep the inner controls aligned with the outer grid's columns.
		gridLayout1.marginWidth = 0;
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		manualPanel = new Composite(this, SWT.NONE);
		manualPanel.setLayoutData(gridData);
		manualPanel.setLayout(gridLayout1);
		
		infoLabel = new CLabel(manualPanel, SWT.NONE);
		infoLabel.setText("If a peer is not automatically discovered you can manually add it.");
		// The image is loaded once from the classpath and shared.
		infoLabel.setImage(FontFactory.getImage(this.getClass(), "/com/fensalix/bfolders/eclipse/dialog/Info Bubble 16 h p.png"));
		infoLabel.setLayoutData(gridData11);

		peersLabel = new Label(manualPanel, SWT.NONE);
		peersLabel.setText("Manually added peers:");
		peersLabel.setLayoutData(gridData2);
		peerList = new org.eclipse.swt.widgets.List(manualPanel, SWT.BORDER);
		peerList.setLayoutData(gridData1);
		peerListViewer = new ListViewer(peerList);

		addButton = new Button(manualPanel, SWT.NONE);
		addButton.setText("Add");
		addButton.setLayoutData(gridData5);
		addButton.addSelectionListener(new AddPeerListener(this));

		removeButton = new Button(manualPanel, SWT.NONE);
		removeButton.setText("Remove");
		removeButton.setLayoutData(gridData4);
		removeButton.addSelectionListener(new RemovePeerListener(this));
		
		editButton = new Button(manualPanel, SWT.NONE);
		editButton.setText("Edit");
		editButton.setLayoutData(gridData3);	
		
		editButton.addSelectionListener(new EditPeerListener(this));
		
		// Must run after both viewers exist, since it sets their providers. Both are created above
		// this call.
		addListeners();
	}

	NetworkPeer getSelectedPeer() {
		// Uses only the first selected element. It is null when nothing is selected, which makes
		// Remove and Edit do nothing.
		IStructuredSelection ss = (IStructuredSelection) peerListViewer.getSelection();
		return (NetworkPeer) ss.getFirstElement();
	}

	final void addPeer() {
		PeerDialog dialog = new PeerDialog(getShell());
		// The dialog's peer is appended only when the dialog closes with OK.
		if (dialog.open() == Dialog.OK) {
			peers.add(dialog.getPeer());
			refreshPeerList();
		}
	}

	final void removePeer() {
		NetworkPeer peer = getSelectedPeer();
		if (peer!=null) {
			peers.remove(peer);
			refreshPeerList();
		}
	}
	
	final void editPeer() {
		NetworkPeer peer = getSelectedPeer();
		if (peer!=null) {
			PeerDialog dialog = new PeerDialog(getShell());
			// The dialog gets the same object that is in the list, and the list is redrawn only on
			// OK.
			dialog.setPeer(peer);
			if (dialog.open() == Dialog.OK) {
				refreshPeerList();
			}
		}
	}

	private void addListeners() {
		peerCombo.setContentProvider(new ElementProvider(this));
		peerCombo.setLabelProvider(new HostLabelProvider(this));
		peerListViewer.setLabelProvider(new PeerNameLabelProvider(this));
		peerListViewer.setContentProvider(ArrayContentProvider.getInstance());
	}

	void refresh() {
		DesktopSyncSession controller = WorkbenchController.getInstance().getSyncSession();
		// The sync session itself is the combo input, and the ElementProvider set in addListeners
		// turns it into elements.
		peerCombo.setInput(controller);
		PeerInfo peer = null;
		try {
			peer = controller.getSelectedPeerInfo();
		}
		catch (SocketException e) {
			// After the error is shown, peer is still null, so the combo selection is cleared
			// rather than left as it was.
			WorkbenchController.getInstance().showError(e);
		}
		IStructuredSelection sel;
		if (peer!=null) {
			sel = new StructuredSelection(peer);
		}
		else {
			sel = new StructuredSelection();
		}
		peerCombo.setSelection(sel);
		
		Settings settings = ItemMover.getInstance().getSettings();
		// The numeric port is shown as decimal text.
		portText.setText(String.valueOf(settings.getPort()));
		nameText.setText(settings.getName());
		
		refreshPeerList();
	}

	private void refreshPeerList() {
		// Setting the same list as input again makes the viewer re-read it, so changes made in
		// place become visible.
		peerListViewer.setInput(peers);
	}
}
