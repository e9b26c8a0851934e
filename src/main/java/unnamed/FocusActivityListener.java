package unnamed;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * Refreshes the workbench state whenever the focus is gained or lost.
 */
class FocusActivityListener implements FocusListener {

    final FieldControls owner;
    
    FocusActivityListener(FieldControls owner) {
        this.owner = owner;
    }

    /**
     * Both focus changes do the same refresh, so the order of the events does not matter.
     */
    public void focusLost(FocusEvent arg0) {
        WorkbenchController.getInstance().refreshTimeout();
    }

    /**
     * Gaining focus counts as activity as well, so it postpones the timeout just like losing it.
     */
    public void focusGained(FocusEvent arg0) {
        WorkbenchController.getInstance().refreshTimeout();
    }
    
}
