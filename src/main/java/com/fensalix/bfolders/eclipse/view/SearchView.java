/*
 * A workbench view that lets the user type a query, pick a node type and start a search, then
 * shows the shared result list either as a tree or as a "Nothing is found." label. Pressing Enter
 * or the Search button runs performSearch, which hands the text and type to WorkbenchController.
 * Results come back through the DataListener registered on the ItemMover singleton: a list change
 * calls updateContents, which rebuilds the result area. Selecting a tree row asks the controller
 * to reveal that item, opening a row asks it to open the item, and the back action follows
 * ItemMover's canGoBack state.
 */
package com.fensalix.bfolders.eclipse.view;

import com.fensalix.bfolders.base.DataListener;
import com.fensalix.bfolders.eclipse.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.part.ViewPart;

import unnamed.ItemMover;
import unnamed.UiUtils;
import unnamed.AppActionBarAdvisor;
import unnamed.WorkbenchController;

public class SearchView extends ViewPart {

	/**
	 * Sentinel first entry of the type combo; performSearch turns it into a null type, meaning no
	 * type filter.
	 */
	static final String ALL_TYPE = "all";

	public static final String VIEW_ID = "com.fensalix.bfolders.eclipse.SearchView";

	private Composite rootComposite = null;

	Text searchText = null;
	private Button searchButton = null;
	private Combo nodeTypeCombo = null;
	/**
	 * Exists only while results are shown; updateContents creates it together with treeViewer and
	 * nulls both when it switches to the empty label.
	 */
	private Tree resultTree = null;
	private Composite resultComposite = null;

	/**
	 * Present only while the item list is empty, never at the same time as resultTree.
	 */
	private Label emptyLabel;

	/**
	 * Null whenever the empty label is shown, so every reader must check for null.
	 */
	TreeViewer treeViewer;

	ComboViewer nodeTypeViewer;

	/**
	 * Item changes drop a stale tree selection, general changes refresh the back action's
	 * enablement, and list changes rebuild the result area; object and index changes are ignored.
	 */
	DataListener listener = new DataListener() {

		@Override
		public void onItemsChanged(Object[] items) {
			SearchView.this.onItemsChanged();
		}

		public void onObjectChanged(Object object) {

		}

		public void onChanged() {
			updateBackAction();
		}

		public void onIndexChanged() {
		}

		public void onListChanged() {
			updateContents();
		}
	};

	IAction backAction = new Action() {
		public void run() {
			WorkbenchController.getInstance().goBack();
		}
	};

	/**
	 * The root grid has two columns: the text and button fill the first row, the combo and a
	 * filler label the second, and the result area spans both columns below. setUpListeners runs
	 * last because updateContents needs resultComposite to exist.
	 */
	public void createPartControl(final Composite inComposite) {

		GridData data;
		GridLayout layout;

		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;

		layout = new GridLayout();
		layout.numColumns = 2;

		rootComposite = new Composite(inComposite, SWT.NONE);
		rootComposite.setLayout(layout);

		searchText = new Text(rootComposite, SWT.BORDER);
		searchText.setLayoutData(data);
		searchText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent key) {
				if (key.character == '\r' || key.character == '\n') {
					performSearch();
				}
			}
		});
		searchText.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent event) {
				// Select-all is deferred by a timer, 50 ms or 300 ms when Application.IS_COCOA, so
				// it runs after the focus event has been handled.
				int delay = 50;
				if (Application.IS_COCOA) {
					delay = 300;
				}

				Display.getCurrent().timerExec(delay, new Runnable() {

					@Override
					public void run() {
						// The view may be closed before the timer fires, so the widget is checked
						// before use.
						if (searchText != null & !searchText.isDisposed()) {
							searchText.selectAll();
						}
					}
				});
			}

			@Override
			public void focusLost(FocusEvent event) {

			}
		});

		searchButton = new Button(rootComposite, SWT.NONE);
		searchButton.setText("Search");
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				performSearch();
			}
		});

		createNodeTypeCombo();

		// Filler for the second column beside the combo, so the result area starts on a new row.
		new Label(rootComposite, SWT.NONE);
		createResultArea();

		nodeTypeViewer = new ComboViewer(nodeTypeCombo);
		nodeTypeViewer.setContentProvider(new NodeTypeContentProvider());
		nodeTypeViewer.setLabelProvider(new NodeTypeLabelProvider());
		// The content provider ignores its input, so any non-null object works; select(0) picks
		// the "all" entry, so the first search is unfiltered.
		nodeTypeViewer.setInput(new Object());
		nodeTypeCombo.select(0);

		setUpListeners();
	}

	final void updateBackAction() {
		ItemMover mover = ItemMover.getInstance();
		backAction.setEnabled(mover.canGoBack());
	}

	private void registerActionHandler() {
		// The back action is registered under the id of the folder action from AppActionBarAdvisor, so
		// it takes over that global handler while this view is active.
		getViewSite().getActionBars().setGlobalActionHandler(AppActionBarAdvisor.getInstance().backAction.getId(), backAction);
	}

	/**
	 * Only checks that something is selected; the element itself is not passed to openItem.
	 */
	protected void openSelection() {
		Object selectedElement = getSelectedElement();
		if (selectedElement != null) {
			WorkbenchController.getInstance().openItem();
		}
	}

	/**
	 * An empty selection reveals nothing; only the first selected element is passed on.
	 */
	final void handleSelectionChanged() {

		Object selectedElement = getSelectedElement();
		if (selectedElement != null) {
			WorkbenchController.getInstance().revealItem(selectedElement);
		}
	}

	/**
	 * Returns null while no tree exists (empty results) or nothing is selected.
	 */
	private Object getSelectedElement() {
		if (treeViewer == null) {
			return null;
		}
		return ((IStructuredSelection)treeViewer.getSelection()).getFirstElement();
	}

	/**
	 * The selection is kept only when ItemMover holds exactly the selected element, compared by
	 * identity. For example, values [a] with a selected keeps it, while null, two values, or [b]
	 * clear it.
	 */
	protected void onItemsChanged() {
		Object[] values = ItemMover.getInstance().getValues();
		if (values == null || values.length > 1) {
			clearSelection();
		} else {
			if (values[0] != getSelectedElement()) {
				clearSelection();
			}
		}
	}

	private void clearSelection() {
		if (treeViewer != null) {
			treeViewer.setSelection(new StructuredSelection());
		}
	}

	/**
	 * The listener is added before the first updateContents, so later list changes are caught;
	 * that first call builds the tree or the label from the current list.
	 */
	private void setUpListeners() {
		ItemMover.getInstance().addDataListener(listener);
		registerActionHandler();
		updateContents();
		updateBackAction();
	}

	public void setFocus() {
		searchText.setFocus();
	}

	private void createNodeTypeCombo() {
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;

		nodeTypeCombo = new Combo(rootComposite, SWT.READ_ONLY);
		nodeTypeCombo.setVisibleItemCount(10);
		nodeTypeCombo.setLayoutData(data);
	}

	@SuppressWarnings("unchecked")
	final void updateContents() {

		// The tree and the empty label are swapped so that at most one of them exists inside
		// resultComposite.
		List list = ItemMover.getInstance().getItems();
		if (list == null || list.size() != 0) {

			// results (or no result list at all): show the tree
			if (emptyLabel != null) {
				emptyLabel.dispose();
				emptyLabel = null;
			}

			// The tree and its viewer are built once and reused; later calls only reset the input.
			if (resultTree == null) {

				GridData data = new GridData();
				data.grabExcessHorizontalSpace = true;
				data.horizontalAlignment = GridData.FILL;
				data.verticalAlignment = GridData.FILL;
				data.horizontalSpan = 2;
				data.grabExcessVerticalSpace = true;

				resultTree = new Tree(resultComposite, SWT.FULL_SELECTION);
				resultTree.setHeaderVisible(false);
				resultTree.setLayoutData(data);
				resultTree.setLinesVisible(false);

				treeViewer = new TreeViewer(resultTree);
				treeViewer.setLabelProvider(new ItemLabelProvider());
				treeViewer.setContentProvider(new SearchContentProvider());
				treeViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						handleSelectionChanged();
					}
				});
				treeViewer.addOpenListener(new IOpenListener() {
					public void open(OpenEvent event) {
						openSelection();
					}
				});
			}
			treeViewer.setInput(list);
		} else {
			// Nulling treeViewer turns getSelectedElement and clearSelection into no-ops while the
			// label is shown.
			if (resultTree != null) {
				resultTree.dispose();
				resultTree = null;
				treeViewer = null;
			}
			if (emptyLabel == null) {

				GridData data = new GridData();
				data.grabExcessHorizontalSpace = true;
				data.horizontalAlignment = GridData.CENTER;
				data.verticalAlignment = GridData.CENTER;
				data.grabExcessVerticalSpace = true;

				emptyLabel = new Label(resultComposite, SWT.NONE);
				emptyLabel.setLayoutData(data);
				emptyLabel.setText("Nothing is found.");
				emptyLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			}
		}
		// Needed because children may have been created or disposed above.
		resultComposite.layout();
	}

	/**
	 * Example: with "all" chosen and text "foo", the call is startSearch("foo", null); any other
	 * entry passes its type key. Empty text is passed unchanged.
	 */
	final void performSearch() {
		IStructuredSelection selection = (IStructuredSelection)nodeTypeViewer.getSelection();

		String nodeType = (String)selection.getFirstElement();
		if (ALL_TYPE.equals(nodeType)) {
			nodeType = null;
		}
		String searchValue = searchText.getText();
		WorkbenchController.getInstance().startSearch(searchValue, nodeType);
	}

	@Override
	public void dispose() {
		// Removing the listener first keeps list changes caused by clearSearch from reaching this
		// view's widgets.
		ItemMover.getInstance().removeDataListener(listener);
		WorkbenchController.getInstance().clearSearch();
		super.dispose();
	}

	private void createResultArea() {

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		GridData data = new GridData();
		data.horizontalSpan = 2;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;

		// A white background with zero margins, so the empty label's white background blends in.
		resultComposite = new Composite(rootComposite, SWT.BORDER);
		resultComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		resultComposite.setLayoutData(data);
		resultComposite.setLayout(layout);
	}

	/**
	 * Yields "all" first, then UiUtils.TYPE_KEYS in their order, so index 0 is always the
	 * unfiltered entry.
	 */
	private static class NodeTypeContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object element) {
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(ALL_TYPE);
			list.addAll(Arrays.asList(UiUtils.TYPE_KEYS));
			return list.toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	};

	/**
	 * Shows "<All>" for the sentinel and delegates every other key to UiUtils.getTypeLabel.
	 */
	private static class NodeTypeLabelProvider extends LabelProvider {
		public String getText(Object element) {
			String typeKey = (String)element;
			if (ALL_TYPE.equals(typeKey)) {
				return "<All>";
			}
			return UiUtils.getTypeLabel(typeKey);
		}

	}
}
