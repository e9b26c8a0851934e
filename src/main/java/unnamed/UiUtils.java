package unnamed;

import com.fensalix.bfolders.eclipse.Application;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/** Utilities used by display classes. */
public class UiUtils {

	/**
	 * TYPE_NAMES and TYPE_KEYS are parallel; index i names the type key at index i.
	 */
	public static String[] TYPE_NAMES = { "Folder", "Note", "Card", "Login password",
			"Bookmark", "Contact", "Credit card" };
	public static String[] TYPE_KEYS = { "jla:Folder", "jla:Note", "jla:Card", "jla:Password",
			"jla:Bookmark", "jla:Contact", "jla:CreditCard", };

	/**
	 * Parallel to TIMEOUT_LABELS; Integer.MAX_VALUE stands for "Never".
	 */
	public static Integer[] TIMEOUT_SECONDS = { 30, // 30 seconds
			60, // 60 seconds
			60 * 2, // 2 minutes
			60 * 3, // 3 minutes
			60 * 5, // 5 minutes
			60 * 10, // 10 minutes
			60 * 20, // 20 minutes
			60 * 60, // 1 hour
			60 * 60 * 8, // 8 hours
			Integer.MAX_VALUE, // Never
	};

	public static String[] TIMEOUT_LABELS = { "30 seconds", "1 minute", "2 minutes", "3 minutes",
			"5 minutes", "10 minutes", "20 minutes", "1 hour", "8 hours", "Never", };

	/** Return label for type */
	public static String getTypeLabel(String type) {
		// Throws NullPointerException for a type that is not registered.
		return ((TypeInfo)TypeRegistry.types.get(type)).label;
	}

	/**
	 * Returns an image for the given folder item, or null if the item is not
	 * a folder.
	 */
	public static Image getIcon(Object item) {
		// The transport is taken from the ItemMover singleton.
		DataStore tds = ItemMover.getInstance().getTransport();
		if (tds.isFolder(item)) {
			if (tds.getRoot() == item) {
				return ItemImages.getImage(IconKey.B_FOLDERS);
			}
			else {
				// Counts children on every call to choose the empty or full folder icon.
				if (tds.getChildren(item).getCount() == 0) {
					return ItemImages.getImage(IconKey.FOLDER_EMPTY);
				}
				else {
					return ItemImages.getImage(IconKey.FOLDER);
				}
			}
		}
		return null;
	}

	public static Image getItemIcon(Object item) {
		DataStore tds = ItemMover.getInstance().getTransport();
		// Folders use the folder icons; other items use their type icon, or null when the type is
		// unknown or has no icon.
		if (tds.isFolder(item)) { return getIcon(item); }
		String type = tds.getType(item);
		TypeInfo ti = (TypeInfo)TypeRegistry.types.get(type);
		if (ti != null && ti.iconKey != null) { return ItemImages.getImage(ti.iconKey); }
		return null;
	}

	/**
	 * Shows a pull-down menu from a tool bar item.
	 * 
	 * @param action
	 *            the pull-down action
	 * @param manager
	 *            the tool bar manager holding the action
	 */
	public static void showDropdownMenu(Action action, ToolBarManager manager) {
		Menu menu = action.getMenuCreator().getMenu(manager.getControl());
		if (menu != null) {
			positionMenu(menu, manager.find(action.getId()));
		}
	}

	/** Position a pull-down menu directly below a ToolItem on a ToolBar. */
	public static void positionMenu(Menu menu, IContributionItem item) {
		if (item != null && item instanceof ActionContributionItem) {
			Widget widget = ((ActionContributionItem) item).getWidget();
			if (widget != null && widget instanceof ToolItem) {
				ToolItem toolItem = (ToolItem)widget;
				Rectangle bounds = toolItem.getBounds();
				// The bottom-left corner of the tool item, converted to display coordinates below.
				Point location = new Point(bounds.x, bounds.y
						+ bounds.height);
				location = toolItem.getParent().toDisplay(location);
				if (Application.IS_COCOA) {
					// On Cocoa the menu is moved 5 pixels lower.
					location.y += 5;
				}
				menu.setLocation(location.x, location.y);
			}
		}
		// The menu is shown even when it could not be positioned.
		menu.setVisible(true);
	}

	/**
	 * Copy arbitrary text to the clipboard.
	 * 
	 * @param display
	 *            currently executing display
	 * @param text
	 *            text to be copied to the clipboard
	 */
	public static void copyToClipboard(Display display, String text) {
		// Empty text leaves the clipboard as it was.
		if (text.length() == 0) { return; }
		Clipboard clipboard = new Clipboard(display);
		try {
			Object[] data = new Object[] { text };
			Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
			clipboard.setContents(data, types);
		}
		finally {
			// The clipboard is always disposed, even if setting contents fails.
			clipboard.dispose();
		}
	}

	public static void showInformation(Shell shell, String title, String message) {
		// "&" is doubled so it shows literally instead of marking a mnemonic.
		MessageDialog.openInformation(shell, title, message.replaceAll("&", "&&"));
	}

	/** Shows a small label shell near the cursor; a ShellCloser runs after 500 ms. */
	public static void showTooltip(Shell shell, String label) {
		final Shell tipShell = new Shell(shell, SWT.NONE);
		FillLayout layout = new FillLayout();
		tipShell.setLayout(layout);
		Label tipLabel = new Label(tipShell, SWT.NONE);
		tipLabel.setText(label);
		Display display = Display.getCurrent();
		tipLabel.setBackground(display
				.getSystemColor(SWT.COLOR_INFO_BACKGROUND));

		Point p = tipShell.getDisplay().getCursorLocation();
		// Shifted 20 pixels right so the tip does not sit under the cursor.
		p.x = p.x + 20;

		tipShell.pack();
		tipShell.setLocation(p);
		tipShell.open();
		Display.getCurrent().timerExec(500, new ShellCloser(tipShell));
	}
}
