/*
 * Checks that hiding the drop-down menu of a MenuAction clears the action's checked state.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class MenuActionTest {

	@Test
	void hidingTheDropDownUnchecksItsToolItem() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		MenuAction action = new MenuAction("Options", "test") {
			protected void populateMenu() {
			}
		};
		action.setChecked(true);
		Menu menu = action.getMenu(shell);
		menu.notifyListeners(SWT.Hide, new Event());
		// Drains pending events so any work the hide listener queues runs before the assertion.
		while (display.readAndDispatch()) {
		}
		assertFalse(action.isChecked());
		shell.dispose();
	}
}
