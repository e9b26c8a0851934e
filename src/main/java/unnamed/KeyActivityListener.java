/*
 * Forwards each key press and each key release from the owning FieldControls to
 * WorkbenchController.refreshTimeout, so the controller's timeout handling sees typing as
 * activity.
 */
package unnamed;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class KeyActivityListener implements KeyListener {

    final FieldControls owner;

    KeyActivityListener(FieldControls owner) {
        this.owner = owner;
    }

    public void keyReleased(KeyEvent e) {
        WorkbenchController.getInstance().refreshTimeout();
    }

    public void keyPressed(KeyEvent e) {
        WorkbenchController.getInstance().refreshTimeout();
    }
}
