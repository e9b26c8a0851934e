package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the product help page for "How to upgrade?".
 */
class MigrateHelpListener extends SelectionAdapter {

	final UpgradeDialog owner;

	MigrateHelpListener(UpgradeDialog owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// Program.launch hands the address to the system's default handler; its result is ignored.
		Program.launch("http://vendor.example/help/2");
	}
}
