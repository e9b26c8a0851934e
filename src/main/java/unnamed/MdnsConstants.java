/*
 * Groups constants for Multicast DNS networking. These are the IPv4 and IPv6 multicast groups, the
 * ports, buffer and segment sizes, time-to-live values, and the delays and intervals used by timed
 * tasks. Every value is fixed at compile time except the mDNS port, which is read once from a
 * system property when the class loads.
 */
package unnamed;

/**
 * Constant values used in the Multicast DNS (mDNS) protocol.
 */
public final class MdnsConstants
{
  public static final String MDNS_IPV4_GROUP = "224.0.0.251";
  
  public static final String MDNS_IPV6_GROUP = "FF02::FB";

  /**
   * Reads the net.mdns.port system property when the class loads and uses 5353 if it is absent; a
   * non-numeric value makes Integer.parseInt throw, which fails class initialisation.
   */
  public static final int MDNS_PORT = Integer.parseInt(System.getProperty("net.mdns.port", "5353"));
  
  public static final int DNS_PORT = 53;

  public static final int DEFAULT_TTL_SECONDS = 3600;                   // = 60 * 60;

  public static final int IPV4_MSS = 1460;

  public static final int JUMBO_MSS = 8972;
  
  public static final int RECEIVE_BUFFER_SIZE = 32768;

  public static final int FLAG_NONE = 0;
  
  public static final int SEND_BUFFER_SIZE = 32768;
  
  public static final int LARGE_RECORD_SIZE = 1024;
  
  public static final int DNS_MESSAGE_SIZE = 512;
  
  public static final int SMALL_BUFFER_SIZE = 256;
  
  public static final int MAX_UDP_PACKET = 32768;
 
  public static final int MAX_LABEL_LENGTH = 64;
  
  public static final int SHORT_TIMEOUT = 32;
  
  public static final int RETRY_LIMIT = 16;                              
  
  public static final int QUERY_INTERVAL = 20;

  public static final int PROBE_DELAY = 225;
  
  public static final int ANNOUNCE_DELAY = 250;
  
  public static final int MAX_QUERIES = 20;
  
  public static final int RECORD_TYPE_LIMIT = 115;

  public static final int CACHE_CHECK_MS = 1000;
  
  public static final int MAX_CONFLICTS = 10;
  
  public static final int RESPONSE_WINDOW_MS = 5000;
  
  public static final int REAP_INTERVAL_MS = 1000;
  
  /**
   * Derived from the reap interval: 10 × 1000 ms = 10000 ms.
   */
  public static final int HOST_TIMEOUT_MS = 10 * MdnsConstants.REAP_INTERVAL_MS;
  
  public static final int MIN_TTL = 1;
  
  public static final int SERVICE_TTL = 120;
  
  /**
   * 30 × 60 × 1000 = 1,800,000 ms, that is 30 minutes.
   */
  public static final int LONG_TTL_MS = 30 * 60 * 1000;
  
  public static final long START_DELAY_MS = 1 * 1000;

  public static final long STOP_DELAY_MS = 1 * 1000;
  
  public static final int SWEEP_MS = 10 * 1000;
  
}
