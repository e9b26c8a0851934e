/*
 * Drives the Eclipse RCP workbench lifecycle for the application. It supplies the window advisor
 * and the initial perspective, and turns on saving and restoring of workbench state. Startup,
 * shutdown and event-loop errors are handed to the WorkbenchController singleton. Before startup
 * it may register a banner font on Windows and obtains the controller; after startup it refreshes
 * the action bar advisor and attaches the running workbench to the controller.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Application;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class AppWorkbenchAdvisor extends WorkbenchAdvisor {

    public static final String PERSPECTIVE_ID = "com.fensalix.bfolders.eclipse.perspective"; 

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        // Each workbench window gets its own TrayWindowAdvisor, and that advisor also becomes the
        // class's static instance.
        return new TrayWindowAdvisor(configurer);
    }

    public IWorkbenchConfigurer getWorkbenchConfigurer() {
        return super.getWorkbenchConfigurer();
    }
    
    public void initialize(IWorkbenchConfigurer configurer) {
        super.initialize(configurer);
        // With save and restore on, the workbench layout is persisted on exit and restored on the
        // next launch.
        configurer.setSaveAndRestore(true);
    }

    public String getInitialWindowPerspectiveId() {
        return PERSPECTIVE_ID;
    }
    
    public void preStartup() {
        super.preStartup();
        if (Application.IS_WINDOWS) {
            // Any failure while building or registering the font is swallowed, so the default
            // banner font stays in place.
            try {
                Font font = new Font(null, "Verdana Bold", 10, SWT.NORMAL);
                JFaceResources.getFontRegistry().put(JFaceResources.BANNER_FONT, font.getFontData());
            }
            catch (Throwable e) {
                // ignored
            }
        }
        // The result is discarded; the call only makes sure the controller singleton is obtained
        // before any window opens.
        WorkbenchController.getInstance();
    }

    public boolean preShutdown() {
        // Returning false cancels the shutdown, so the controller can veto closing the workbench.
        return WorkbenchController.getInstance().canClose();
    }
    
    public void postShutdown() {
        // The controller shuts down first, and only then does the superclass finish the shutdown.
        WorkbenchController.getInstance().shutdown();
        super.postShutdown();
    }
    
    public void postStartup() {
        super.postStartup();
        AppActionBarAdvisor.getInstance().refresh();
        IWorkbench workbench = getWorkbenchConfigurer().getWorkbench();
        WorkbenchController.getInstance().attachWorkbench(workbench);
    }
    
    public void eventLoopException(Throwable t) {
        // Exceptions that escape the UI event loop are shown through the controller rather than by
        // the default handler.
        WorkbenchController.getInstance().showError(t);
    }
    
}
