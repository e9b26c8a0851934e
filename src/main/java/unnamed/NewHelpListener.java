package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the "What's new?" page that the controller also opens after an upgrade.
 */
class NewHelpListener extends SelectionAdapter {

	final UpgradeDialog owner;

	NewHelpListener(UpgradeDialog owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// Program.launch hands the address to the system's default handler; its result is ignored.
		Program.launch("http://vendor.example/b-folders/2/help/new.vm");
	}
}
