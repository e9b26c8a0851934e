/*
 * Shows the folder hierarchy of the ItemMover session's DataStore in a tree, with a breadcrumb
 * label above it, and passes the user's selection, expand/collapse, open, actions and
 * drag-and-drop to WorkbenchController. Three listeners keep the view in step: store events
 * refresh or re-sync the tree, a lifecycle attach registers on the new store and reloads, and data
 * events update action enablement, selection and breadcrumb. The shared suppressEvents flag is
 * raised around every change the view makes to the viewer itself, so the viewer listeners do not
 * report those changes back to the controller. createPartControl builds the widgets and must run
 * before initViewer, which wires listeners, drag-and-drop and actions, then loads the tree.
 */
package com.fensalix.bfolders.eclipse.view;

import com.fensalix.bfolders.base.DataListener;
import com.fensalix.bfolders.base.LifecycleListener;
import com.fensalix.bfolders.eclipse.Application;

import java.util.ArrayList;
import java.util.EventObject;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;

import unnamed.AppActionBarAdvisor;
import unnamed.StoreEventListener;
import unnamed.DataStore;
import unnamed.ChildIterator;
import unnamed.DnsBaseException;
import unnamed.FolderUtils;
import unnamed.IconKey;
import unnamed.ItemEvent;
import unnamed.ItemImages;
import unnamed.ItemMover;
import unnamed.WorkbenchController;

/**
 * Workbench view showing the folder hierarchy as a tree, with a breadcrumb
 * label for the current folder above it.
 */

public class FolderTreeView extends ViewPart {

	/**
	 * The ID of the view.
	 */
	public static final String VIEW_ID = "com.fensalix.bfolders.eclipse.folderTreeView";

	private Composite container = null;

	private Tree tree = null;

	/**
	 * Zone of the row under the pointer (before, inside or after), written by each dragOver and
	 * read by drop, so a drop acts on the last zone computed.
	 */
	DropDirection dropDirection;

	TreeViewer viewer;

	/**
	 * While true, the selection and expand/collapse listeners return at once; every setter clears
	 * it in a finally block so an exception cannot leave those listeners muted.
	 */
	boolean suppressEvents;

	/**
	 * Registered on the current store in initViewer and again on each attach; removed in dispose.
	 */
	StoreEventListener modelListener = new StoreEventListener() {

		@Override
		public void onStart(EventObject data) {
		}

		@Override
		public void onStop(EventObject data) {
			// A stop refreshes all rows first, then redraws the breadcrumb for the current folder.
			refreshTree();
			revealCurrentFolder();
		}

		@Override
		public void onUpdate(ItemEvent event) {
			// One key refreshes the whole tree, another re-syncs only the expansion of
			// event.value, and any other key relabels just that element.
			if ("jla:sb".equals(event.key)) {
				refreshTree();
			} else if ("jla:cl".equals(event.key)) {
				// Raised so the setExpandedState call inside the sync does not fire
				// treeExpanded/treeCollapsed and write the same closed flag back through the
				// controller.
				suppressEvents = true;
				try {
					try {
						syncExpandedState(ItemMover.getInstance().getTransport(),
								event.value);
					} catch (DnsBaseException e) {
						WorkbenchController.getInstance().showError(e);
					}
				} finally {
					suppressEvents = false;
				}
			} else {
				viewer.update(event.value, null);
			}
		}

		@Override
		public void onPause(EventObject data) {
			// Pause and resume both rebuild the tree from a fresh input rather than refreshing it.
			reloadTree();
		}

		@Override
		public void onResume(EventObject data) {
			reloadTree();
		}

	};

	private LifecycleListener sessionListener = new LifecycleListener() {

		@Override
		public void onAttached() {
			// A newly attached session may have a different store, so the store listener is added
			// to it before the tree is rebuilt from it.
			ItemMover.getInstance().getTransport().addListener(modelListener);
			reloadTree();
		}

		@Override
		public void onDetached() {
		}

	};

	private DataListener folderListener = new DataListener() {

		@Override
		public void onChanged() {
			updateActionStates();
		}

		@Override
		public void onItemsChanged(Object[] items) {
		}

		@Override
		public void onObjectChanged(Object object) {
			// The new current folder is selected quietly, then the breadcrumb is rebuilt for it.
			selectElement(object);
			revealCurrentFolder();
		}

		@Override
		public void onIndexChanged() {
		}

		@Override
		public void onListChanged() {
		}

	};

	public void updateActionStates() {

		ItemMover session = ItemMover.getInstance();

		// Each action is enabled by the check of what it runs.
		editAction.setEnabled(session.canEdit());
		openAction.setEnabled(session.canOpen());
		cutAction.setEnabled(session.canCut());
		copyAction.setEnabled(session.canCopy());
		pasteAction.setEnabled(session.canRetry());
		deleteAction.setEnabled(session.canDelete());
		backAction.setEnabled(session.canGoBack());
	}

	/**
	 * The seven actions below are bound as global handlers in registerActions; each run only
	 * delegates to the controller, and updateActionStates sets their enablement.
	 */
	IAction editAction = new Action() {

		public void run() {
			WorkbenchController.getInstance().editSelected();
		}
	};

	IAction openAction = new Action() {

		public void run() {
			WorkbenchController.getInstance().openItem();
		}
	};

	IAction cutAction = new Action() {

		public void run() {
			WorkbenchController.getInstance().cutSelected();
		}
	};

	IAction copyAction = new Action() {

		public void run() {
			WorkbenchController.getInstance().copySelected();
		}
	};

	IAction pasteAction = new Action() {

		public void run() {
			WorkbenchController.getInstance().pasteItems(false);
		}
	};

	IAction deleteAction = new Action() {

		public void run() {
			WorkbenchController.getInstance().deleteFolder();
		}
	};

	IAction backAction = new Action() {

		public void run() {
			WorkbenchController.getInstance().goBack();
		}
	};

	private CExLabel breadcrumbLabel = null;

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// One-column grid: the label fills the width at a fixed 30 pixel height, and the tree
		// fills the remaining width and height.
		GridData cExLabelGridData = new GridData();
		cExLabelGridData.horizontalAlignment = GridData.FILL;
		cExLabelGridData.heightHint = 30;
		cExLabelGridData.grabExcessHorizontalSpace = true;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		container = new Composite(parent, SWT.NONE);
		container.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		breadcrumbLabel = new CExLabel(container, SWT.RIGHT);
		// Placeholder only; revealCurrentFolder at the end of initViewer replaces it.
		breadcrumbLabel.setText("breadcrumbsLabel");
		breadcrumbLabel.setWrapped(true);
		breadcrumbLabel.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.BANNER_FONT));
		breadcrumbLabel.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		breadcrumbLabel.setLayoutData(cExLabelGridData);
		container.setLayout(gridLayout);
		tree = new Tree(container, SWT.FULL_SELECTION | SWT.BORDER);
		tree.setLayoutData(gridData);
		// The viewer wraps the tree created just above, so it can only be set up after it.
		initViewer();

	}

	/**
	 * Selects element without causing events.
	 */
	protected void selectElement(Object element) {
		// Compared by identity; when the element is already first in the selection nothing is set,
		// avoiding a redundant reveal. A null element clears the selection, and the true flag
		// scrolls the new row into view.
		Object current = ((IStructuredSelection) viewer.getSelection())
				.getFirstElement();
		if (current != element) {
			suppressEvents = true;
			try {
				ISelection newSelection = 
						element == null? new StructuredSelection() : new StructuredSelection(element);
				viewer.setSelection(
						newSelection, true);
			} finally {
				suppressEvents = false;
			}
		}
	}

	final void revealCurrentFolder() {
		try {
			// Only the breadcrumb is updated here; a store error is shown to the user instead of
			// being thrown.
			updateBreadcrumb(ItemMover.getInstance().getValue());
		} catch (DnsBaseException e) {
			WorkbenchController.getInstance().showError(e);
		}
	}

	final void refreshTree() {
		suppressEvents = true;
		try {
			viewer.refresh();
		} finally {
			suppressEvents = false;
		}
	}

	final void reloadTree() {
		suppressEvents = true;
		try {
			// A fresh input object makes the viewer drop its items and query the content provider
			// again.
			viewer.setInput(new Object());
			// Expansion comes before selection so the rows leading to the current folder exist.
			// selectElement is the last step because its own finally clears suppressEvents.
			expandToRoot();
			selectElement(ItemMover.getInstance().getValue());
		} finally {
			suppressEvents = false;
		}
	}

	/**
	 * Returns quietly when no store is attached or the store has no root.
	 */
	private void expandToRoot() {
		DataStore store = ItemMover.getInstance().getTransport();
		if (store == null)
			return;
		Object root = store.getRoot();
		if (root == null)
			return;
		expandRecursively(store, root);
	}

	/**
	 * Ignores expandable state - expands only based on closed.
	 */
	private void expandRecursively(DataStore store, Object folder) {
		// Each folder is synced before its children are visited, so expanding the parent has
		// created their rows. An exception is caught at the level where it happens, so the
		// parent's loop goes on with the remaining siblings.
		try {
			syncExpandedState(store, folder);
			ChildIterator i = store.getChildren(folder);
			while (i.hasNext()) {
				Object child = i.next();
				if (store.isFolder(child)) {
					expandRecursively(store, child);
				}
			}
		} catch (DnsBaseException e) {
			WorkbenchController.getInstance().showError(e);
		}
	}

	/**
	 * Syncs tree expanded state with folder closed state
	 */
	final void syncExpandedState(DataStore store, Object folder) {
		boolean closed = FolderUtils.isClosed(store, folder);
		// Changes the row only when it is out of step: a closed folder shown expanded (true ==
		// true) is collapsed, and an open folder shown collapsed (false == false) is expanded.
		if (viewer.getExpandedState(folder) == closed) {
			viewer.setExpandedState(folder, !closed);
		}
	}

	private void initViewer() {
		// The backspace context is activated only on Cocoa; the browse context is always active.
		IContextService service = (IContextService) getSite().getService(
				IContextService.class);
		if (Application.IS_COCOA) {
			service
					.activateContext("com.fensalix.bfolders.eclipse.backspaceContext");
		}
		service.activateContext("com.fensalix.bfolders.eclipse.browseContext");

		viewer = new TreeViewer(tree);
		viewer.setContentProvider(new FolderTreeContentProvider());
		viewer.setLabelProvider(new FolderTreeLabelProvider());
		viewer.setSorter(new FolderTreeSorter());
		// Hash lookup speeds finding the item for an element, and relies on elements having
		// consistent equals and hashCode.
		viewer.setUseHashlookup(true);
		viewer
				.addSelectionChangedListener(new org.eclipse.jface.viewers.ISelectionChangedListener() {

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// Only user-driven changes reach the controller as the selected item.
						if (suppressEvents)
							return;
						Object o = ((IStructuredSelection) event
								.getSelection()).getFirstElement();
						WorkbenchController.getInstance().selectItem(o);
					}
				});

		viewer.addOpenListener(new IOpenListener() {

			@Override
			public void open(OpenEvent event) {
				WorkbenchController.getInstance().activateSelection();
			}
		});

		viewer
				.addTreeListener(new ITreeViewerListener() {

					@Override
					public void treeCollapsed(TreeExpansionEvent event) {
						// A user collapse stores the folder as closed, so later syncExpandedState
						// calls and reloads keep it collapsed.
						if (suppressEvents)
							return;
						final Object element = event.getElement();
						WorkbenchController.getInstance().runOnUi(new Runnable() {
							public void run() {
								WorkbenchController.getInstance().setFolderClosed(
										element, true);
							}
						});
					}

					@Override
					public void treeExpanded(TreeExpansionEvent event) {
						// A user expand clears the closed flag, the reverse of treeCollapsed.
						if (suppressEvents)
							return;
						final Object element = event.getElement();
						WorkbenchController.getInstance().runOnUi(new Runnable() {

							@Override
							public void run() {
								WorkbenchController.getInstance().setFolderClosed(
										element, false);
							}
						});
					}
				});

		// Paired with the removals in dispose. The store listener is added now only if a store
		// exists; otherwise onAttached adds it later.
		ItemMover.getInstance().addDataListener(folderListener);
		ItemMover.getInstance().addLifecycleListener(sessionListener);
		if (ItemMover.getInstance().getTransport() != null)
			ItemMover.getInstance().getTransport().addListener(modelListener);

		// D&D
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		// Only moves are offered, carried as text.
		int operations = DND.DROP_MOVE;
		DragSource tds = new DragSource(viewer.getTree(), operations);
		tds.setTransfer(types);
		tds.addDragListener(new DragSourceListener() {
			public void dragStart(DragSourceEvent event) {
				// The root folder cannot be dragged. The dragged item is the row under the press
				// (GTK selects it only on release), else the current folder. It is handed over
				// through the controller clipboard.
				TreeItem pressed = viewer.getTree().getItem(new Point(event.x, event.y));
				Object folder = pressed != null ? pressed.getData() : ItemMover.getInstance().getValue();
				if (folder == ItemMover
						.getInstance().getTransport().getRoot()) {
					event.doit = false;
					return;
				}
				event.doit = true;
				WorkbenchController.getInstance().setClipboard(
						new Object[] { folder });
			}

			public void dragSetData(DragSourceEvent event) {
				// The payload is a fixed marker string; the dragged folder itself travels through
				// the controller clipboard set in dragStart.
				event.data = "B-Folders";
			}

			public void dragFinished(DragSourceEvent event) {
			}
		});

		DropTarget tdt = new DropTarget(viewer.getTree(), operations);
		tdt.setTransfer(types);
		tdt.addDropListener(new DropTargetAdapter() {
			public void dragOver(DropTargetEvent event) {
				// Called on each hover step while dragging, so a long drag keeps the controller's
				// timeout fresh.
				WorkbenchController.getInstance().refreshTimeout();
				boolean showFeedback = false;
				TreeItem currentTarget = (TreeItem) event.item;
				if (currentTarget != null) {
					Object target = currentTarget.getData();
					event.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
					if (event.item != null) {
						// Drop event coordinates are display-relative, so they are mapped into the
						// tree before being compared with the row bounds.
						Point p = Display.getCurrent().map(
								null,
								viewer.getTree(),
								event.x, event.y);
						Rectangle bounds = currentTarget.getBounds();
						// The row is split into thirds with integer division: for bounds.y 40 and
						// height 18, y below 46 is BEFORE, y above 52 is AFTER, and 46 to 52 is
						// INSIDE.
						if (p.y < bounds.y + bounds.height / 3) {
							dropDirection = DropDirection.BEFORE;
							showFeedback = ItemMover.getInstance()
									.canDropBeside(target);
						} else if (p.y > bounds.y + 2 * bounds.height / 3) {
							dropDirection = DropDirection.AFTER;
							showFeedback = ItemMover.getInstance()
									.canDropBeside(target);
						} else {
							dropDirection = DropDirection.INSIDE;
							// Dropping inside a folder is checked with canMove, while dropping
							// beside it is checked with canDropBeside.
							showFeedback = ItemMover.getInstance()
									.canMove(target);
						}
					}
				}
				if (showFeedback) {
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
					// A refused zone clears all feedback, including the scroll and expand set
					// above.
					event.detail = DND.DROP_NONE;
					event.feedback = DND.FEEDBACK_NONE;
				}
			}

			public void drop(DropTargetEvent event) {
				// A drop without data is refused; the content itself is never read, because the
				// moved items come from the clipboard.
				if (event.data == null) {
					event.detail = DND.DROP_NONE;
					return;
				}
				TreeItem target = (TreeItem) event.item;
				if (target == null)
					return;
				WorkbenchController wc = WorkbenchController.getInstance();
				Object targetObject = target.getData();
				// Uses the zone from the last dragOver: INSIDE moves into the target, and the
				// other zones place beside it, before when the zone is BEFORE.
				if (dropDirection == DropDirection.INSIDE) {
					wc.moveInto(targetObject);
				} else {
					wc.dropAt(targetObject,
							dropDirection == DropDirection.BEFORE);
				}
			}
		});

		// Actions are registered before the first load, and enablement and breadcrumb are updated
		// only once the tree holds data.
		registerActions();

		reloadTree();
		updateActionStates();
		revealCurrentFolder();
	}

	private void registerActions() {

		// While this view is active, the workbench edit, open, cut, copy, paste, delete and back
		// commands run this view's actions.
		getViewSite().getActionBars().setGlobalActionHandler(
				AppActionBarAdvisor.getInstance().editAction.getId(),
				editAction);
		getViewSite().getActionBars().setGlobalActionHandler(
				AppActionBarAdvisor.getInstance().openAction.getId(),
				openAction);
		getViewSite().getActionBars().setGlobalActionHandler(
				AppActionBarAdvisor.getInstance().cutAction.getId(), cutAction);
		getViewSite().getActionBars().setGlobalActionHandler(
				AppActionBarAdvisor.getInstance().copyAction.getId(),
				copyAction);
		getViewSite().getActionBars().setGlobalActionHandler(
				AppActionBarAdvisor.getInstance().pasteAction.getId(),
				pasteAction);
		getViewSite().getActionBars().setGlobalActionHandler(
				AppActionBarAdvisor.getInstance().deleteAction.getId(),
				deleteAction);
		getViewSite().getActionBars().setGlobalActionHandler(
				AppActionBarAdvisor.getInstance().backAction.getId(),
				backAction);

		// The context menu shows the advisor's shared action instances, not the view's handler
		// actions.
		MenuManager popupMenuManager = new MenuManager(
				"folderTreeContextMenuID");

		MenuManager subMenuManager = new MenuManager("&New");

		subMenuManager.add(AppActionBarAdvisor.getInstance().newFolderAction);
		subMenuManager.add(new Separator());
		subMenuManager.add(AppActionBarAdvisor.getInstance().newNoteAction);
		subMenuManager.add(AppActionBarAdvisor.getInstance().newCardAction);
		subMenuManager.add(AppActionBarAdvisor.getInstance().newPasswordAction);
		subMenuManager.add(AppActionBarAdvisor.getInstance().newBookmarkAction);
		subMenuManager.add(AppActionBarAdvisor.getInstance().newContactAction);
		subMenuManager.add(AppActionBarAdvisor.getInstance().newCreditCardAction);

		popupMenuManager.add(subMenuManager);
		popupMenuManager
				.add(AppActionBarAdvisor.getInstance().editAction);
		popupMenuManager.add(new Separator());
		popupMenuManager.add(AppActionBarAdvisor.getInstance().cutAction);
		popupMenuManager.add(AppActionBarAdvisor.getInstance().copyAction);
		popupMenuManager.add(AppActionBarAdvisor.getInstance().pasteAction);
		popupMenuManager.add(new Separator());
		popupMenuManager.add(AppActionBarAdvisor.getInstance().deleteAction);

		Menu menu = popupMenuManager
				.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
	}

	@Override
	public void dispose() {
		// Unregisters every listener added in initViewer; the store listener is removed only from
		// the store attached at this moment.
		ItemMover.getInstance().removeDataListener(folderListener);
		ItemMover.getInstance().removeLifecycleListener(sessionListener);
		if (ItemMover.getInstance().getTransport() != null)
			ItemMover.getInstance().getTransport()
					.removeListener(modelListener);
		super.dispose();
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		tree.setFocus();
	}

	/**
	 * Builds the path text from the folder up to the root. Root shows a fixed text with default
	 * font; one level shows ">". Deeper folders drop the current folder's own title: for root > A
	 * > B > C with C current, temp is [C, B, A], the loop takes A then B, giving "> A > B >".
	 */
	private void updateBreadcrumb(Object tn) {
		if (tn == null) {
			breadcrumbLabel.setText("");
			breadcrumbLabel.setImage(null);
		} else {
			ArrayList<String> temp = new ArrayList<String>(10);
			DataStore store = ItemMover.getInstance().getTransport();
			Object root = store.getRoot();
			if (tn == root) {
				breadcrumbLabel.setText("[The top of the folder structure]");
				breadcrumbLabel.setFont(null);
				breadcrumbLabel.setImage(null);
				return;
			}
			// collect folder names from the current folder up to the root
			while (tn != root) {
				temp.add(FolderUtils.getTitle(store, tn));
				// The walk relies on the parent chain reaching the root by identity.
				tn = ItemMover.getInstance().getTransport().getParent(tn);
			}
			// we are in the top level, no need to show "> >"
			if (temp.size() == 1) {
				breadcrumbLabel.setText(">");
				breadcrumbLabel.setImage(ItemImages.getImage(IconKey.B_FOLDERS));
				breadcrumbLabel.setFont(JFaceResources.getFontRegistry()
						.getBold(JFaceResources.BANNER_FONT));

			} else {
				String breadcrumb = "";
				// Runs down to index 1, so index 0, the current folder's title, is never shown.
				for (int i = temp.size() - 1; i > 0; i--) {
					if (breadcrumb.length() > 0)
						breadcrumb += " > ";
					breadcrumb += temp.get(i);
				}
				if (breadcrumb.length() > 0)
					breadcrumb += " >";
				breadcrumbLabel.setImage(ItemImages.getImage(IconKey.B_FOLDERS));
				breadcrumbLabel.setText("> "
						+ breadcrumb);
				// Restores the bold banner font that the root branch cleared.
				breadcrumbLabel.setFont(JFaceResources.getFontRegistry()
						.getBold(JFaceResources.BANNER_FONT));
			}
		}
	}

}
