/*
 * Shows the single value held by ItemMover as a view with a header (icon, title, modified and
 * created dates), a small toolbar and a scrollable form below it. createPartControl builds the
 * header, then the scrolled area, then calls setupToolBar, which registers listeners with
 * ItemMover and its transport and fills the view for the first time. Data events reach
 * ModelListener, which calls refreshHeader, rebuildContent or updateContent, and a sync-state
 * callback also rebuilds the form. The form widget in formContent is replaced on each rebuild, and
 * the cut, copy, paste and delete actions act on whichever instance is current. dispose removes
 * the listeners that setupToolBar added.
 */
package com.fensalix.bfolders.eclipse.view;

import com.fensalix.bfolders.base.Callback;
import com.fensalix.bfolders.base.DataListener;
import com.fensalix.bfolders.base.LifecycleListener;

import java.text.DateFormat;
import java.util.Date;
import java.util.EventObject;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.part.ViewPart;

import unnamed.AppActionBarAdvisor;
import unnamed.StoreEventListener;
import unnamed.DataStore;
import unnamed.DnsBaseException;
import unnamed.EditSelectionAction;
import unnamed.EditorComposite;
import unnamed.ItemEvent;
import unnamed.ItemMover;
import unnamed.MenuComposite;
import unnamed.NoSelectionPanel;
import unnamed.UiUtils;
import unnamed.WorkbenchController;

public class FormViewPart extends ViewPart {

    /**
     * Global copy handler that works through formContent, so it acts on whichever form the latest
     * rebuildContent built.
     */
    Action copyAction = new Action() {

        public void run() {
            formContent.copy();
        }

    };

    /**
     * Routes ItemMover data events. An items change refreshes both header and form, and a list
     * change rebuilds only the form. A general change goes through updateContent, which rebuilds
     * only if the edit mode has flipped. Object and index changes are ignored.
     */
    public class ModelListener implements DataListener {

        final FormViewPart formPart;

        public ModelListener(FormViewPart formPart) {
            this.formPart = formPart;
        }

        public void onItemsChanged(Object[] items) {
            formPart.refreshHeader();
            formPart.rebuildContent();
        }

        public void onChanged() {
            formPart.updateContent();
        }

        public void onObjectChanged(Object item) {

        }

        public void onIndexChanged() {

        }

        public void onListChanged() {
            formPart.rebuildContent();
        }

    };

    IAction openAction = new Action() {

        public void run() {
            WorkbenchController.getInstance().openItem();
        }

    };

    public static final String FORM_VIEW_ID = "com.fensalix.bfolders.eclipse.view.FormView";

    ModelListener modelListener = new ModelListener(this);

    /**
     * When ItemMover attaches, its current transport gets editEventListener. setupToolBar
     * registers it only if a transport already existed when the view was built.
     */
    LifecycleListener stateListener = new LifecycleListener() {

        public void onDetached() {
        }

        public void onAttached() {
            DataStore store = ItemMover.getInstance().getTransport();
            store.addListener(editEventListener);
        }

    };

    /**
     * Registered on ItemMover's sync state; each callback rebuilds the form but leaves the header
     * as it is.
     */
    Callback contentListener = new Callback() {

        public void invoke() {
            rebuildContent();
        }

    };

    Action cutAction = new Action() {

        public void run() {
            formContent.cut();
        }

    };

    Action deleteAction = new Action() {

        public void run() {
            formContent.delete();
        }

    };

    Action pasteAction = new Action() {

        public void run() {
            formContent.paste();
        }

    };

    /**
     * Width hint in pixels passed to computeSize when sizing the form; the height is left to
     * SWT.DEFAULT.
     */
    private static final int defaultWidth = 250;

    /**
     * Registered on the transport in setupToolBar and onAttached, and removed in dispose; every
     * callback body is empty.
     */
    StoreEventListener editEventListener = new StoreEventListener() {

        public void onPause(EventObject event) {
        }

        public void onStop(EventObject event) {
        }

        public void onUpdate(ItemEvent event) {
        }

        public void onStart(EventObject event) {
        }

        public void onResume(EventObject event) {
        }

    };

    IAction backAction = new Action() {

        public void run() {
            WorkbenchController.getInstance().goBack();
        }

    };

    DateFormat dateFormat = DateFormat.getDateTimeInstance();

    private Composite parentComposite = null;

    EditorComposite formContent;

    EditSelectionAction editAction = new EditSelectionAction();

    private ScrolledComposite scrolledComposite = null;

    private MenuManager contextMenuManager;

    private Composite headerComposite = null;

    private CExLabel titleLabel = null;

    private Label modifiedLabel = null;

    private Label createdLabel = null;

    private ToolBar toolBar = null;

    public FormViewPart() {
    }

    /**
     * Fills the header from ItemMover's single value. ItemMover's flags are checked in order to
     * pick the title: isEnabled gives "New " plus the type label, otherwise isBusy gives "Edit "
     * plus the label, otherwise the bare label is used. With both flags true, the title reads "New
     * " plus the label. With no value, the icon, title and both dates are cleared.
     */
    final void refreshHeader() {
        DataStore db = ItemMover.getInstance().getTransport();

        try {
            Image icon = null;
            String title = "";
            String modifiedDate = "";
            String createdDate = "";
            Object item = ItemMover.getInstance().getSingleValue();
            if (item == null) {
                icon = null;
                title = "";
                modifiedDate = "";
                createdDate = "";
            } else {
                String typeName = UiUtils.getTypeLabel(db.getType(item));
                if (ItemMover.getInstance().isEnabled()) {
                    title = "New " + typeName;
                } else if (ItemMover.getInstance().isBusy()) {
                    title = "Edit " + typeName;
                } else {
                    title = typeName;
                }
                long modifiedTime = db.getModifiedTime(item);
                long createdTime = db.getCreatedTime(item);
                // Dates use the MEDIUM date style and SHORT time style, and the stored times are
                // passed to java.util.Date as millisecond values.
                DateFormat dateFormat = DateFormat.getDateTimeInstance(
                        DateFormat.MEDIUM, DateFormat.SHORT);
                modifiedDate = dateFormat.format(new Date(modifiedTime));
                createdDate = dateFormat.format(new Date(createdTime));
                icon = UiUtils.getItemIcon(item);
            }
            titleLabel.setImage(icon);
            titleLabel.setText(title);

            modifiedLabel.setText(modifiedDate);
            createdLabel.setText(createdDate);
            // The header is laid out again because the new texts and icon can change label widths.
            headerComposite.layout();
        } catch (DnsBaseException e) {
            WorkbenchController.getInstance().showError(e);
        }
    }

    /**
     * Replaces the form widget for the current single value. The old form is disposed first, so
     * only one content child lives in the scrolled composite.
     */
    final void rebuildContent() {
        try {
            if (formContent != null) {
                formContent.dispose();
                formContent = null;
            }
            Object item = ItemMover.getInstance().getSingleValue();
            if (item == null) {
                // With no value, a placeholder panel is shown; it gets no context menu and no
                // explicit sizing.
                formContent = new NoSelectionPanel(scrolledComposite);
                scrolledComposite.setContent(formContent);
            } else {
                DataStore db = ItemMover.getInstance().getTransport();
                // createContextMenu returns null unless ItemMover is busy, so read-only forms get
                // no menu.
                Menu ctxMenu = createContextMenu();
                formContent = new MenuComposite(scrolledComposite, ctxMenu);
                scrolledComposite.setContent(formContent);
                boolean editable = ItemMover.getInstance().isBusy();
                formContent.setEntry(db, item, editable);
                // The form is sized at 250 pixels wide with its natural height. Using that as the
                // min size makes the scrolled composite show scrollbars once the viewport is
                // smaller, while expand mode stretches the form when the viewport is larger.
                Point size = formContent.computeSize(defaultWidth,
                        SWT.DEFAULT);

                formContent.setSize(size);
                scrolledComposite.setMinSize(size);

                scrolledComposite.layout(true, true);
                // refresh is called only for editable forms, and only after the layout pass.
                if (editable) {
                    formContent.refresh();
                }
            }
        } catch (DnsBaseException e) {
            WorkbenchController.getInstance().showError(e);
        }

    }

    /**
     * Builds a fresh cut/copy/paste context menu for edit mode. The previous manager is disposed
     * first so that menus do not pile up across rebuilds.
     */
    private Menu createContextMenu() {
        if (contextMenuManager != null) {
            contextMenuManager.dispose();
            contextMenuManager = null;
        }
        Menu ctxMenu;
        if (ItemMover.getInstance().isBusy()) {
            contextMenuManager = new MenuManager("formViewContextMenuID");
            contextMenuManager.add(AppActionBarAdvisor.getInstance().cutAction);
            contextMenuManager.add(AppActionBarAdvisor.getInstance().copyAction);
            contextMenuManager.add(AppActionBarAdvisor.getInstance().pasteAction);
            contextMenuManager.addMenuListener(new IMenuListener() {

                // Before each showing, cut, copy, paste and delete are enabled from the form's
                // canCut, hasSelection, canPaste and canDelete answers rather than left on.
                public void menuAboutToShow(IMenuManager manager) {
                    updateActionStates(true);
                }

            });

            ctxMenu = contextMenuManager.createContextMenu(scrolledComposite);
        } else {
            ctxMenu = null;
        }
        return ctxMenu;
    }

    /**
     * This method initializes this
     * 
     */
    public void createPartControl(Composite parent) {
        // Order matters here. createHeader also creates toolBar, and setupToolBar needs both
        // toolBar and scrolledComposite because it ends with rebuildContent. The header is created
        // before the scrolled composite so that it takes the first grid row.
        GridLayout gridLayout2 = new GridLayout();
        gridLayout2.verticalSpacing = 5;
        gridLayout2.numColumns = 1;
        gridLayout2.marginHeight = 5;
        parentComposite = new Composite(parent, SWT.NONE);
        parentComposite.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WHITE));
        createHeader();
        parentComposite.setLayout(gridLayout2);
        createScrolledComposite();
        setupToolBar();
    }

    /**
     * Gaining focus resets cut, copy, paste and delete to enabled and rechecks edit, open and back
     * against ItemMover.
     */
    public void setFocus() {
        updateActionStates(false);
    }

    /**
     * Fills the header toolbar with edit, save and undo, hooks this view into ItemMover events,
     * then renders once. rebuildContent runs before updateContent so that there is a form whose
     * editable flag can be compared with isBusy.
     */
    private void setupToolBar() {
        ToolBarManager tbm = new ToolBarManager(toolBar);
        tbm.add(new ActionContributionItem(editAction));
        tbm.add(new ActionContributionItem(AppActionBarAdvisor.getInstance().saveAction));
        tbm.add(new ActionContributionItem(AppActionBarAdvisor.getInstance().undoAction));
        tbm.update(true);
        ItemMover.getInstance().addDataListener(modelListener);
        ItemMover.getInstance().addLifecycleListener(stateListener);
        ItemMover.getInstance().getSyncState().addListener(contentListener);
        // The transport can be null when the view opens; in that case stateListener registers
        // editEventListener on attach.
        if (ItemMover.getInstance().getTransport() != null) {
            ItemMover.getInstance().getTransport().addListener(editEventListener);
        }
        registerGlobalActions();

        rebuildContent();
        refreshHeader();
        updateContent();
    }

    /**
     * Binds this view's actions to the ids of the application-wide actions, so those commands run
     * here while this view is active.
     */
    private void registerGlobalActions() {
        getViewSite().getActionBars().setGlobalActionHandler(
                AppActionBarAdvisor.getInstance().editAction.getId(),
                editAction);

        getViewSite().getActionBars().setGlobalActionHandler(
                AppActionBarAdvisor.getInstance().openAction.getId(),
                openAction);

        getViewSite().getActionBars().setGlobalActionHandler(
                AppActionBarAdvisor.getInstance().cutAction.getId(),
                cutAction);

        getViewSite().getActionBars().setGlobalActionHandler(
                AppActionBarAdvisor.getInstance().copyAction.getId(), copyAction);

        getViewSite().getActionBars().setGlobalActionHandler(
                AppActionBarAdvisor.getInstance().pasteAction.getId(),
                pasteAction);

        getViewSite().getActionBars().setGlobalActionHandler(
                AppActionBarAdvisor.getInstance().deleteAction.getId(),
                deleteAction);

        getViewSite().getActionBars().setGlobalActionHandler(
                AppActionBarAdvisor.getInstance().backAction.getId(),
                backAction);

    }

    /**
     * Releases the context menu manager and removes the listeners added in setupToolBar before the
     * part itself is disposed.
     */
    @Override
    public void dispose() {
        if (contextMenuManager != null) {
            contextMenuManager.dispose();
        }
        ItemMover.getInstance().getSyncState().removeListener(contentListener);
        ItemMover.getInstance().removeLifecycleListener(stateListener);
        ItemMover.getInstance().removeDataListener(modelListener);

        if (ItemMover.getInstance().getTransport() != null) {
            ItemMover.getInstance().getTransport().removeListener(editEventListener);
        }

        super.dispose();
    }

    /**
     * Updates the action states and rebuilds the form when the edit mode has
     * changed.
     */
    final void updateContent() {
        updateActionStates(false);

        // Example: a form built read-only while isBusy has since become true gives false != true,
        // so the header and form are rebuilt in edit mode. If the two flags match, only the action
        // states change.
        if (formContent != null
                && formContent.isEditable() != ItemMover.getInstance().isBusy()) {
            refreshHeader();
            rebuildContent();
        }
    }

    /**
     * Edit, open and back follow ItemMover on every call. With contextMenu true, cut, copy, paste
     * and delete follow the current form and are disabled when no form exists. With false they are
     * all enabled without checking the form.
     */
    public void updateActionStates(boolean contextMenu) {
        ItemMover itemMover = ItemMover.getInstance();

        editAction.setEnabled(itemMover.isEditActionEnabled());

        openAction.setEnabled(itemMover.canOpen());
        backAction.setEnabled(itemMover.canGoBack());

        if (contextMenu) {
            cutAction.setEnabled(formContent != null && formContent.canCut());
            copyAction.setEnabled(formContent != null
                    && formContent.hasSelection());
            pasteAction.setEnabled(formContent != null
                    && formContent.canPaste());
            deleteAction.setEnabled(formContent != null
                    && formContent.canDelete());
        } else {
            cutAction.setEnabled(true);
            copyAction.setEnabled(true);
            pasteAction.setEnabled(true);
            deleteAction.setEnabled(true);
        }
    }

    /**
     * This method initializes scrolledComposite
     * 
     */
    private void createScrolledComposite() {
        // The form area fills the remaining space in both directions below the header.
        GridData gridData3 = new GridData();
        gridData3.grabExcessHorizontalSpace = true;
        gridData3.horizontalAlignment = GridData.FILL;
        gridData3.verticalAlignment = GridData.FILL;
        gridData3.grabExcessVerticalSpace = true;
        scrolledComposite = new ScrolledComposite(parentComposite, SWT.BORDER
                | SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setAlwaysShowScrollBars(false);
        scrolledComposite.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WHITE));
        scrolledComposite.setLayoutData(gridData3);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setExpandHorizontal(true);

        // Each line step of the vertical bar moves ten times its default increment, so long forms
        // scroll faster.
        scrolledComposite.getVerticalBar().setIncrement(
                scrolledComposite.getVerticalBar().getIncrement() * 10);
    }

    /**
     * This method initializes headerComposite
     * 
     */
    private void createHeader() {
        // Three-column header grid. The title spans two rows in column 1 with a 30-pixel height
        // hint, and modifiedLabel takes column 2 of row 1. The toolbar spans two rows in column 3,
        // so createdLabel lands in column 2 of row 2. Creating the toolbar between the two labels
        // is what produces this placement.
        GridData gridData4 = new GridData();
        gridData4.horizontalAlignment = GridData.FILL;
        gridData4.verticalSpan = 2;
        gridData4.heightHint = 30;
        gridData4.grabExcessHorizontalSpace = true;
        GridData gridData21 = new GridData();
        gridData21.horizontalAlignment = GridData.FILL;
        GridLayout gridLayout1 = new GridLayout();
        gridLayout1.numColumns = 3;
        gridLayout1.marginHeight = 0;
        gridLayout1.verticalSpacing = 0;
        gridLayout1.horizontalSpacing = 10;
        gridLayout1.marginWidth = 0;
        headerComposite = new Composite(parentComposite, SWT.NONE);
        headerComposite.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WHITE));
        headerComposite.setLayout(gridLayout1);
        headerComposite.setLayoutData(gridData21);
        titleLabel = new CExLabel(headerComposite, SWT.NONE);
        titleLabel.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WHITE));
        titleLabel.setLayoutData(gridData4);
        // The placeholder texts are replaced by refreshHeader.
        titleLabel.setText("CLabel");
        modifiedLabel = new Label(headerComposite, SWT.NONE);
        modifiedLabel.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WHITE));
        modifiedLabel.setToolTipText("Modified");
        modifiedLabel.setText("Label");
        createToolBar();
        createdLabel = new Label(headerComposite, SWT.NONE);
        createdLabel.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WHITE));
        createdLabel.setToolTipText("Created");
        createdLabel.setForeground(Display.getCurrent().getSystemColor(
                SWT.COLOR_DARK_GRAY));
        createdLabel.setText("Label");
    }

    /**
     * This method initializes toolBar
     * 
     */
    private void createToolBar() {
        // Spans two rows so that it sits in column 3 beside both date labels.
        GridData gridData5 = new GridData();
        gridData5.verticalSpan = 2;
        toolBar = new ToolBar(headerComposite, SWT.FLAT);
        toolBar.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WHITE));
        toolBar.setLayoutData(gridData5);
    }

}
