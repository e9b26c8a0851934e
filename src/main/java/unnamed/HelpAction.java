/*
 * Toolbar menu action labelled Help. When its menu is built, it lists product help, a separator,
 * license info and update, another separator, then about. All entries except license info are
 * shared actions from the AppActionBarAdvisor singleton; each populate call creates a new license
 * action.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.action.Separator;

public class HelpAction extends MenuAction {
	public static final String HELP_ID = "com.fensalix.bfolders.actions.helpAction";

	public HelpAction() {
		super( "Help", HELP_ID );

		setImageDescriptor( Activator.getImageDescriptor( "icons/Help Bubble 32 n p.png" ) );
		setDisabledImageDescriptor( Activator.getImageDescriptor( "icons/Help Bubble 32 d p.png" ) );
	}

	@Override
	protected void populateMenu() {
		this.addAction( AppActionBarAdvisor.getInstance().productHelpAction );
		// An index of -1 appends the separator after the items added so far.
		new Separator().fill( this.menu, -1 );
		this.addAction( new LicenseInfoAction() );
		this.addAction( AppActionBarAdvisor.getInstance().updateAction );
		new Separator().fill( this.menu, -1 );
		this.addAction( AppActionBarAdvisor.getInstance().aboutAction );
	}
}
