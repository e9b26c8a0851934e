/*
 * Builds the workbench window's actions, its Edit and Help menus and one text-labelled toolbar,
 * and keeps each action's enabled and checked state in step with the shared ItemMover session. The
 * constructor publishes this advisor as the static instance and creates the actions that other
 * code, such as OptionsMenuAction, reaches through getInstance. The workbench then calls
 * makeActions, which creates and registers the rest and attaches data and page listeners, and
 * afterwards fillMenuBar and fillCoolBar, which place those actions. refresh reads session state
 * on each call, so it relies on makeActions having stored the window and created the actions it
 * touches.
 */
package unnamed;

import com.fensalix.bfolders.eclipse.Application;
import com.fensalix.bfolders.eclipse.view.WebBrowserView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating and adding the
 * actions added to a workbench window.
 */
public class AppActionBarAdvisor extends ActionBarAdvisor {

	/**
	 * Set by makeActions; updateWebBrowserActions and refresh read the active page through it.
	 */
	private IWorkbenchWindow window;
	
	public IWorkbenchAction quitAction;
	public IWorkbenchAction aboutAction;
	public IAction productHelpAction;
	public IAction cutAction;
	public IAction copyAction;
	public IAction pasteAction;
	public IAction preferencesAction;
	public Action goUpAction;
	public Action backAction;
	public Action sortAction;
	public Action syncViewAction, searchViewAction;
	public IAction deleteAction;
	public NewCreditCardAction newCreditCardAction;
	public NewBookmarkAction newBookmarkAction;
	
	public UpdateAction updateAction;
	/**
	 * Holds the same object as updateAction once makeActions has run, so enabling or running
	 * either affects both.
	 */
	public IAction afterUpdate;

	private OptionsMenuAction optionsAction;
	
	public NewCardAction newCardAction;
	public NewFolderAction newFolderAction;
	public NewNoteAction newNoteAction;
	public LoginPasswordAction newPasswordAction;
	public NewContactAction newContactAction;
	public IAction deleteDatabaseAction;
	public UndoAction undoAction;
	public IAction exportAction;
	public IAction backupAction;
	public IAction importAction;
	public LockDatabaseAction lockAction;
	public EditAction editAction;
	public SaveAction saveAction;
	public OpenAction openAction;
	
	private NewItemAction newItemAction;
	private HelpAction helpAction;
	
	/**
	 * Stores this as the static instance first, so getInstance works for every listener and action
	 * created from here on. The actions built in this constructor exist as soon as the advisor
	 * does, before makeActions runs. Backup, import, export, delete-database and change-password
	 * are not registered in this class; the Options menu reaches them through getInstance.
	 */
	public AppActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
		instance = this;
		
		ItemMover session = ItemMover.getInstance();
		session.addLifecycleListener(new ActionRefreshLifecycleListener(this));
		
		this.newFolderAction = new NewFolderAction();
		this.newNoteAction = new NewNoteAction();
		this.newBookmarkAction = new NewBookmarkAction();
		this.newPasswordAction = new LoginPasswordAction();
		this.newContactAction = new NewContactAction();
		this.newCreditCardAction = new NewCreditCardAction();
		this.newCardAction = new NewCardAction();
		this.backupAction = new BackupAction();
		this.importAction = new ImportAction();
		this.deleteDatabaseAction = new DeleteDatabaseAction();
		this.exportAction = new ExportAction();
		this.changePasswordAction = new ChangePasswordAction();
		
	}
	
	/**
	 * Returns the instance of this action bar advisor.
	 * 
	 * @return the instance.
	 */
	public static AppActionBarAdvisor getInstance() {
	    // Returns null until an advisor has been constructed; constructing another advisor
	    // replaces the earlier one.
	    return instance;
	}

	private static AppActionBarAdvisor instance;
	public IAction changePasswordAction;
	
	@Override
	protected void makeActions(IWorkbenchWindow window) {
		
		this.window = window;
		
		this.quitAction = ActionFactory.QUIT.create(window);
		register(this.quitAction);
		this.aboutAction = ActionFactory.ABOUT.create(window);
		register(this.aboutAction);
		// The program's own About dialog (version and license status) handles the About command.
		window.getService(IHandlerService.class).activateHandler(this.aboutAction.getActionDefinitionId(), new AbstractHandler() {
			public Object execute(ExecutionEvent event) {
				WorkbenchController.getInstance().openAbout();
				return null;
			}
		});
		this.preferencesAction = ActionFactory.PREFERENCES.create(window); 
		register(this.preferencesAction);
		this.cutAction = new CutRetargetAction(window);
		register(this.cutAction);		
		this.copyAction = new CopyRetargetAction(window);
		register(this.copyAction);
		this.editAction = new EditAction(window);
		register(this.editAction);
		this.openAction = new OpenAction(window);
		register(this.openAction);
		this.saveAction = new SaveAction();
		register(this.saveAction);		
		this.undoAction = new UndoAction();
		register(this.undoAction);
		this.goUpAction = new GoUpAction();
		register(this.goUpAction);
		
		// Registered without a field, so this class cannot reach this action again.
		register(new BackspaceAction());
		
		this.backAction = new BackRetargetAction(window);
		register(this.backAction);
		this.sortAction = new SortAction();
		register(this.sortAction);
		
		// CoolBar actions
		this.newItemAction = new NewItemAction();
		register(this.newItemAction);
		this.syncViewAction = new SyncViewAction(window);
		register(this.syncViewAction);
		this.searchViewAction = new SearchAction(window);
		register(this.searchViewAction);
		this.helpAction = new HelpAction();
		register(this.helpAction);		

		this.productHelpAction = new ProductHelpAction();
		register(this.productHelpAction);
		this.deleteAction = new DeleteRetargetAction(window);
		register(this.deleteAction);
		
		// Options menu action
		this.optionsAction = new OptionsMenuAction();
		register(this.optionsAction);
		
		this.lockAction = new LockDatabaseAction();
		register(this.lockAction);
		
		this.pasteAction = new PasteRetargetAction(window);
		register(this.pasteAction);
		
		this.updateAction = new UpdateAction(window);
		register(this.updateAction);
		// Aliases the update action under a second name rather than creating a new one.
		this.afterUpdate = this.updateAction;
		
		// The new-item actions were created in the constructor; registering them here lets the
		// workbench cover them with key bindings and disposal like the others.
		register(this.newFolderAction);
		register(this.newNoteAction);
		register(this.newBookmarkAction);
		register(this.newPasswordAction);
		register(this.newContactAction);
		register(this.newCreditCardAction);
		register(this.newCardAction);
		
		// Session data changes and page changes both feed back into the action states through
		// listeners that hold this advisor.
		ItemMover.getInstance().addDataListener(new ActionRefreshDataListener(this));
		
		window.addPageListener(new PageListenerAdapter(this));
		
	}
	
	/**
	 * Enables the new-item toolbar action only while a database is attached and the active part is
	 * not a WebBrowserView; with no active page, active is false. Example: an attached session
	 * with the browser view focused disables it, and switching focus to another view enables it
	 * again.
	 */
	protected void updateWebBrowserActions() {
		
		// Enablement of the navigation and history icons depend on
		// both the database state and if the browser is active.
		
		IWorkbenchPage page = this.window.getActivePage();
		boolean active = page != null && (page.getActivePart() instanceof WebBrowserView);
		ItemMover session = ItemMover.getInstance();
		
		this.newItemAction.setEnabled(session.isAttached() && !active);		
		
	}
	
	/**
	 * Updates the enablement and checked state of all actions.
	 */
	protected void refresh() {
					
		updateWebBrowserActions();
		
		ItemMover session = ItemMover.getInstance();
		
		// Save follows isBusyAttached, undo isBusy and go-up hasChanged, so these three can be
		// enabled independently of one another.
		this.saveAction.setEnabled(session.isBusyAttached());
		this.undoAction.setEnabled(session.isBusy());
		this.goUpAction.setEnabled(session.hasChanged());
		
		// Each of these follows isAttached alone, so detaching the session disables them all at
		// once, including the Options-menu entries created in the constructor.
		this.newBookmarkAction.setEnabled(session.isAttached());
		this.newContactAction.setEnabled(session.isAttached());		
		this.newCreditCardAction.setEnabled(session.isAttached());
		this.newCardAction.setEnabled(session.isAttached());
		this.newFolderAction.setEnabled(session.isAttached());
		this.newNoteAction.setEnabled(session.isAttached());
		this.newPasswordAction.setEnabled(session.isAttached());
		this.lockAction.setEnabled(session.isAttached());
		this.backupAction.setEnabled(session.isAttached());
		this.importAction.setEnabled(session.isAttached());
		this.deleteDatabaseAction.setEnabled(session.isAttached());
		this.exportAction.setEnabled(session.isAttached());
		
		this.sortAction.setEnabled(session.hasValueAndSource());
		
		// If hasNonZeroDelta throws, the error is shown and the sort check mark keeps its previous
		// state.
		try {
			this.sortAction.setChecked(session.hasNonZeroDelta());
		}
		catch (DatabaseException e) {
			WorkbenchController.getInstance().showError(e);
		}

		// Reflect which views are open
		if (this.window.getActivePage() != null) {

			// A null result from findView means the view is not open in this page; with no active
			// page both toggles keep their previous checked state.
			boolean searchViewOpen = this.window.getActivePage().findView("com.fensalix.bfolders.eclipse.SearchView") != null;
	        boolean syncViewOpen = this.window.getActivePage().findView("com.fensalix.bfolders.eclipse.SyncView") != null;
	        
	        this.searchViewAction.setChecked(searchViewOpen);	        
	        this.syncViewAction.setChecked(syncViewOpen);	        
		}
		
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		
		MenuManager helpMenu = new MenuManager("&Help", "help"); 
		helpMenu.add(this.aboutAction);
		// The About item is still added on every platform so its contribution exists, and is then
		// only hidden.
		if (Application.IS_COCOA) {
			// Hide the About item on Cocoa.
			IContributionItem item = helpMenu.find(this.aboutAction.getId());
			if (item != null) {
				item.setVisible(false);
			}
		}
		
		MenuManager editMenu = new MenuManager("&Edit", "edit");
		editMenu.add(this.preferencesAction);
		// Preferences gets the same treatment; the Options menu offers it as well.
		if (Application.IS_COCOA) {
			IContributionItem item = editMenu.find(this.preferencesAction.getId());
			if (item != null) {
				item.setVisible(false);
			}
		}
	
		// Edit comes before Help in the menu bar.
		menuBar.add(editMenu);
		menuBar.add(helpMenu);
	}	
	
	/**
	 * Builds one toolbar with the id "main", with the chevron off and every item forced to show
	 * its text. It reads the actions that makeActions created, which the workbench calls before
	 * this method.
	 */
	protected void fillCoolBar(ICoolBarManager coolbar) {
		
		IToolBarManager toolbar = new ToolBarManager(8389632);
		
		ToolBarContributionItem toolbarContribution = new ToolBarContributionItem(toolbar, "main");
		toolbarContribution.setUseChevron(false);		
		coolbar.add(toolbarContribution);

		ActionContributionItem syncViewActionItem = new ActionContributionItem(this.syncViewAction);
		syncViewActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem searchViewActionItem = new ActionContributionItem(this.searchViewAction);
		searchViewActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);	

		ActionContributionItem newItemActionItem = new ActionContributionItem(this.newItemAction);
		newItemActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		// The new-item, options and help actions each receive the contribution item placed in the
		// toolbar, so they can work with their own toolbar entry.
		this.newItemAction.setContributionItem(newItemActionItem);

		ActionContributionItem optionsActionItem = new ActionContributionItem(this.optionsAction);
		optionsActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		this.optionsAction.setContributionItem(optionsActionItem);

		ActionContributionItem helpActionItem = new ActionContributionItem(this.helpAction);
		helpActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		this.helpAction.setContributionItem(helpActionItem);		
		
		ActionContributionItem backActionItem = new ActionContributionItem(this.backAction);
		backActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		
		// Add all elements to toolbar
		toolbar.add(backActionItem);
		// Back is added first; the rest follow in display order: new item, search, sync, options,
		// help.
		toolbar.add(newItemActionItem);
		toolbar.add(searchViewActionItem);
		toolbar.add(syncViewActionItem);
		toolbar.add(optionsActionItem);
		toolbar.add(helpActionItem);
	}
}
