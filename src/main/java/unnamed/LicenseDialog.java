/*
 * Modal JFace window that shows license information: the constructor makes it application-modal
 * and blocking on open, and createContents sets the shell title and fills the window with a
 * LicenseComposite.
 */
package unnamed;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class LicenseDialog extends Window {

	public LicenseDialog( Shell owner ) {
		super( owner );
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	    setBlockOnOpen( true );
	}

	protected Control createContents(Composite parent) {
		getShell().setText( "License Info" );		
		return new LicenseComposite( parent, this );
	}

}
