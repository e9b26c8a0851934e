/*
 * Shows the current folder of the ItemMover singleton as a tree, with a bold header giving the
 * folder's title and icon, a small toolbar, a context menu and drag-and-drop moves. Control flows
 * two ways: tree selection and open gestures go out to WorkbenchController, while model,
 * sync-state and store listeners push changes back in through updateInput, setSelectedItems,
 * refreshTree and updateActionStates. The suppressSelection flag is shared by these paths so that
 * changes the view makes to the tree itself are not reported back to the controller as user
 * selections. createPartControl builds the widgets before registerListeners runs, and dispose
 * removes the same listeners again.
 */
package com.fensalix.bfolders.eclipse.view;

import java.util.EventObject;

import com.fensalix.bfolders.base.Callback;
import com.fensalix.bfolders.base.DataListener;
import com.fensalix.bfolders.base.ItemUtils;
import com.fensalix.bfolders.base.LifecycleListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;

import unnamed.AppActionBarAdvisor;
import unnamed.StoreEventListener;
import unnamed.DatabaseException;
import unnamed.FolderUtils;
import unnamed.ItemEvent;
import unnamed.DataStore;
import unnamed.ItemMover;
import unnamed.UiUtils;
import unnamed.WorkbenchController;

public class ItemBrowserView extends ViewPart {

	public static final String VIEW_ID = "com.fensalix.bfolders.eclipse.itemBrowserView";

	/**
	 * Folder changes reload the whole tree through updateInput, and item changes only move the
	 * tree's selection.
	 */
	ModelListener modelListener = new ModelListener();
	Callback contentListener = new Callback() {
		public void invoke() {
			updateInput();
		}
	};
	/**
	 * When a store is attached after the view was built, the store event listener is registered
	 * with it here, because registerListeners registers it only if a transport already exists.
	 */
	LifecycleListener changeListener = new LifecycleListener() {
		public void onAttached() {
			ItemMover.getInstance().getTransport().addListener(eventListener);
		}

		public void onDetached() {
		}
	};
	StoreEventListener eventListener = new StoreEventListener() {
		public void onPause(EventObject evt) {
		}

		public void onStop(EventObject evt) {
			refreshTree();
		}

		public void onUpdate(ItemEvent evt) {
			// A change of the current folder's sort mode re-sorts the tree. A changed value that is
			// not the current folder only has its own row relabelled.
			if (evt.value == ItemMover.getInstance().getValue() && "jla:sb".equals(evt.key)) {
				refreshTree();
			} else {
				treeViewer.update(evt.value, null);
			}
		}

		public void onResume(EventObject evt) {
		}

		public void onStart(EventObject evt) {
		}

	};

	/**
	 * Written by dragOver from the pointer position and read by drop, so a drop acts on the zone
	 * last shown as feedback.
	 */
	DropDirection dropDirection;

	TreeViewer treeViewer;
	Composite container;

	public class ModelListener implements DataListener {
		public void onObjectChanged(Object folder) {
			updateInput();
		}

		public void onItemsChanged(Object[] items) {
			setSelectedItems(items);
		}

		public void onChanged() {
			updateActionStates();
		}

		public void onIndexChanged() {
		}

		public void onListChanged() {
		}
	}

	/**
	 * True while the view itself changes the tree's input, selection or contents; the open and
	 * selection listeners ignore events while it is set.
	 */
	boolean suppressSelection;

	ToolBarManager toolBarManager;

	/**
	 * Runs after setup and on each onChanged from the model. Cut and copy share one test, so they
	 * are always enabled together.
	 */
	final void updateActionStates() {
		ItemMover session = ItemMover.getInstance();
		cutAction.setEnabled(session.hasSelection());
		copyAction.setEnabled(session.hasSelection());
		pasteAction.setEnabled(session.canRetry());
		deleteAction.setEnabled(session.canSelect());
		editAction.setEnabled(session.isEditActionEnabled());
		backAction.setEnabled(session.canGoBack());
		openAction.setEnabled(session.canOpen());
	}

	/**
	 * Each of these actions only forwards to WorkbenchController; setupActions binds them as the
	 * global handlers while this view is active.
	 */
	IAction editAction = new Action() {
		public void run() {
			WorkbenchController.getInstance().editSelection();
		}
	};
	IAction cutAction = new Action() {
		public void run() {
			WorkbenchController.getInstance().cutSelection();
		}
	};

	IAction copyAction = new Action() {
		public void run() {
			WorkbenchController.getInstance().copySelection();
		}
	};

	IAction pasteAction = new Action() {
		public void run() {
			WorkbenchController.getInstance().pasteItems(false);
		}
	};

	IAction deleteAction = new Action() {
		public void run() {
			WorkbenchController.getInstance().deleteSelection();
		}
	};

	IAction backAction = new Action() {
		public void run() {
			WorkbenchController.getInstance().goBack();
		}
	};

	IAction openAction = new Action() {
		public void run() {
			WorkbenchController.getInstance().openItem();
		}
	};

	private CExLabel headerLabel = null;

	private ToolBar toolBar = null;

	public ItemBrowserView() {
		super();
	}

	/**
	 * This is a callback that will allow us to create the viewer and
	 * initialize it.
	 */
	public void createPartControl(Composite parent) {

		GridData headGrid = new GridData();
		headGrid.heightHint = 30;
		headGrid.horizontalAlignment = SWT.FILL;
		headGrid.grabExcessHorizontalSpace = true;
		// With two columns the header label and the toolbar share the first row, and gridData1
		// lets the tree span both columns and take the remaining height.
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 5;
		layout.verticalSpacing = 5;
		GridData gridData1 = new org.eclipse.swt.layout.GridData();
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData1.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gridData1.horizontalSpan = 2;
		gridData1.grabExcessVerticalSpace = true;
		container = new Composite(parent, SWT.NONE);
		container.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		headerLabel = new CExLabel(container, SWT.WRAP);
		headerLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.BANNER_FONT));
		headerLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		headerLabel.setLayoutData(headGrid);
		// updateInput replaces this text with the folder title, or hides the label when there is
		// no folder.
		headerLabel.setText("Label");

		container.setLayout(layout);
		// Must come after the label so the toolbar lands in the second column, and before
		// registerListeners, whose ToolBarManager wraps this toolbar.
		createToolBar();

		treeViewer = new TreeViewer(container, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		treeViewer.setLabelProvider(new ItemLabelProvider());
		treeViewer.setContentProvider(new ItemBrowserContentProvider());
		treeViewer.setSorter(new FolderTreeSorter());
		// Hash lookup lets the viewer find a row from its element quickly, which the per-element
		// update in onUpdate and setSelection rely on.
		treeViewer.setUseHashlookup(true);
		treeViewer.getTree().setLayoutData(gridData1);

		registerListeners();
	}

	/** Registers listeners to our model and prepares actions */
	void registerListeners() {
		// Activated through this site's service, so key bindings tied to these contexts apply only
		// while the view is active.
		IContextService contextSupport = (IContextService) getSite().getService(IContextService.class);
		contextSupport.activateContext("com.fensalix.bfolders.eclipse.backspaceContext");
		contextSupport.activateContext("com.fensalix.bfolders.eclipse.browseContext");

		toolBarManager = new ToolBarManager(toolBar);
		ActionContributionItem item = new ActionContributionItem(AppActionBarAdvisor.getInstance().sortAction);
		toolBarManager.add(item);
		item = new ActionContributionItem(AppActionBarAdvisor.getInstance().goUpAction);
		toolBarManager.add(item);
		toolBarManager.update(true);

		treeViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				// Skipped during a programmatic change, so reloading or reselecting cannot trigger
				// an open.
				if (!suppressSelection) {
					WorkbenchController.getInstance().openItem();
				}
			}

		});
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent evt) {
				if (!suppressSelection) {
					IStructuredSelection selection = (IStructuredSelection) evt.getSelection();
					// An empty selection is passed on as null rather than as an empty array.
					if (selection.size() == 0)
						WorkbenchController.getInstance().setSelection((Object[]) null);
					else
						WorkbenchController.getInstance().setSelection(selection.toArray());
				}
			}
		});

		/* Drag and drop */
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		// Only move is offered. The dragged items travel through the controller's clipboard, not
		// through the transfer data.
		int operations = DND.DROP_MOVE;

		DragSource source = new DragSource(treeViewer.getTree(), operations);
		source.setTransfer(types);
		source.addDragListener(new DragSourceListener() {
			public void dragStart(DragSourceEvent event) {
				Object[] selection = ItemMover.getInstance().getValues();
				// GTK selects a pressed row only on release, so a pressed row outside the selection
				// is dragged alone.
				TreeItem pressed = treeViewer.getTree().getItem(new Point(event.x, event.y));
				// Example: with A and B selected, pressing on C drags only C, while pressing on A
				// drags A and B.
				if (pressed != null && (selection == null || !ItemUtils.contains(pressed.getData(), selection))) {
					selection = new Object[] { pressed.getData() };
				}
				// The drag is cancelled when nothing is dragged. Otherwise the dragged items are
				// put on the clipboard, and the drop later moves whatever is there.
				if (selection != null && selection.length > 0) {
					event.doit = true;
					WorkbenchController.getInstance().setClipboard(selection);
				} else {
					event.doit = false;
				}
			}

			public void dragSetData(DragSourceEvent event) {
				// Only a fixed marker is transferred; drop checks merely that data is non-null and
				// moves what dragStart put on the clipboard.
				event.data = "B-Folders";
			}

			public void dragFinished(DragSourceEvent event) {
			}
		});

		DropTarget target = new DropTarget(treeViewer.getTree(), operations);
		target.setTransfer(types);
		target.addDropListener(new DropTargetAdapter() {
			public void dragOver(DropTargetEvent event) {
				WorkbenchController.getInstance().refreshTimeout();

				boolean dropAllowed = false;
				TreeItem target = (TreeItem) event.item;
				if (target != null) {
					Object obj = target.getData();

					// Set icons
					event.feedback = DND.FEEDBACK_EXPAND | DND.FEEDBACK_SCROLL;
					if (event.item != null) {
						// Drop event coordinates are in display space, so they are mapped into the
						// tree before comparing with the row bounds.
						Point pt = Display.getCurrent().map(null, treeViewer.getTree(), event.x, event.y);
						Rectangle bounds = target.getBounds();
						// The row is split into thirds with integer division: for a row at y=40
						// with height 18, y below 46 means BEFORE, above 52 means AFTER, and 46 to
						// 52 means INSIDE. Beside drops and drops inside are checked by different
						// ItemMover tests.
						if (pt.y < bounds.y + bounds.height / 3) {
							dropDirection = DropDirection.BEFORE;
							dropAllowed = ItemMover.getInstance().canDropBeside(obj);
						} else if (pt.y > bounds.y + 2 * bounds.height / 3) {
							dropDirection = DropDirection.AFTER;
							dropAllowed = ItemMover.getInstance().canDropBeside(obj);
						} else {
							dropDirection = DropDirection.INSIDE;
							dropAllowed = ItemMover.getInstance().canMove(obj);
						}
					}
				}

				// With no row under the pointer, dropAllowed stays false and dropDirection keeps
				// its previous value.
				if (dropAllowed) {
					switch (dropDirection) {
					case BEFORE:
						event.feedback |= DND.FEEDBACK_INSERT_BEFORE;
						break;
					case AFTER:
						event.feedback |= DND.FEEDBACK_INSERT_AFTER;
						break;
					case INSIDE:
						event.feedback |= DND.FEEDBACK_SELECT;
						break;
					}
					event.detail = DND.DROP_MOVE;
				} else {
					// Clearing detail and feedback refuses the drop, so no insert mark or
					// selection highlight is shown.
					event.detail = DND.DROP_NONE;
					event.feedback = DND.FEEDBACK_NONE;
				}
			}

			public void drop(DropTargetEvent event) {
				// No data means the transfer failed, so the drop is refused and nothing is moved.
				if (event.data == null) {
					event.detail = DND.DROP_NONE;
					return;
				}

				TreeItem target = (TreeItem) event.item;
				if (target == null)
					return;
				Object obj = target.getData();
				// dropDirection comes from the last dragOver; for BEFORE and AFTER the boolean
				// tells dropAt which side of the target to use.
				if (dropDirection == DropDirection.INSIDE) {
					WorkbenchController.getInstance().moveInto(obj);
				} else {
					WorkbenchController.getInstance().dropAt(obj, dropDirection == DropDirection.BEFORE);
				}
			}
		});

		// Each registration here is undone in dispose. The transport may still be null, in which
		// case changeListener adds eventListener once a store attaches.
		ItemMover.getInstance().addDataListener(modelListener);
		ItemMover.getInstance().getSyncState().addListener(contentListener);
		ItemMover.getInstance().addLifecycleListener(changeListener);
		if (ItemMover.getInstance().getTransport() != null) {
			ItemMover.getInstance().getTransport().addListener(eventListener);
		}

		setupActions();

		// Loads the current folder and selection and sets the action states once, since the
		// listeners only react to later changes.
		updateInput();
		updateActionStates();
	}

	/**
	 * Without these removals the ItemMover singleton would keep calling into this view's disposed
	 * tree.
	 */
	public void dispose() {
		ItemMover.getInstance().removeLifecycleListener(changeListener);
		ItemMover.getInstance().getSyncState().removeListener(contentListener);
		ItemMover.getInstance().removeDataListener(modelListener);
		if (ItemMover.getInstance().getTransport() != null) {
			ItemMover.getInstance().getTransport().removeListener(eventListener);
		}
		super.dispose();
	}

	/**
	 * Routes the global actions to this view's actions and builds the context
	 * menu from actions defined in the application action bar advisor.
	 */
	private void setupActions() {
		// Each global action id is routed to this view's action of the same name.
		getViewSite().getActionBars().setGlobalActionHandler(AppActionBarAdvisor.getInstance().editAction.getId(), editAction);
		getViewSite().getActionBars().setGlobalActionHandler(AppActionBarAdvisor.getInstance().openAction.getId(), openAction);
		getViewSite().getActionBars().setGlobalActionHandler(AppActionBarAdvisor.getInstance().cutAction.getId(), cutAction);
		getViewSite().getActionBars().setGlobalActionHandler(AppActionBarAdvisor.getInstance().copyAction.getId(), copyAction);
		getViewSite().getActionBars().setGlobalActionHandler(AppActionBarAdvisor.getInstance().pasteAction.getId(), pasteAction);
		getViewSite().getActionBars().setGlobalActionHandler(AppActionBarAdvisor.getInstance().deleteAction.getId(), deleteAction);
		getViewSite().getActionBars().setGlobalActionHandler(AppActionBarAdvisor.getInstance().backAction.getId(), backAction);

		// Setup our context menu
		MenuManager manager = new MenuManager("itemBrowserContextMenuID");

		MenuManager subManager = new MenuManager("&New");
		subManager.add(AppActionBarAdvisor.getInstance().newFolderAction);
		subManager.add(new Separator());
		subManager.add(AppActionBarAdvisor.getInstance().newNoteAction);
		subManager.add(AppActionBarAdvisor.getInstance().newCardAction);
		subManager.add(AppActionBarAdvisor.getInstance().newPasswordAction);
		subManager.add(AppActionBarAdvisor.getInstance().newBookmarkAction);
		subManager.add(AppActionBarAdvisor.getInstance().newContactAction);
		subManager.add(AppActionBarAdvisor.getInstance().newCreditCardAction);
		manager.add(subManager);

		manager.add(AppActionBarAdvisor.getInstance().openAction);
		manager.add(AppActionBarAdvisor.getInstance().editAction);
		manager.add(new Separator());
		manager.add(AppActionBarAdvisor.getInstance().cutAction);
		manager.add(AppActionBarAdvisor.getInstance().copyAction);
		manager.add(AppActionBarAdvisor.getInstance().pasteAction);
		manager.add(new Separator());
		manager.add(AppActionBarAdvisor.getInstance().deleteAction);
		Menu menu = manager.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
	}

	public void setFocus() {
		treeViewer.getControl().setFocus();
	}

	/** Sets the selected items. */
	final void setSelectedItems(Object[] items) {
		IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
		// The selection comes from the model, so the flag stops the tree's selection event from
		// being sent back to the controller as a new selection.
		suppressSelection = true;
		try {
			StructuredSelection selection2;
			// A null array clears the selection instead of being passed to StructuredSelection.
			if (items == null) {
				selection2 = new StructuredSelection();
			} else {
				selection2 = new StructuredSelection(items);
			}
			// The true argument reveals the selected items, expanding and scrolling the tree as
			// needed.
			treeViewer.setSelection(selection2, true);
		} finally {
			suppressSelection = false;
		}
	}

	/** Refreshes tree, ignoring the fact that selection has changed */
	final void refreshTree() {
		// A refresh can drop selected rows that no longer exist, and the flag keeps that change
		// from being reported as a user selection.
		suppressSelection = true;
		try {
			treeViewer.refresh();
		} finally {
			suppressSelection = false;
		}
	}

	/**
	 * Resets the tree's input to the model's current folder, then restores the model's selection
	 * and header. A DatabaseException from any step is shown by the controller, and the remaining
	 * steps are skipped.
	 */
	final void updateInput() {
		Object folder = ItemMover.getInstance().getValue();
		try {
			suppressSelection = true;
			try {
				treeViewer.setInput(folder);
			} finally {
				suppressSelection = false;
			}
			// Setting new input clears the tree's selection, so the model's selection is applied
			// again afterwards.
			if (folder != null) {
				setSelectedItems(ItemMover.getInstance().getValues());
			}
			// With no folder the header is hidden rather than showing stale text.
			if (folder == null) {
				headerLabel.setVisible(false);
			} else {
				headerLabel.setVisible(true);
				DataStore store = ItemMover.getInstance().getTransport();
				headerLabel.setText(FolderUtils.getTitle(store, folder));
				headerLabel.setImage(UiUtils.getIcon(folder));
			}
		} catch (DatabaseException e) {
			WorkbenchController.getInstance().showError(e);
		}
	}

	/**
	 * This method initializes toolBar
	 * 
	 */
	private void createToolBar() {
		// The toolbar is only created here; registerListeners fills it with the sort and go-up
		// actions.
		toolBar = new ToolBar(container, SWT.FLAT);
		toolBar.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	}

}
