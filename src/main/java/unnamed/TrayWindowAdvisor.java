/*
 * Configures each workbench window and, when Settings enables it, adds a system tray icon that can
 * bring the window back and offer a context menu. Construction records the newest advisor in a
 * static field for getInstance. preWindowOpen sets the window size and which bars show, and
 * postWindowOpen creates the tray item and its listeners. minimizeToTray shows a balloon tip and
 * asks the controller to hide the window, and dispose releases the tray image and item.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;
import com.fensalix.bfolders.eclipse.Application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class TrayWindowAdvisor extends WorkbenchWindowAdvisor {

    private Image trayIcon;
    private TrayItem trayItem;
    
    private static TrayWindowAdvisor instance;
    
    public TrayWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
        // Each new advisor replaces the previous one, so getInstance returns the most recently
        // constructed advisor.
        instance = this;
    }

    public static TrayWindowAdvisor getInstance() {
        return instance;
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new AppActionBarAdvisor(configurer);
    }
    
    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setInitialSize(new Point(1200, 800));
        configurer.setShowCoolBar(true);
        configurer.setShowMenuBar(false);
        configurer.setShowStatusLine(false);
    }
    
    @Override
    public void postWindowOpen() {
        super.postWindowOpen();
        IWorkbenchWindow window = getWindowConfigurer().getWindow();
        Settings app = Settings.getInstance();
        if (app.isTrayEnabled()) {
            trayItem = createTrayItem(window);
            if (trayItem != null) {
                // DefaultSelection is the tray icon's default activation, such as a double-click
                // on Windows, and it is routed to ShowWindowListener.
                trayItem.addListener(SWT.DefaultSelection, new ShowWindowListener(this));
                addTrayListeners(window);
            }
        }
    }
    
    private void addTrayListeners(IWorkbenchWindow window) {
        trayItem.addListener(SWT.MenuDetect, new TrayMenuListener(this, window));
    }
    
    void minimizeToTray(IWorkbenchWindow window) {
        if (Application.IS_COCOA) {
            throw new Error();
        }
        
        // The balloon tip is shown only while the tray item exists and is not disposed; the window
        // is hidden either way.
        if (trayItem != null && !trayItem.isDisposed()) {
            ToolTip tip = new ToolTip(window.getShell(), SWT.BALLOON | SWT.ICON_INFORMATION);
            tip.setMessage("B-Folders");
            tip.setAutoHide(true);
            trayItem.setToolTip(tip);
            tip.setVisible(true);
        }
        WorkbenchController.getInstance().hideWindow();
    }

    private TrayItem createTrayItem(IWorkbenchWindow window) {
        Tray systemTray = window.getShell().getDisplay().getSystemTray();
        // Display.getSystemTray returns null on platforms without a tray, and then no icon or
        // listeners are added.
        if (systemTray == null) {
            return null;
        }
        TrayItem item = new TrayItem(systemTray, SWT.NONE);
        // The image is kept in trayIcon so that dispose can free it, because SWT images hold
        // native resources until disposed.
        trayIcon = Activator.getImageDescriptor("icons/breafcase16.png").createImage();
        item.setImage(trayIcon);
        item.setToolTipText("B-Folders");
        return item;
    }
    
    @Override
    public void dispose() {
        // trayIcon is set only after the tray item has been created, so a non-null icon means
        // trayItem is non-null too.
        if (trayIcon != null) {
            trayIcon.dispose();
            trayItem.dispose();
        }
        super.dispose();
    }
    
}
