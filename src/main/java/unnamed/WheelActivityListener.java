package unnamed;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;

/**
 * Scrolling the mouse wheel over a field counts as user activity.
 */
class WheelActivityListener implements MouseWheelListener {

    final FieldControls owner;

    WheelActivityListener(FieldControls owner) {
        this.owner = owner;
    }

    public void mouseScrolled(MouseEvent e) {
        // Postpones the auto-lock like any other activity; an auto-lock already overdue keeps its
        // time.
        WorkbenchController.getInstance().refreshTimeout();
    }
}
