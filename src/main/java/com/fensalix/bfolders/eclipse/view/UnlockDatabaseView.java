/*
 * Builds a view that asks for the database password and an auto-lock timeout, then tries to open
 * the database. createPartControl lays out the banner, password field, timeout combo, OK button
 * and tip, and ends by calling populateTimeouts to fill the combo and select the stored timeout.
 * The OK button and the password field's listener both call unlock. unlock passes the password to
 * WorkbenchController.openDatabase and, on failure, clears the field and reports the error. Every
 * timeout selection change is sent to setLockTimeout at once.
 */
package com.fensalix.bfolders.eclipse.view;

import java.util.EventObject;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;

import unnamed.BadPasswordException;
import unnamed.DnsBaseException;
import unnamed.FontFactory;
import unnamed.ImageLoader;
import unnamed.TimeoutLabelProvider;
import unnamed.ItemMover;
import unnamed.PasswordField;
import unnamed.SimpleListener;
import unnamed.UiUtils;
import unnamed.WorkbenchController;

public class UnlockDatabaseView extends ViewPart {

    public static final String viewId = "com.fensalix.bfolders.eclipse.unlockDatabaseView";
    
    /**
     * Shown in an error dialog by unlock when openDatabase throws BadPasswordException.
     */
    public static final String incorrectPasswordMessage = "The password you entered is incorrect. Letters in passwords must be typed using the correct case.";

    /**
     * This is a callback that will allow us to create the viewer and
     * initialize it.
     */
    public void createPartControl( Composite root ) 
    {
	root.setBackground(FontFactory.getColor(SWT.COLOR_WHITE));
	// root has one column: the content block first, then the Tip group below it.
	root.setLayout(new GridLayout(1, false));
	
	// Content
	Composite contentComposite = new Composite(root, SWT.NONE);
	contentComposite.setBackground(FontFactory.getColor(SWT.COLOR_WHITE));
	GridLayout layout = new GridLayout(1,false);
	layout.verticalSpacing = 0;
	layout.marginWidth = 0;
	layout.marginHeight = 0;
	contentComposite.setLayout( layout );
	// The content block grabs spare space in both directions but is centred, so it sits in the
	// middle of the view at its natural size.
	GridData contentLayoutData = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
	contentComposite.setLayoutData(contentLayoutData);
	
	// Banner
	Composite banner = new Composite(contentComposite, SWT.BORDER);
	GridData bannerData = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1);
	// The banner asks for a 300-pixel width. The main block below fills the same column, so it
	// takes that width unless its own content is wider.
	bannerData.widthHint = 300;
	banner.setLayoutData(bannerData);
	banner.setBackground(FontFactory.getColor(SWT.COLOR_WHITE));
	GridLayout bannerLayout = new GridLayout(2, false);
	bannerLayout.marginHeight = 0;
	bannerLayout.marginWidth = 0;
	bannerLayout.verticalSpacing = 0;
	banner.setLayout(bannerLayout);
	
	Label bannerLabel = new Label(banner, SWT.NONE);
	GridData labelData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
	labelData.horizontalIndent = 5;
	bannerLabel.setLayoutData(labelData);
	bannerLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.BANNER_FONT));
	bannerLabel.setAlignment(SWT.CENTER);
	
	bannerLabel.setBackground(FontFactory.getColor(SWT.COLOR_WHITE));
	bannerLabel.setText("Unlock Database");
	
	Label bannerImage = new Label(banner, SWT.NONE);
	GridData bannerImageData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
	bannerImageData.horizontalIndent = 10;
	bannerImage.setLayoutData(bannerImageData);
	bannerImage.setImage(ImageLoader.load("com.fensalix.bfolders.eclipse", "icons/banner/secur_role_wiz.gif"));
	
	// Main
	Composite mainComposite = new Composite(contentComposite, SWT.BORDER);
	GridData mainData = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1);
	mainComposite.setLayoutData(mainData);
	
	// Two columns hold label and control pairs. The separator and the button row span both
	// columns.
	GridLayout mainLayout = new GridLayout(2, false);
	mainLayout.marginTop = 10;
	mainLayout.verticalSpacing = 10;
	mainComposite.setLayout(mainLayout);

	// Password
	Label passwordLabel = new Label(mainComposite, SWT.NONE);
	passwordLabel.setText("Password:");
	
	passwordField = new PasswordField(mainComposite);
	
	// Any event the password field reports runs the same unlock as the OK button.
	passwordField.addListener( new SimpleListener()
        {
            public void handle( EventObject event )
            {
                unlock();
            }
        });
	
	GridData passwordData = new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1);
	passwordField.setLayoutData(passwordData);

	// Timeout
	Label timeoutLabel = new Label(mainComposite, SWT.NONE);
	timeoutLabel.setText("Auto Lock Timeout:");

	timeoutViewer = new ComboViewer( mainComposite, SWT.READ_ONLY );
        timeoutViewer.addSelectionChangedListener(
            new ISelectionChangedListener()
            {
                public void selectionChanged( SelectionChangedEvent event )
                {
                    // The elements come from UiUtils.TIMEOUT_SECONDS through ArrayContentProvider
                    // and are cast to Integer here.
                    Integer newSelectedTimeout = (Integer)((IStructuredSelection)timeoutViewer.getSelection()).getFirstElement();
                    // The chosen value is pushed through setLockTimeout as soon as it changes,
                    // before any unlock.
                    WorkbenchController.getInstance().setLockTimeout( newSelectedTimeout.intValue() );
                }
            });
        
	GridData comboData = new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1);
	timeoutViewer.getCombo().setLayoutData(comboData);
	timeoutViewer.setLabelProvider( new TimeoutLabelProvider() );
	timeoutViewer.setContentProvider( new ArrayContentProvider() );

	// Separator
	Label separatorLabel = new Label(mainComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
	GridData separatorData = new GridData(GridData.FILL, SWT.CENTER, false, false, 2, 1);
	separatorLabel.setLayoutData(separatorData);

	// OK button
	Composite buttonsComposite = new Composite(mainComposite, SWT.NONE);
	GridLayout buttonsLayout = new GridLayout(1, false);
	buttonsComposite.setLayout(buttonsLayout);
	GridData buttonsData = new GridData(GridData.FILL, SWT.CENTER, false, false, 2, 1);
	buttonsComposite.setLayoutData(buttonsData);
	
	Button btn = new Button(buttonsComposite, SWT.NONE);
	btn.addSelectionListener( new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                unlock();
            }
        });
	GridData buttonData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
	buttonData.minimumWidth = 70;
	btn.setLayoutData(buttonData);
	btn.setText("OK");
	
	// Tip
	Group group = new Group(root, SWT.NONE);
	group.setBackground(FontFactory.getColor(SWT.COLOR_WHITE));
	group.setText("Tip");
	GridLayout groupLayout = new GridLayout(2, false);
	group.setLayout(groupLayout);

	Label tipIcon = new Label(group, SWT.NONE);
	tipIcon.setBackground(FontFactory.getColor(SWT.COLOR_WHITE));
	tipIcon.setImage(FontFactory.getImage(UnlockDatabaseView.class, "Light Bulb On 16 n p.png"));

	Label tipText = new Label(group, SWT.WRAP);
	tipText.setBackground(FontFactory.getColor(SWT.COLOR_WHITE));
	GridData tipTextData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
	tipTextData.widthHint = 350;
	tipText.setLayoutData(tipTextData);
	tipText.setText("Regularly back up the database and store backups on external location. This way you will always have a recent reserve copy in case of hardware or software malfunction.");
	
	// Runs after the selection listener is attached. Selecting the stored timeout in
	// populateTimeouts therefore fires selectionChanged and sends that value to setLockTimeout.
	populateTimeouts();
    }

    /**
     * A wrong password clears the field, returns focus to it and shows incorrectPasswordMessage.
     * Any other DnsBaseException clears the field and goes to showError without moving focus. On
     * success nothing more is done here.
     */
    protected void unlock()
    {
        String password = passwordField.getPassword();
	try
	{
	    WorkbenchController.getInstance().openDatabase( password );
	}
	catch( BadPasswordException e )
	{
	    passwordField.setPassword("");
	    passwordField.setFocus();
	    MessageDialog.openError( getViewSite().getShell(), "", incorrectPasswordMessage );
	}
	catch( DnsBaseException e )
	{
	    passwordField.setPassword("");
	    WorkbenchController.getInstance().showError( e );
	}
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
	// Focus goes to the password field so typing can start as soon as the view is active.
	passwordField.setFocus();
    }
    
    private PasswordField passwordField;
    ComboViewer timeoutViewer;
    
    private void populateTimeouts()
    {
        // The input must be set before the selection, because a JFace viewer can only select
        // elements that are already among its items.
        timeoutViewer.setInput( UiUtils.TIMEOUT_SECONDS );
        // The stored timeout is matched against the combo items by equality, as JFace viewers
        // compare elements.
        Integer selectedTimeout = ItemMover.getInstance().getSettings().getTimeout();
        timeoutViewer.setSelection( new StructuredSelection(selectedTimeout) );
    }
}
