/*
 * Shows the sync status and the discovered peers in a workbench view, and lets the user pick a
 * peer or start a sync. createPartControl builds the widgets and ends with registerListeners,
 * which hooks the view to ItemMover, the discovery controller and the sync server and then starts
 * the session. dispose removes the same listeners and stops the session. Session events either
 * rerun updateStatus or move the table selection; discoveryListener and stateListener post their
 * work through runOnUi. The updatingSelection flag marks selection changes made by code, so the
 * table's own listeners don't send them back to the session.
 */
package com.fensalix.bfolders.eclipse.view;

import com.fensalix.bfolders.base.PeerListListener;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.part.ViewPart;

import unnamed.AppActionBarAdvisor;
import unnamed.Controller;
import unnamed.DataListener;
import unnamed.DesktopSyncSession;
import unnamed.DiscoveryParams;
import unnamed.FontFactory;
import unnamed.ItemMover;
import unnamed.MultiListener;
import unnamed.NetworkPeer;
import unnamed.SyncOptionsDialog;
import unnamed.SyncServer;
import unnamed.ValueEvent;
import unnamed.WorkbenchController;

public class SyncView extends ViewPart {

    public static final String viewId = "com.fensalix.bfolders.eclipse.SyncView";
    
    /**
     * Registered with both the discovery controller and the sync server. updateStatus changes SWT
     * widgets, which SWT permits only on the UI thread, so the event is posted through runOnUi
     * instead of being handled in place.
     */
    DataListener discoveryListener = new DataListener()
	{
	    public void onEvent( EventObject valueEvent ) 
	    {
		WorkbenchController.getInstance().runOnUi(new Runnable()
		{
		    public void run()
		    {
			refresh();
		    }
		});
	    }
	};

    /**
     * Listener for ItemMover session state. When the peer chosen in ItemMover changes, the table
     * selection is brought into line with it.
     */
    PeerListListener sessionListener = new PeerListListener()
	{
	    // updatingSelection is raised first so the selectionChanged listener ignores this change
	    // and doesn't call selectPeer with the peer ItemMover already holds. The finally block
	    // clears the flag even if setSelection throws. A null request yields an empty selection,
	    // which clears the table.
	    public void onRequestChanged() {
		updatingSelection = true;
		try {
		    NetworkPeer peer = ItemMover.getInstance().getRequest();
		    StructuredSelection selection = null;
		    if( peer == null )
		    {
			selection = new StructuredSelection();
		    }
		    else
		    {
			selection = new StructuredSelection(peer);
		    }
		    peerViewer.setSelection(selection);
		}
		finally
		{
		    updatingSelection = false;
		}
	    }
		
	    // A reload and a refresh both rebuild the status labels and the peer table through
	    // updateStatus, called directly without runOnUi.
	    public void onReloaded() {
		updateStatus();
	    }
	    
	    public void onRefreshed() {
		updateStatus();
	    }

	};

    MultiListener stateListener = new MultiListener()
        {
            // Connect requests need no redraw here, because the view only reflects session opened
            // and closed events.
            public void onConnect( ValueEvent valueEvent ) 
            {
            }

            // Opening and closing a session both rerun updateStatus on the UI thread. There,
            // sessionActive decides whether the table or the "Sync session in progress" message is
            // shown.
            public void onSessionClosed( EventObject valueEvent ) 
            {
		WorkbenchController.getInstance().runOnUi(new Runnable()
		{
		    public void run()
		    {
			updateStatus();
		    }
		});
            }

            public void onSessionOpened( EventObject valueEvent ) 
            {
		WorkbenchController.getInstance().runOnUi(new Runnable()
		{
		    public void run()
		    {
			updateStatus();
		    }
		});
            }
        };

    /**
     * Discovery events land here and redo the full updateStatus pass.
     */
    protected void refresh()
    {
	updateStatus();
    }

    /**
     * This is a callback that will allow us to create the viewer and
     * initialize it.
     */
    public void createPartControl(Composite parent) {
	GridData gridData = new GridData();
	GridLayout gridLayout1 = new GridLayout();
	gridLayout1.numColumns = 1;
	rootComposite = new Composite(parent, SWT.NONE);
	rootComposite.setLayout(gridLayout1);
	// The root grid has one column, so children stack top to bottom in creation order: status
	// panel, links, the Peers label, the peer table, then the info panel.
	createStatusPanel();
        createLinks();
	GridData gridData3 = new GridData();
	gridData3.verticalAlignment = GridData.END;
	peersLabel = new Label(rootComposite, SWT.NONE);
	peersLabel.setText("Peers:");
	peersLabel.setLayoutData(gridData3);
	GridData gridData4 = new GridData();
	// The table takes all spare width and height. updateStatus later casts this layout data to
	// GridData to toggle exclude, so it has to stay a GridData.
	gridData4.grabExcessHorizontalSpace = true;
	gridData4.horizontalAlignment = GridData.FILL;
	gridData4.verticalAlignment = GridData.FILL;
	gridData4.grabExcessVerticalSpace = true;
	peerTable = new Table(rootComposite, SWT.BORDER);
	peerTable.setHeaderVisible(false);
	peerTable.setLayoutData(gridData4);
	peerTable.setLinesVisible(false);

	createInfoPanel();

        // The viewer wraps the table created above. Both providers are set here, but no input is
        // given until updateStatus, so the table starts empty.
        this.peerViewer = new TableViewer(this.peerTable);
	this.peerViewer.setLabelProvider( new PeerLabelProvider(this) );
	this.peerViewer.setContentProvider( new PeerContentProvider(this) );
	peerViewer.addSelectionChangedListener(
            new ISelectionChangedListener() 
            {
                public void selectionChanged( SelectionChangedEvent event ) 
                { 
		    // Skips user-facing side effects while updateStatus or onRequestChanged is changing the
		    // selection programmatically.
		    if(!updatingSelection)
		    {
			// On an empty selection getFirstElement returns null, and that null is passed on to
			// selectPeer as is.
			NetworkPeer selectedPeer = (NetworkPeer) ((IStructuredSelection)event.getSelection()).getFirstElement();
			getSyncManager().selectPeer( selectedPeer );
		    }
                }
	    });
	peerViewer.addOpenListener(
            new IOpenListener()
	    {
                public void open( OpenEvent event )
                {
		    if(!updatingSelection)
		    {
			// startSync takes no peer. The opened row reaches the session only through the
			// selectPeer call made when that row was selected.
			getSyncManager().startSync();
		    }
                }
	    });
	
	// Runs last because the updateStatus call inside it dereferences the labels, table, viewer and
	// info panel created above.
	registerListeners();
    }

    private void registerListeners()
    {
	this.setPartName("Sync");
	
	// The first updateStatus replaces the placeholder texts of the status labels before any
	// session event arrives.
	updateStatus();
	
	// Listeners are added before start(), so any event the session raises while starting reaches
	// this view. discoveryListener goes on both the discovery controller and the sync server, and
	// dispose removes it from both.
	ItemMover.getInstance().addSyncListener( this.sessionListener );
	(WorkbenchController.getInstance()).getSyncSession().getDiscoveryController().addListener( this.discoveryListener );
	(WorkbenchController.getInstance()).getSyncSession().getSyncServer().addListener( this.stateListener );
	(WorkbenchController.getInstance()).getSyncSession().getSyncServer().addListener( this.discoveryListener );
	
	(WorkbenchController.getInstance()).getSyncSession().start();	
    }

    /**
     * Undoes registerListeners by removing each listener from the source it was added to. It then
     * stops the session, unchecks syncViewAction and lets ViewPart finish disposing.
     */
    public void dispose()
    {
	ItemMover.getInstance().removeSyncListener( this.sessionListener );
	(WorkbenchController.getInstance()).getSyncSession().getSyncServer().removeListener( discoveryListener );
	(WorkbenchController.getInstance()).getSyncSession().getSyncServer().removeListener( stateListener );
	(WorkbenchController.getInstance()).getSyncSession().getDiscoveryController().removeListener( this.discoveryListener );
	
	(WorkbenchController.getInstance()).getSyncSession().stop();

	AppActionBarAdvisor.getInstance().syncViewAction.setChecked(false);
	
	super.dispose();
    }
    
    /**
     * Looked up on every call rather than cached, so it returns whichever session
     * WorkbenchController holds at that moment.
     */
    final DesktopSyncSession getSyncManager()
    {
	return (WorkbenchController.getInstance()).getSyncSession();
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
	peerTable.setFocus();
    }

    protected void triggerSync()
    {
        // Starts a sync the same way the open listener does, but without the updatingSelection
        // check.
        this.getSyncManager().startSync();
    }

    /**
     * Refreshes the discovery and session status and the peer list.
     */
    final void updateStatus()
    {
	// Guards against calls that arrive after the view's widgets were disposed, such as runnables
	// that were already handed to runOnUi before dispose.
	if( rootComposite.isDisposed() ) return;

	DesktopSyncSession syncManager = (WorkbenchController.getInstance()).getSyncSession();
	List addresses = null;
	try
	{
	    addresses = syncManager.listPeers();
	} 
	catch( SocketException e )
	{
	    // A SocketException counts as having no addresses. That makes haveWifi false, turns both
	    // status lines off and shows "No network connection" unless a session is active.
	    addresses = new ArrayList( 0 );
	}
	
	// haveWifi only means listPeers returned at least one address. It gates discovery, accepting
	// and the table alike.
	boolean haveWifi = addresses.size() > 0;
	
	Controller discovery = syncManager.getDiscoveryController();
	boolean discoveryRunning = haveWifi && discovery.isDiscovering();
        String discoveryLabel;
	if( discoveryRunning )
	{
	    DiscoveryParams params = discovery.getParams();
	    String address = "";
	    // Params without a network interface show an empty address, while the name is still displayed.
	    if( params.networkInterface != null )
	    {
	        address = params.networkInterface.address.getHostAddress();
	    }
	    // The label has two lines: the interface's host address after "Peer discovery: ", and the
	    // params name after "Name: ".
	    discoveryLabel = "Peer discovery: " + address + "\nName: " + params.name;
	    
	    // The icons are loaded once and shared by every refresh.
	    peerIconLabel.setImage( FontFactory.getImage( this.getClass(), "Ping 24 n p.png" ) );
	}
	else
	{
	    discoveryLabel = "Peer discovery is off";
	    peerIconLabel.setImage( FontFactory.getImage( this.getClass(), "Ping 24 d p.png" ) );
	}
        this.peerStatusLabel.setText(discoveryLabel);

	SyncServer syncServer = syncManager.getSyncServer();
	// Accepting is reported only when canClose is true and an address exists. The label then lists
	// every address through joinAddresses, with the server port on a second line.
	boolean acceptRunning = syncServer.canClose() && haveWifi;
        String acceptLabel;
	if( acceptRunning )
	{
	    acceptLabel = "Accepting sessions: " + DesktopSyncSession.joinAddresses(addresses ) + "\nPort: " + syncServer.getPort();
	    acceptIconLabel.setImage( FontFactory.getImage( this.getClass(), "Accept 24 n p.png" ) );
	}
	else
	{
	    acceptLabel = "Accepting sessions is off";
	    acceptIconLabel.setImage( FontFactory.getImage( this.getClass(), "Accept 24 d p.png" ) );
	}
	acceptStatusLabel.setText( acceptLabel );

	List peers = ItemMover.getInstance().getPeers();

	boolean sessionActive = syncServer.isSessionActive();
	// Example: no session, two addresses and three peers shows the table. The same case with zero
	// peers, or with any active session, shows the info panel instead.
	boolean bShowTable = !sessionActive && haveWifi && peers.size() > 0;
	// setVisible alone would leave an empty gap. exclude also takes the hidden control out of the
	// grid so the other one gets its space. The table and the info panel always receive opposite
	// values.
	peerTable.setVisible( bShowTable );
	((GridData) peerTable.getLayoutData()).exclude = !bShowTable;

	infoComposite.setVisible( !bShowTable );
	((GridData) infoComposite.getLayoutData()).exclude = bShowTable;
        if( !bShowTable )
        {
	    // Message priority: an active session wins, then a connection with no peers yet, then no
	    // connection at all.
	    if( sessionActive )
	    {
		infoLabel.setText( "Sync session in progress" );
	    }
	    else if( haveWifi ) 
	    {
		infoLabel.setText( "If the peer you want to sync with is not automatically discovered within 20 seconds, click Sync Help for a resolution or add it manually by clicking Sync Options." );
	    }
	    else
	    {
		infoLabel.setText( "No network connection" );
	    }
        }

        if( bShowTable )
	{		
	    // Selection events fired while the rows are replaced must not reach selectPeer, so the
	    // flag is raised around setInput and cleared in finally.
	    updatingSelection = true;
	    try
	    {
                // A fresh Object counts as a new input, which forces the viewer to call
                // getElements again. PeerContentProvider ignores the input value itself.
                peerViewer.setInput(new Object());
	    }
	    finally
	    {
		updatingSelection = false;
	    }
	}
	
	// Applies the changed exclude flags and the new label texts. Without it the grid keeps its
	// previous arrangement.
	rootComposite.layout();
    }

    private Composite rootComposite = null;
    private Table peerTable = null;
    TableViewer peerViewer;
    private Label peersLabel = null;
    /**
     * True only while code is changing the table selection. Both table listeners check it before
     * acting.
     */
    boolean updatingSelection;

    private Composite statusComposite = null;
    private Label peerIconLabel = null;
    private Label acceptIconLabel = null;
    private Composite linksComposite = null;
    private Link syncOptionsLink = null;
    private Link syncHelpLink = null;
    private CExLabel acceptStatusLabel = null;
    private CExLabel peerStatusLabel = null;
    private Composite infoComposite = null;
    private Label infoLabel = null;
    /**
     * This method initializes statusComposite	
     *
     */
    private void createStatusPanel() {
	GridData peerStateLabelData = new org.eclipse.swt.layout.GridData();
	peerStateLabelData.grabExcessHorizontalSpace = true;
	peerStateLabelData.heightHint = 35;
	peerStateLabelData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
	GridData acceptStateLabelData = new org.eclipse.swt.layout.GridData();
	acceptStateLabelData.grabExcessHorizontalSpace = true;
	acceptStateLabelData.heightHint = 35;
	acceptStateLabelData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
	GridLayout gridLayout2 = new GridLayout();
	gridLayout2.numColumns = 2;
	GridData statusCompositeData = new org.eclipse.swt.layout.GridData();
	statusCompositeData.verticalSpan = 2;
	statusCompositeData.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
	statusCompositeData.grabExcessHorizontalSpace = true;
	statusCompositeData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
	// Two columns give one row per status: the accept icon and its label first, then the discovery
	// icon and its label. The grid pairs the widgets by creation order, so that order matters.
	statusComposite = new Composite(rootComposite, SWT.BORDER);
	statusComposite.setLayoutData(statusCompositeData);
	statusComposite.setLayout(gridLayout2);
	acceptIconLabel = new Label(statusComposite, SWT.NONE);
	acceptStatusLabel = new CExLabel(statusComposite, SWT.NONE);
	// Placeholder text. updateStatus replaces it, and it also replaces the icon images set in this
	// method on every update.
	acceptStatusLabel.setText("line1\nline2");
	acceptStatusLabel.setLayoutData(acceptStateLabelData);

	peerIconLabel = new Label(statusComposite, SWT.NONE);
	peerIconLabel.setText("");
	peerIconLabel.setImage( FontFactory.getImage( this.getClass(), "/com/fensalix/bfolders/eclipse/view/Ping 24 n p.png" ) );

	peerStatusLabel = new CExLabel(statusComposite, SWT.NONE);
	peerStatusLabel.setText("line1\nline2");
	peerStatusLabel.setLayoutData(peerStateLabelData);
	acceptIconLabel.setText("Label");
	acceptIconLabel.setImage( FontFactory.getImage( this.getClass(), "/com/fensalix/bfolders/eclipse/view/Accept 24 n p.png" ) );
    }
    /**
     * This method initializes linksComposite	
     *
     */
    private void createLinks() {
	// Two columns put the two links side by side, and the composite is centred across the view.
	GridLayout gridLayout3 = new GridLayout();
	gridLayout3.numColumns = 2;
	gridLayout3.marginHeight = 0;
	GridData linksCompositeData = new GridData();
	linksCompositeData.grabExcessHorizontalSpace = true;
	linksCompositeData.horizontalAlignment = GridData.CENTER;
	linksComposite = new Composite(rootComposite, SWT.NONE);
	linksComposite.setLayoutData(linksCompositeData);
	linksComposite.setLayout(gridLayout3);
        syncOptionsLink = new Link(linksComposite, 0);
	syncOptionsLink.setText( "<a>Sync Options</a>" );
        syncOptionsLink.addSelectionListener(
	    new SelectionAdapter()
	    {
		public void widgetSelected(SelectionEvent event)
		{
		    // The dialog is parented to the workbench site's shell.
		    SyncOptionsDialog dialog = new SyncOptionsDialog( getSite().getShell() );
		    dialog.open();
		}
	    });
        syncHelpLink = new Link(linksComposite, 0);
	syncHelpLink.setText( "<a>Sync Help</a>" );
        syncHelpLink.addSelectionListener(
	    new SelectionAdapter()
	    {
		public void widgetSelected(SelectionEvent event)
		{
		    // Program.launch hands the address to the platform's default handler for it.
		    Program.launch("http://help.example/sync");
		}
	    });
    }
    /**
     * This method initializes infoComposite	
     *
     */
    private void createInfoPanel() {
	GridData infoLabelData = new GridData();
	infoLabelData.horizontalAlignment = GridData.CENTER;
	infoLabelData.grabExcessVerticalSpace = true;
	infoLabelData.grabExcessHorizontalSpace = true;
	GridData infoCompositeData = new GridData();
	infoCompositeData.grabExcessHorizontalSpace = true;
	infoCompositeData.horizontalAlignment = GridData.FILL;
	infoCompositeData.verticalAlignment = GridData.FILL;
	infoCompositeData.grabExcessVerticalSpace = true;
	infoComposite = new Composite(rootComposite, SWT.BORDER);
	infoComposite.setLayout(new GridLayout());
	// The panel and its label both get the white system colour, so the label matches the panel
	// behind it.
	infoComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	infoComposite.setLayoutData(infoCompositeData);
	// SWT.WRAP lets the long help message set by updateStatus break over several lines.
	infoLabel = new Label(infoComposite, SWT.CENTER|SWT.WRAP);
	infoLabel.setText("infoLabel");
	infoLabel.setLayoutData(infoLabelData);
	infoLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
    }

}
