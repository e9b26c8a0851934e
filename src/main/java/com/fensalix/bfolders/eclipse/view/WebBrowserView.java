/*
 * Embeds an SWT browser in a workbench view, with a URL field, a toolbar holding the options menu,
 * and an error label shown instead when no native browser can be created. createPartControl builds
 * the widgets, sets up the toolbar, creates the browser and wires its listeners, then computes
 * which actions are enabled. Credentials stored by setCredentials are sent to a page automatically
 * only when the finished page's host matches the host recorded by navigate. Requests for new
 * windows go through WorkbenchController, which may return another view whose browser receives the
 * window with the same credentials.
 */
package com.fensalix.bfolders.eclipse.view;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import com.fensalix.bfolders.autologin.AutoLogin;
import com.fensalix.bfolders.eclipse.Application;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.part.ViewPart;

import unnamed.AppActionBarAdvisor;
import unnamed.UiUtils;
import unnamed.WorkbenchController;

public class WebBrowserView extends ViewPart {
  
  public static final String VIEW_ID = "com.fensalix.bfolders.eclipse.view.WebBrowserView";

  /**
   * Last title reported by the browser; onPageLoaded restores it as the part name after the
   * progress listener has shown "Loading...".
   */
  String title = "";
  
  /**
   * Initialized before the action fields below, so OptionsAction must not read them in its
   * constructor; it reads them only in populateMenu.
   */
  OptionsAction optionsAction = new OptionsAction( this );
  
  /**
   * Bound to the application's global back command in setupToolBar; enabled only while the
   * browser's history allows going back.
   */
  IAction backAction = new Action() {
    public void run() {
      browser.back();
    }
  };
  
  IAction autoFillAction = new Action( "Auto-fill" ) {
    public void run() {
      // Runs the fill-in script on whatever page is shown, with no host check, unlike the
      // automatic path in onPageLoaded.
      String script = AutoLogin.buildScript( username, password );
      browser.execute( script );
    }
  };

  IAction copyUsernameAction = new Action( "Copy username" ) {
    public void run() {
      // Runs on the UI thread, where Display.getCurrent() returns the active display.
      UiUtils.copyToClipboard( Display.getCurrent(), username );
    }
  };
  
  IAction copyPasswordAction = new Action( "Copy password" ) {
    public void run() {
      UiUtils.copyToClipboard( Display.getCurrent(), password );
    }
  };
  
  Text urlText;
  Browser browser;
  
  private ToolBar toolBar;
  private Composite browserContainer;
  private Label errorLabel;
  /**
   * Set only through setCredentials and passed on to views opened for new windows; while null or
   * empty, the copy actions stay disabled.
   */
  String username;
  String password;
  /**
   * Lowercased host of the last URL given to navigate; goToEnteredUrl leaves it unchanged.
   */
  String loginHost;
  
  public void createPartControl( Composite parent ) {
    Composite topContainer = new Composite( parent, SWT.NONE );
    // Two columns: URL field and toolbar on the first row, then the browser area spanning both.
    topContainer.setLayout( new GridLayout( 2, false /* equal */) );
    Composite controlsLine = new Composite( topContainer, SWT.NONE );
    GridLayout rightLayout = new GridLayout( 1, false /* equal */) ;
    rightLayout.marginWidth = 0;
    rightLayout.marginHeight = 0;
    controlsLine.setLayout( rightLayout );
    controlsLine.setLayoutData( new GridData( GridData.FILL, SWT.CENTER, true, false, 1, 1 ) );
    urlText = new Text( controlsLine, SWT.BORDER );
    urlText.addFocusListener( new FocusAdapter() {
      public void focusGained( FocusEvent e ) {
        // select the whole URL after a short delay (longer on Mac)
        int delay = Application.IS_COCOA ? 300 : 50;
        Display.getCurrent().timerExec( delay, new Runnable() {
          public void run() {
            // The timer can fire after the view is closed, so the disposed check keeps selectAll
            // off a dead widget.
            if( urlText != null & !urlText.isDisposed() )
              urlText.selectAll();
          }
        } );
      }
    } );

    urlText.addSelectionListener( new SelectionAdapter() {
      // Fired when Enter is pressed in the single-line field.
      public void widgetDefaultSelected( SelectionEvent e ) {
        goToEnteredUrl();
      }
    } );
    urlText.setLayoutData( new GridData( GridData.FILL, SWT.CENTER, true, false, 1, 1 ) );
    
    toolBar = new ToolBar( topContainer, SWT.FLAT | SWT.RIGHT );
    
    browserContainer = new Composite( topContainer, SWT.NONE );
    browserContainer.setLayoutData( new GridData( GridData.FILL, GridData.FILL, true, true, 2, 1 ) );
    
    // StackLayout shows one child at a time: the browser if it could be created, otherwise the
    // error label.
    browserContainer.setLayout( new StackLayout() );
    errorLabel = new Label( browserContainer, SWT.NONE );
    errorLabel.setFont( JFaceResources.getFontRegistry().getBold( JFaceResources.BANNER_FONT ) );
    
    setupToolBar();
    
    createBrowser();
    
    // Runs after createBrowser, so actions that need a browser come up disabled when it is null.
    updateActionStates();
    
  }
  
  private void setupToolBar() {
    ToolBarManager toolBarManager = new ToolBarManager( toolBar );
    
    ActionContributionItem item = new ActionContributionItem( optionsAction );
    optionsAction.setContributionItem( item );
    toolBarManager.add( item );
    
    toolBarManager.update( true );
    
    getViewSite().getActionBars().setGlobalActionHandler( AppActionBarAdvisor.getInstance().backAction.getId(), backAction );
  }

  final void updateActionStates() {
    // Every action needs a browser; copy also needs a non-empty value, so null and "" both disable
    // it, while auto-fill checks only the password, so it is enabled even with an empty username.
    backAction.setEnabled( browser != null && browser.isBackEnabled() );
    boolean enableCopyUsername = username != null && username.length() > 0 && browser != null;
    this.copyUsernameAction.setEnabled( enableCopyUsername );
    boolean enableCopyPassword = password != null && password.length() > 0 && browser != null;
    this.copyPasswordAction.setEnabled( enableCopyPassword );
    boolean enableAutoFill = password != null && password.length() > 0 && browser != null;
    this.autoFillAction.setEnabled( enableAutoFill );
  }
  
  public void setFocus() {
    // do nothing
  }
  
  private void createBrowser() {
    try {
      // An SWTError here means no native browser; browser then stays null and the label explains
      // why.
      browser = new Browser( browserContainer, SWT.BORDER );
      ((StackLayout)browserContainer.getLayout()).topControl = browser;
    } catch( SWTError e ) {
      ((StackLayout)browserContainer.getLayout()).topControl = errorLabel;
      String text = "Cannot embed the web browser.";
      // On any other platform only the first sentence is shown.
      if( Application.IS_GTK ) 
        text += " Please install xulrunner package (embeddable FireFox).";
      else if ( Application.IS_COCOA ) 
        text += " Please install Safari.";
      else if ( Application.IS_WINDOWS ) 
        text += " Please install Internet Explorer.";
      errorLabel.setText( text );
    }
    
    // Without a browser no listeners are added, and navigate and goToEnteredUrl do nothing.
    if( browser == null )
      return;
    
    browser.addOpenWindowListener( new OpenWindowListener() {
      public void open( WindowEvent event ) {
        // The new window opens in the browser of the returned view, which gets the same
        // credentials; if no view comes back, event.browser stays unset.
        WebBrowserView view = WorkbenchController.getInstance().openInBrowser( username, password );
        if( view != null )
          event.browser = view.getBrowser();
      }
    } );
    
    browser.addVisibilityWindowListener( new VisibilityWindowListener () {
      public void show( WindowEvent windowEvent ) {
        // The cast holds because this listener is only added to a Browser.
        WorkbenchController.getInstance().activateBrowser( (Browser) windowEvent.widget );
      }

      public void hide( WindowEvent windowEvent ) {
        WorkbenchController.getInstance().minimizeBrowser( (Browser) windowEvent.widget );  
      }
    } );

    browser.addCloseWindowListener( new CloseWindowListener() {
      public void close( WindowEvent windowEvent ) {
        WorkbenchController.getInstance().closeBrowser( (Browser) windowEvent.widget );  
      }
    } );

    browser.addProgressListener( new ProgressAdapter() {
      public void changed( ProgressEvent event ) {
        // Shows "Loading..." while progress is partial: current 3 of total 10 sets it, 10 of 10
        // does not.
        if( event.current < event.total ) {
          setPartName( "Loading..." );
        }
      }

      public void completed( ProgressEvent event ) {
        onPageLoaded();
      }
    } );

    browser.addTitleListener( new TitleListener() {
      public void changed( TitleEvent event ) {
        title = event.title;
        setPartName( title );
      }
    } );

    browser.addLocationListener( new LocationListener() {
      public void changed( LocationEvent event ) {
        // Back availability and the other action states are recomputed after each navigation.
        updateActionStates();
      }

      public void changing( LocationEvent event ) {
        // do nothing
      }
    } );

  }
  
  /**
   * Does not refresh action states; they are recomputed on the next location change.
   */
  public void setCredentials( String username, String password ) {
    this.username = username;
    this.password = password;
  }
  
  public void navigate( String url ) {
    if( browser != null ) {
      // Recorded before loading, so onPageLoaded can compare it with the host where loading
      // finished, for example after a redirect.
      loginHost = hostOf( url );
      urlText.setText( url );
      browser.setUrl( url );
    }
  }

  private static String hostOf( String url ) {
    if( url == null )
      return null;
    try {
      String host = new URI( url.indexOf( "://" ) < 0 ? "http://" + url : url ).getHost();
      return host == null ? null : host.toLowerCase( Locale.ROOT );
    } catch( URISyntaxException e ) {
      return null;
    }
  }

  protected void onPageLoaded() {
    urlText.setText( browser.getUrl() );
    setPartName(title);
    
    // Needs both credentials and a non-empty password; an empty username still passes.
    if( password == null || username == null || password.length() == 0 )
      return;
    
    String pageHost = hostOf( browser.getUrl() );
    // A null login host never matches, so pages never reached through navigate, or with an
    // unparsable URL, are not filled.
    if( loginHost == null || !loginHost.equals( pageHost ) )
      return;
    
    String script = AutoLogin.buildScript( username, password );
    browser.execute( script );
  }
  
  final void goToEnteredUrl() {
    if( browser == null )
      return;
    String url = urlText.getText();
    if( !url.startsWith( "http://" ) && !url.startsWith( "https://" ) ) {
      url = "http://" + url;
    }
    urlText.setText( url );
    browser.setUrl( url );
  }
  
  /**
   * Null when the native browser could not be created.
   */
  public Browser getBrowser() {
    return browser;
  }
  
}
