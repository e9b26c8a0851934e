package unnamed;

import com.fensalix.bfolders.eclipse.Activator;

import org.eclipse.jface.action.Separator;

/**
 * Options menu. This is items found under the Options menu button.
 */
public class OptionsMenuAction extends MenuAction {

	/**
	 * The identifier for this action
	 */
	public final static String ID = "com.fensalix.bfolders.actions.optionsAction";

	/**
	 * Shares the options identifier so the action can be found by id.
	 */
	public OptionsMenuAction() {
		super("Options", ID);	
		setImageDescriptor(Activator.getImageDescriptor("icons/Options 3 32 n p.png")); //$NON-NLS-1$
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/Options 3 32 d p.png")); //$NON-NLS-1$
	}

	@Override
	protected void populateMenu() {
		// Shared actions come from the advisor, so it must have run makeActions before this menu
		// is filled.
		addAction(AppActionBarAdvisor.getInstance().lockAction);
		// An index of -1 appends the separator at the end of the menu.
		new Separator().fill(this.menu, -1);
		addAction(AppActionBarAdvisor.getInstance().changePasswordAction);
		new Separator().fill(this.menu, -1);
		addAction(AppActionBarAdvisor.getInstance().backupAction);
		// Restore and reset layout are created fresh each time instead of shared from the
		// advisor.
		addAction(new RestoreBackupAction());
		new Separator().fill(this.menu, -1);
		addAction(AppActionBarAdvisor.getInstance().importAction);
		addAction(AppActionBarAdvisor.getInstance().exportAction);
		addAction(AppActionBarAdvisor.getInstance().deleteDatabaseAction);
		new Separator().fill(this.menu, -1);
		addAction(new ResetLayoutAction());
		new Separator().fill(this.menu, -1);
		addAction(AppActionBarAdvisor.getInstance().preferencesAction);
	}
}
