/*
 * Declares the operations of a service directory: listing types, names and interfaces; looking up,
 * requesting and listing services; registering and unregistering them; and managing listeners.
 * Being Closeable, it adds close() to shutdown(). Many lookups come as families with the same
 * arguments plus a timeout, a persistent flag, or both.
 */
package unnamed;

import java.io.Closeable;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Map;

public interface ServiceRegistry extends Closeable
{

  String[] getServiceTypes();

  String[] getServiceNames();

  InetAddress[] getInterfaces() throws SocketException;

  PropertyValue[] getServiceInfos(String type, String name);

  /**
   * Same lookup as getServiceInfos, with an added timeout argument.
   */
  PropertyValue[] getServiceInfosWithTimeout(String type, String name,
      long timeout);

  PropertyValue[] getServiceInfosAsync(String type, String name,
      boolean persistent);

  PropertyValue[] getServiceInfosAsyncWithTimeout(String type, String name,
      boolean persistent, long timeout);

  void requestServiceInfo(String type, String name);

  void requestServiceInfoNonBlocking(String type, String name,
      boolean persistent);

  void requestServiceInfoTimed(String type, String name, long timeout);

  void requestServiceInfoFull(String type, String name, boolean persistent,
      long timeout);

  void addListener(ListListener listener);

  void removeListener(ListListener listEventListener);

  void addServiceTypeListener(String type, ItemListener itemEventListener);

  void removeServiceTypeListener(String type, ItemListener itemEventListener);

  void registerService(PropertyValue info);

  void unregisterService(PropertyValue info);

  void shutdown();

  void registerServiceType(String type);

  PropertyValue[] getServicesOfType(String type);

  PropertyValue[] getServicesOfTypeWithTimeout(String type, long timeout);

  /**
   * Returns an untyped Map keyed by whatever the implementation chooses for the given document
   * uuid.
   */
  Map getOwnServices(String documentUuid);

  Map getOwnServicesWithTimeout(String documentUuid, long timeout);

  void addHostListener(TaskHandler listener);

  void removeHostListener(TaskHandler listener);

  TaskHandler[] getHostListeners();

}
