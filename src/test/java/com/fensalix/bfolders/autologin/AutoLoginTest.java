/*
 * Checks in a live SWT Browser that the script from AutoLogin.buildScript types a user name and
 * password unchanged into the first two inputs of a form, quotes and backslashes included. The
 * values are read back with JavaScript once the page has loaded.
 */
package com.fensalix.bfolders.autologin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The auto-fill script of the browser view, run in an SWT Browser on a login form. */
class AutoLoginTest {

	@Test
	void autoFillTypesCredentialsWithQuotesAndBackslashes() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(400, 300);
		Browser browser = new Browser(shell, SWT.NONE);
		// A one-element array lets the anonymous listener set the flag that the loop below reads.
		final boolean[] loaded = new boolean[1];
		browser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				loaded[0] = true;
			}
		});
		shell.open();
		browser.setText("<form><input type='text'><input type='password'></form>");
		// Waits at most 20 seconds for the page, pumping the event loop, which the Browser needs
		// in order to load and fire completed.
		long end = System.currentTimeMillis() + 20000;
		while (!loaded[0] && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		browser.execute(AutoLogin.buildScript("o'neil", "pa\"ss\\'x"));
		assertEquals("o'neil", browser.evaluate("return document.getElementsByTagName('input')[0].value;"));
		assertEquals("pa\"ss\\'x", browser.evaluate("return document.getElementsByTagName('input')[1].value;"));
		shell.dispose();
	}
}
