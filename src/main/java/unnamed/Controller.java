/*
 * Advertises this application as a "_bfolders._tcp.local." service over multicast DNS and keeps a
 * list of other peers of that type found on the network. setInput stores the discovery parameters
 * and must be called before start, because start reads them. start creates a JmDNS instance on the
 * configured interface, listens for the service type and registers its own service; stop undoes
 * all of this and empties the peer list. Resolved services flow through handleServiceResolved into
 * discoveredServices, and SyncListeners are called after each change. The two lists each lock on
 * themselves, while start, stop, setInput and registerService synchronize on the controller.
 */
package unnamed;

import com.fensalix.bfolders.base.LogFacade;
import com.fensalix.bfolders.base.PeerInfo;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;

public class Controller extends ListenerSupport {
  private static final String SERVICE_TYPE = "_bfolders._tcp.local.";

  private static final String INTEROP_KEY = "InteropVer";
  private static final String PLATFORM_KEY = "Platform";

  private JmDNS jmDns;
  private ArrayList discoveredServices = new ArrayList();
  private ArrayList syncListeners = new ArrayList();
  private ChangeRelay serviceListener = new ChangeRelay(this);
  private DiscoveryParams params;
  
  public void add(SyncListener l) {
    synchronized (syncListeners) {
      syncListeners.add(l);
    }
  }
  
  public void removeListener(SyncListener l) {
    synchronized(syncListeners) {
      syncListeners.remove(l);
    }
  }
  
  public List getAddresses() {
    synchronized(discoveredServices) {
      // Callers get a snapshot, so later discoveries never change a list that was already
      // returned.
      return new ArrayList(discoveredServices);
    }
  }
  
  public boolean isDiscovering() {
    return jmDns != null;
  }

  public boolean canClose() {
    return isDiscovering();
  }

  public synchronized void start() {
    // Calling start twice does nothing, and start also returns without starting when no network
    // interface is configured.
    if (isDiscovering()) {
      return;
    }
    if (params.networkInterface == null) {
      return;
    }
    try {
      jmDns = JmDNS.create(params.networkInterface.address);
    } catch (IOException e) {
      LogFacade.logError("creating jmdns", e);
      return;
    }
    jmDns.addServiceListener(SERVICE_TYPE, serviceListener);
    try {
      registerService();
    } catch (IOException e) {
      LogFacade.logError("listening to services", e);
    }
    fireStateChanged();

    LogFacade.logDebug("Network Discovery Started");
  }

  public synchronized void stop() {
    if (!isDiscovering()) {
      return;
    }
    jmDns.removeServiceListener(SERVICE_TYPE, serviceListener);
    try {
      jmDns.unregisterAllServices();
    } catch (IllegalStateException e) {
      LogFacade.logError("unregistering MDNS services", e);
    }
    try {
      jmDns.close();
    } catch (IOException e) {
      LogFacade.logError("Closing MDNS", e);
    } finally {
      // Clearing jmDns in finally makes isDiscovering report false even when close throws, so a
      // later start can create a new instance.
      jmDns = null;
    }
    clearServices();
    fireStateChanged();
    LogFacade.logDebug("Network Discovery Stopped");
  }

  public synchronized void dispose() {
    stop();
  }
  
  public synchronized void setInput(Object params) {
    if (params == null) {
      throw new IllegalArgumentException();
    }
    DiscoveryParams config = (DiscoveryParams) params;
    // Parameters equal to the current ones are ignored, so they cause no restart.
    if (this.params != null && this.params.equals(params)) {
      return;
    }
    // A running discovery is stopped, given the new parameters and restarted, so the new
    // interface, name and port take effect.
    if (isDiscovering()) {
      stop();
      applyParams(config);
      start();
    } else {
      applyParams(config);
    }
  }

  private void applyParams(DiscoveryParams config) {
    this.params = config.clone();
    LogFacade.logDebug("Network Discovery Params Changed");
    LogFacade.logWarning("Discovery intf:" + (this.params.networkInterface == null ? "N/A" : params.networkInterface.address.getHostAddress()));
  }

  private void clearServices() {
    synchronized (discoveredServices) {
      discoveredServices.clear();
    }
    notifyListeners();
  }
  
  
  private synchronized void registerService() throws IOException {
    // The service is registered with weight and priority 0 and with TXT properties Platform and
    // InteropVer, the version written as a decimal string.
    int weight = 0;
      
    int priority = 0;
    
    Map properties = new HashMap();
    properties.put(PLATFORM_KEY, this.params.platform);
    properties.put(INTEROP_KEY, String.valueOf(this.params.interopVersion));
    jmDns.registerService(ServiceInfo.create(
        SERVICE_TYPE, this.params.name, this.params.port, weight, priority, properties));
  }

  // run in detached thread
  private void resolveService(String name) {
    // Each added service gets its own "Service resolver" thread, so the caller returns at once.
    Runnable command = new OwnerRunnable(this, name);
    Thread query = new Thread(command, "Service resolver");
    query.start();
  }

  /**
   * These static bridges forward events into the private instance methods.
   */
  static void handleServiceAdded(Controller owner, String name) {
    owner.resolveService(name);
  }

  static void handleServiceResolved(Controller owner, ServiceEvent event) {
    owner.handleServiceResolved(event);
  }

  static void handleServiceRemoved(Controller owner, ServiceEvent event) {
    owner.handleServiceRemoved(event);
  }

  private void handleServiceResolved(ServiceEvent event) {
    ServiceInfo info = event.getInfo();
    // Only the first advertised address is used.
    InetAddress address = info.getInetAddresses()[0];
    PeerInfo current;
    int currentPort;
    // setInput can replace params while holding the controller lock, so both values are read
    // together under that lock.
    synchronized(this) {
      current = params.networkInterface;
      currentPort = params.port;
    }
    // A service at this controller's own interface address and port is its own registration and is
    // skipped.
    boolean same = address.equals(current.address) && currentPort == info.getPort();
    if (same) { 
      return;
    }
    
    String clientType = info.getPropertyString(PLATFORM_KEY);
    String interopVersion = info.getPropertyString(INTEROP_KEY);
    // Peers that lack either TXT property, or whose InteropVer is not an integer, are ignored.
    if (clientType == null || interopVersion == null) {
      return;
    }
    int interopVersionN;
    try {
      interopVersionN = Integer.parseInt(interopVersion);
    } catch (NumberFormatException e) {
      return;
    }
    NetworkPeer peer = NetworkPeer.ofAddress(info.getName(), address, info.getPort(), clientType, interopVersionN);
    
    synchronized(discoveredServices) {
      // Removing and then adding replaces any entry equal to peer with the new one, leaving a
      // single copy at the end of the list.
      discoveredServices.remove(peer);
      discoveredServices.add(peer);
    }
    // Listeners are called after the list lock has been released.
    notifyListeners();
  }

  private void notifyListeners() {
    synchronized(syncListeners) {
      // Listeners run on the calling thread while syncListeners is locked, in the order they were
      // added.
      for (Iterator i = syncListeners.iterator(); i.hasNext(); ) {
        SyncListener l = (SyncListener)i.next();
        l.onChanged();
      }
    }  
  }

  private void handleServiceRemoved(ServiceEvent event) {
    String serviceName = event.getName();
    boolean modified = false;
    synchronized(discoveredServices) {
      for (Iterator i = discoveredServices.iterator(); i.hasNext(); ) {
        NetworkPeer peer = (NetworkPeer) i.next();
        // Only peers created by address whose label equals the removed service name are dropped.
        // Several matches are all removed, but listeners are called only once.
        if (peer.byAddress && peer.label.equals(serviceName)) {
          i.remove();
          modified = true;
        }
      }
      if (modified) {
        notifyListeners();
      }
    }
  }

  synchronized void requestServiceInfo(String name) {
    // Does nothing while discovery is stopped.
    if (jmDns != null) {
      jmDns.requestServiceInfo(SERVICE_TYPE, name);
    }
  }  

  public DiscoveryParams getParams() {
    return this.params.clone();
  }
}
