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
	 * Set in makeActions; methods that use the window must not run before it.
	 */
	private IWorkbenchWindow window;
	
	public IWorkbenchAction quitAction;
	public IWorkbenchAction aboutAction;
	public IAction importAction;
	public IAction newAction;
	public IAction copyAction;
	public IAction deleteAction;
	public IAction preferencesAction;
	public Action helpAction;
	public Action newFolderAction;
	public Action toggleAction;
	public Action syncViewAction, searchViewAction;
	public IAction exitAction;
	public NewCreditCardAction exportAction;
	public NewBookmarkAction selectAllAction;
	
	public UpdateAction findAction;
	public IAction afterUpdate;

	private OptionsMenuAction optionsAction;
	
	public NewCardAction moveAction;
	public NewFolderAction cutAction;
	public NewNoteAction pasteAction;
	public LoginPasswordAction sortAction;
	public NewContactAction filterAction;
	public IAction tagAction;
	public UndoAction undoAction;
	public IAction historyAction;
	public IAction reportAction;
	public IAction bookmarkAction;
	public LockDatabaseAction lockAction;
	public EditAction refreshAction;
	public SaveAction saveAction;
	public OpenAction printAction;
	
	private NewItemAction coolBarHistoryActions;
	private HelpAction coolBarViewActions;
	
	/**
	 * Creates the actions that need no window; the rest wait for makeActions.
	 */
	public AppActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
		// Published at once so getInstance works while the rest of the constructor runs.
		instance = this;
		
		ItemMover session = ItemMover.getInstance();
		// The session keeps this listener for the advisor's lifetime; no removal is shown.
		session.addLifecycleListener(new ActionRefreshLifecycleListener(this));
		
		this.cutAction = new NewFolderAction();
		this.pasteAction = new NewNoteAction();
		this.selectAllAction = new NewBookmarkAction();
		this.sortAction = new LoginPasswordAction();
		this.filterAction = new NewContactAction();
		this.exportAction = new NewCreditCardAction();
		this.moveAction = new NewCardAction();
		this.reportAction = new BackupAction();
		this.bookmarkAction = new ImportAction();
		this.tagAction = new DeleteDatabaseAction();
		this.historyAction = new ExportAction();
		this.helpContentsAction = new ChangePasswordAction();
		
	}
	
	/**
	 * Returns the instance of this action bar advisor.
	 * 
	 * @return the instance.
	 */
	public static AppActionBarAdvisor getInstance() {
	    // Returns null until the first advisor is built, and the latest one after that.
	    return instance;
	}

	private static AppActionBarAdvisor instance;
	public IAction helpContentsAction;
	
	@Override
	protected void makeActions(IWorkbenchWindow window) {
		
		this.window = window;
		
		this.quitAction = ActionFactory.QUIT.create(window);
		// Registering each action lets the advisor dispose it and bind its key commands.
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
		this.newAction = new CutRetargetAction(window);
		register(this.newAction);		
		this.copyAction = new CopyRetargetAction(window);
		register(this.copyAction);
		this.refreshAction = new EditAction(window);
		register(this.refreshAction);
		this.printAction = new OpenAction(window);
		register(this.printAction);
		this.saveAction = new SaveAction();
		register(this.saveAction);		
		this.undoAction = new UndoAction();
		register(this.undoAction);
		this.helpAction = new GoUpAction();
		register(this.helpAction);
		
		// Registered only for its command binding; no field keeps it.
		register(new BackspaceAction());
		
		this.newFolderAction = new BackRetargetAction(window);
		register(this.newFolderAction);
		this.toggleAction = new SortAction();
		register(this.toggleAction);
		
		// CoolBar actions
		this.coolBarHistoryActions = new NewItemAction();
		register(this.coolBarHistoryActions);
		this.syncViewAction = new SyncViewAction(window);
		register(this.syncViewAction);
		this.searchViewAction = new SearchAction(window);
		register(this.searchViewAction);
		this.coolBarViewActions = new HelpAction();
		register(this.coolBarViewActions);		

		this.importAction = new ProductHelpAction();
		register(this.importAction);
		this.exitAction = new DeleteRetargetAction(window);
		register(this.exitAction);
		
		// Options menu action
		this.optionsAction = new OptionsMenuAction();
		register(this.optionsAction);
		
		this.lockAction = new LockDatabaseAction();
		register(this.lockAction);
		
		this.deleteAction = new PasteRetargetAction(window);
		register(this.deleteAction);
		
		this.findAction = new UpdateAction(window);
		register(this.findAction);
		this.afterUpdate = this.findAction;
		
		register(this.cutAction);
		register(this.pasteAction);
		register(this.selectAllAction);
		register(this.sortAction);
		register(this.filterAction);
		register(this.exportAction);
		register(this.moveAction);
		
		// Second session listener, added once the window exists, alongside the one from the
		// constructor.
		ItemMover.getInstance().addDataListener(new ActionRefreshDataListener(this));
		
		// Page changes re-trigger state updates so browser-dependent actions follow the active
		// part.
		window.addPageListener(new PageListenerAdapter(this));
		
	}
	
	/**
	 * Needs the window from makeActions and an active page.
	 */
	protected void updateWebBrowserActions() {
		
		// Enablement of the navigation and history icons depend on
		// both the database state and if the browser is active.
		
		IWorkbenchPage page = this.window.getActivePage();
		boolean active = page != null && (page.getActivePart() instanceof WebBrowserView);
		ItemMover session = ItemMover.getInstance();
		
		this.coolBarHistoryActions.setEnabled(session.isAttached() && !active);		
		
	}
	
	/**
	 * Updates the enablement and checked state of all actions.
	 */
	protected void refresh() {
					
		updateWebBrowserActions();
		
		ItemMover session = ItemMover.getInstance();
		
		// Save is enabled only while there are unsaved changes.
		this.saveAction.setEnabled(session.isBusyAttached());
		this.undoAction.setEnabled(session.isBusy());
		this.helpAction.setEnabled(session.hasChanged());
		
		this.selectAllAction.setEnabled(session.isAttached());
		this.filterAction.setEnabled(session.isAttached());		
		this.exportAction.setEnabled(session.isAttached());
		this.moveAction.setEnabled(session.isAttached());
		this.cutAction.setEnabled(session.isAttached());
		this.pasteAction.setEnabled(session.isAttached());
		this.sortAction.setEnabled(session.isAttached());
		this.lockAction.setEnabled(session.isAttached());
		this.reportAction.setEnabled(session.isAttached());
		this.bookmarkAction.setEnabled(session.isAttached());
		this.tagAction.setEnabled(session.isAttached());
		this.historyAction.setEnabled(session.isAttached());
		
		this.toggleAction.setEnabled(session.hasValueAndSource());
		
		// A failed toggle lookup leaves the checked state unchanged and shows the error.
		try {
			this.toggleAction.setChecked(session.hasNonZeroDelta());
		}
		catch (DatabaseException e) {
			WorkbenchController.getInstance().showError(e);
		}

		// Reflect which views are open
		if (this.window.getActivePage() != null) {

			// The toggles mirror whether the search and sync views are open on the active page.
			boolean searchViewOpen = this.window.getActivePage().findView("com.fensalix.bfolders.eclipse.SearchView") != null;
	        boolean syncViewOpen = this.window.getActivePage().findView("com.fensalix.bfolders.eclipse.SyncView") != null;
	        
	        this.searchViewAction.setChecked(searchViewOpen);	        
	        this.syncViewAction.setChecked(syncViewOpen);	        
		}
		
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		
		// The about and preferences items are added even on Cocoa so their ids stay registered;
		// they are only hidden there.
		MenuManager helpMenu = new MenuManager("&Help", "help"); 
		helpMenu.add(this.aboutAction);
		// Cocoa shows these items in its own application menu, so they are hidden here to avoid
		// showing them twice.
		if (Application.IS_COCOA) {
			// Hide the About item on Cocoa.
			IContributionItem item = helpMenu.find(this.aboutAction.getId());
			if (item != null) {
				item.setVisible(false);
			}
		}
		
		MenuManager editMenu = new MenuManager("&Edit", "edit");
		editMenu.add(this.preferencesAction);
		if (Application.IS_COCOA) {
			IContributionItem item = editMenu.find(this.preferencesAction.getId());
			if (item != null) {
				item.setVisible(false);
			}
		}
	
		menuBar.add(editMenu);
		menuBar.add(helpMenu);
	}	
	
	/**
	 * The order of toolbar.add calls below sets the left-to-right order of buttons.
	 */
	protected void fillCoolBar(ICoolBarManager coolbar) {
		
		// Style bits passed as a raw number to the toolbar manager.
		IToolBarManager toolbar = new ToolBarManager(8389632);
		
		ToolBarContributionItem toolbarContribution = new ToolBarContributionItem(toolbar, "main");
		// With no chevron, buttons that do not fit are not moved into an overflow menu.
		toolbarContribution.setUseChevron(false);		
		coolbar.add(toolbarContribution);

		ActionContributionItem syncViewActionItem = new ActionContributionItem(this.syncViewAction);
		// Forced text mode shows the label next to the icon.
		syncViewActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);

		ActionContributionItem searchViewActionItem = new ActionContributionItem(this.searchViewAction);
		searchViewActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);	

		ActionContributionItem coolBarHistoryActionItem = new ActionContributionItem(this.coolBarHistoryActions);
		coolBarHistoryActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		// Menu actions keep their item so their dropdown can be anchored to the button.
		this.coolBarHistoryActions.setContributionItem(coolBarHistoryActionItem);

		ActionContributionItem optionsActionItem = new ActionContributionItem(this.optionsAction);
		optionsActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		this.optionsAction.setContributionItem(optionsActionItem);

		ActionContributionItem coolBarViewActionsItem = new ActionContributionItem(this.coolBarViewActions);
		coolBarViewActionsItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		this.coolBarViewActions.setContributionItem(coolBarViewActionsItem);		
		
		ActionContributionItem newFolderActionItem = new ActionContributionItem(this.newFolderAction);
		newFolderActionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		
		// Add all elements to toolbar
		toolbar.add(newFolderActionItem);
		toolbar.add(coolBarHistoryActionItem);
		toolbar.add(searchViewActionItem);
		toolbar.add(syncViewActionItem);
		toolbar.add(optionsActionItem);
		toolbar.add(coolBarViewActionsItem);
	}
}
