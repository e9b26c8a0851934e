package unnamed;

/**
 * 
 * Relays item events to a Controller.
 *
 */
class ChangeRelay implements ItemListener, ListListener {

    final Controller target;
    
    ChangeRelay(Controller target) {
        this.target = target;
    }
    
    /**
     * Only the key of an added item is passed on, while change and remove events are passed whole.
     */
    public void itemAdded(BaseEvent e) {
        Controller.handleItemAdded(target, e.getKey());
    }

    public void itemChanged(BaseEvent e) {
        Controller.handleItemChanged(target, e);
    }

    public void itemRemoved(BaseEvent e) {
        Controller.handleItemRemoved(target, e);
    }
    
    /**
     * List events are ignored.
     */
    public void onAdded(BaseEvent e) {}
    public void onRemoved(BaseEvent e) {}
}
