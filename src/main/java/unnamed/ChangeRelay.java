/*
 * Adapts jmDNS service callbacks to static Controller handlers and passes the bound Controller
 * along. An added event forwards only the service name, while resolved and removed events forward
 * the whole event.
 */
package unnamed;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

/**
 * 
 * Relays item events to a Controller.
 *
 */
class ChangeRelay implements ServiceListener {

    final Controller target;
    
    ChangeRelay(Controller target) {
        this.target = target;
    }
    
    public void serviceAdded(ServiceEvent e) {
        Controller.handleServiceAdded(target, e.getName());
    }

    public void serviceResolved(ServiceEvent e) {
        Controller.handleServiceResolved(target, e);
    }

    public void serviceRemoved(ServiceEvent e) {
        Controller.handleServiceRemoved(target, e);
    }
    
    public void onAdded(ServiceEvent e) {}
    public void onRemoved(ServiceEvent e) {}
}
