/*
 * Coordinates peer discovery, a sync server built with bundled key managers, and the sync run
 * itself for a folder controller. The constructor wires one ListCollector into discovery and
 * creates the server. setActive then registers a cache callback with the SyncState, starts the
 * worker thread and pushes the running flag to it through updateSyncState. startSync claims the
 * controller's UI lock and starts a runner thread. runSync posts each status change to the UI
 * thread, merges with a socket peer or a local repository file, and always frees the lock and
 * schedules a reload at the end. Local IPv4 interfaces supply the address that discovery
 * advertises.
 */
package com.fensalix.bfolders.base;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import unnamed.BadPasswordException;
import unnamed.ConflictMerger;
import unnamed.Controller;
import unnamed.DataStore;
import unnamed.DiscoveryParams;
import unnamed.RetryException;
import unnamed.NetworkPeer;
import unnamed.NodeSynchronizer;
import unnamed.ReadSession;
import unnamed.Repository;
import unnamed.RepositoryInitializer;
import unnamed.ServerConnection;
import unnamed.SessionWrapper;
import unnamed.SslSocketConnection;
import unnamed.SyncController;
import unnamed.SyncServer;

public abstract class AbstractSyncController
{
  // ===========================================================
  // Constants
  // ===========================================================

  public static final int MODE_DEFAULT = 2;

  public static final String PLATFORM_DESKTOP = "Desktop";
  public static final String PLATFORM_ANDROID = "Android";

  // ===========================================================
  // Fields
  // ===========================================================

  protected AbstractFolderController context;

  /**
   * Receives the shared ListCollector and, through applyParams, the discovery parameters.
   */
  Controller discoveryController = new Controller();
  /**
   * Created only when isDiscoveryEnabled is true, and null otherwise.
   */
  SyncController driveScanner;

  SyncServer syncServer;

  /**
   * Changed only by start and stop, each of which does nothing if the flag already has the wanted
   * value.
   */
  protected boolean running = false;
  /**
   * Set only by setActive; until then updateSyncState returns at once, so start and stop only flip
   * running.
   */
  protected boolean syncing;

  /**
   * The worker thread is created here but only started once setActive is called.
   */
  protected ServiceCommandThread syncThread = new ServiceCommandThread(this);

  /**
   * Registered with the SyncState in setActive and removed in dispose.
   */
  protected Callback listener = new CacheFlusher(this);

  // ===========================================================
  // Constructors
  // ===========================================================

  protected AbstractSyncController(final AbstractFolderController context)
  {
    // context must be set first, because the initConnection failure path below reports through it.
    this.context = context;

    // isDiscoveryEnabled is called from this constructor, so a subclass override runs before the
    // subclass's own fields are initialized and should not depend on them.
    if (isDiscoveryEnabled())
    {
      driveScanner = new SyncController();
    }

    // A single collector instance is shared by both discovery sources.
    final ListCollector collector = new ListCollector(this);
    discoveryController.add(collector);

    if (isDiscoveryEnabled())
    {
      driveScanner.add(collector);
    }

    try
    {
      // Connection setup failure is reported to the user but does not abort construction; the
      // syncServer field may stay null.
      initConnection();
    }
    catch (final IOException ex1)
    {
      this.context.showError(ex1);
    }
  }

  // ===========================================================
  // Abstract Methods
  // ===========================================================

  protected abstract void onConnected();

  protected abstract String getPlatform();

  protected abstract boolean isDiscoveryEnabled();

  protected abstract void onSyncStart();

  // ===========================================================
  // Class Methods
  // ===========================================================

  public static String describe(final SyncStatus state)
  {
    // A null state makes the switch throw NullPointerException. Any constant not listed here falls
    // through to "Unknown state".
    switch (state)
    {
      case STARTED:
        return "Connecting";
      case SYNCHRONIZING:
        return "Synchronizing";
      case COMPLETED:
        return "Sync completed";
      case FAILED:
        return "Sync failed";
    }

    return "Unknown state";
  }

  // ===========================================================
  // Methods
  // ===========================================================

  public void setActive(final boolean deviceAdded)
  {
    try
    {
      // syncing must be true before updateSyncState below, which otherwise does nothing. The
      // IOException caught here covers the SocketException that updateSyncState can throw.
      syncing = true;

      final SyncState info = this.context.context.getSyncState();
      // The listener is removed again in dispose; skipping dispose leaves it registered with the
      // sync state.
      info.addListener(this.listener);

      syncThread.start();

      this.updateSyncState();
    }
    catch (final IOException ex)
    {
      this.context.showError(ex);
    }
  }

  /**
   * Pushes freshly built discovery parameters and the configured port to the discovery controller
   * and the server.
   */
  void applyParams() throws SocketException
  {
    final DiscoveryParams params = buildDiscoveryParams();
    this.discoveryController.setInput(params);

    final SyncState info = this.context.context.getSyncState();
    final int port = info.getPort();

    this.syncServer.setInput(port);
  }

  public SyncServer getSyncServer()
  {
    return this.syncServer;
  }

  public Controller getDiscoveryController()
  {
    return this.discoveryController;
  }

  private void initConnection() throws IOException
  {
    final KeyManagerProvider provider = new KeyManagerProvider();
    // The server gets its key material from KeyManagerProvider, which turns every key store
    // failure into an Error instead of an IOException.
    this.syncServer = new SyncServer(new StorageProvider(this), provider);
    this.syncServer.addListener(new ProtocolHandler(this));
  }

  /**
   * Claims the UI lock with MODE_DEFAULT and then posts a commit task. A RetryException from claim
   * stops the method before the task is posted.
   */
  void acceptSession() throws RetryException
  {
    // Throws RetryException if another operation already holds the UI lock.
    this.context.uiLock.claim(MODE_DEFAULT);
    this.postCommit();
  }

  /**
   * When attached, a reload is scheduled on the UI thread; otherwise the UI lock is released at
   * once, since there is nothing to reload.
   */
  final void resumeSync()
  {
    if (this.context.context.isAttached())
    {
      this.runSyncLater();
    }
    else
    {
      this.context.uiLock.release();
    }
  }

  public void stop()
  {
    if (!running)
    {
      return;
    }

    running = false;

    try
    {
      updateSyncState();
    }
    catch (final SocketException ex)
    {
      context.showError(ex);
    }
  }

  public void start()
  {
    if (running)
    {
      return;
    }

    running = true;

    try
    {
      updateSyncState();
    }
    catch (final SocketException ex)
    {
      context.showError(ex);
    }
  }

  /**
   * Returns null when the model has no transport.
   */
  final RepositoryInitializer getDataStream()
  {
    final DataStore transport = this.context.context.getTransport();
    if (transport == null)
    {
      return null;
    }

    return transport.getOwner();
  }

  final Repository getStorage()
  {
    return this.context.getDataDirectory();
  }

  /**
   * Accepts 1 through 65535 inclusive, so 0 and 65536 are rejected and 65535 passes.
   */
  public static boolean isValidPort(final int port)
  {
    if (port <= 0 || port > 65535)
    {
      return false;
    }

    return true;
  }

  public void dispose()
  {
    // Removes the callback that setActive registered, then asks the worker thread to stop and
    // waits a fixed 2000 ms. An interrupt ends the wait early.
    this.context.context.getSyncState().removeListener(this.listener);

    this.syncThread.queueStop();

    try
    {
      Thread.sleep(2000);
    }
    catch (final InterruptedException ex)
    {
      // ignore
    }
  }

  public void selectPeer(final NetworkPeer request)
  {
    // Unsaved changes are checked before the lock is taken. The inner finally releases the lock
    // only after a successful claim, so a RetryException from claim leaves the other holder's lock
    // untouched and goes to showError.
    this.context.checkUnsavedChanges();

    try
    {
      this.context.uiLock.claim(RetryException.REASON_UI_COMMAND);
      try
      {
        this.context.context.setRequest(request);
      }
      finally
      {
        this.context.uiLock.release();
      }
    }
    catch (final Throwable ex)
    {
      this.context.showError(ex);
    }
  }

  /**
   * Schedules a ReloadTask on the UI thread; it is used after every sync run and by resumeSync.
   */
  protected void runSyncLater()
  {
    final ReloadTask task = new ReloadTask(this);
    this.context.runOnUi(task);
  }

  private void postCommit()
  {
    final CommitTask task = new CommitTask(this);
    this.context.postRun(task);
  }

  /**
   * Joins host addresses with a single comma and no spaces, so two entries give "a,b" and an empty
   * list gives an empty string.
   */
  public static String joinAddresses(final List addresses)
  {
    final StringBuffer buffer = new StringBuffer();

    for (final PeerInfo descriptor : (List<PeerInfo>)addresses)
    {
      if (buffer.length() > 0)
      {
        buffer.append(',');
      }

      buffer.append(descriptor.address.getHostAddress());
    }

    return buffer.toString();
  }

  /**
   * For each interface, keeps only the first non-loopback IPv4 address, so there is at most one
   * entry per interface, and interfaces without one are skipped. sneakyThrow lets the
   * SocketException escape without being declared here; listPeers declares it for its callers.
   */
  public List listLocalIpv4Addresses()
  {
    try
    {
      final ArrayList addresses = new ArrayList(3);

      NetworkInterface networkInterface;

      for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e
          .hasMoreElements();)
      {
        networkInterface = (NetworkInterface)e.nextElement();

        InetAddress address = null;
        boolean found = false;

        for (Enumeration ee = networkInterface.getInetAddresses(); ee.hasMoreElements();)
        {
          address = (InetAddress)ee.nextElement();

          if (address instanceof Inet4Address && !address.isLoopbackAddress())
          {
            found = true;
            break;
          }
        }

        if (found)
        {
          addresses.add(new PeerInfo(networkInterface.getName(),
              networkInterface.getDisplayName(), (Inet4Address)address));
        }
      }

      return addresses;
    }
    catch (final SocketException ex)
    {
      throw sneakyThrow(ex);
    }
  }

  public ArrayList listPeers() throws SocketException
  {
    final ArrayList filtered = new ArrayList();

    for (final PeerInfo entry : (List<PeerInfo>)listLocalIpv4Addresses())
    {
      // Keeps only private-range (site-local) or link-local IPv4 addresses, as Inet4Address
      // defines them, which leaves out public addresses.
      if (entry.address.isSiteLocalAddress() || entry.address.isLinkLocalAddress())
      {
        filtered.add(entry);
      }
    }

    return filtered;
  }

  void postAddresses(final List list)
  {
    final ListRefreshTask task = new ListRefreshTask(this, list);
    this.context.runOnUi(task);
  }

  /**
   * Status changes are handed to the UI thread, because runSync runs off that thread.
   */
  protected void postStatus(final NetworkPeer request)
  {
    final ItemRefreshTask task = new ItemRefreshTask(this, request);
    this.context.runOnUi(task);
  }

  protected void runSync()
  {
    final NetworkPeer request = this.context.context.getRequest();
    Repository database = null;

    try
    {
      // The status moves from STARTED to SYNCHRONIZING and then to COMPLETED or FAILED, and it is
      // posted at every step.
      request.statusText = request.toString();
      request.status = SyncStatus.STARTED;
      this.postStatus(request);

      final DataStore transport = this.context.context.getTransport();
      final RepositoryInitializer source = transport.getOwner();
      final NodeSynchronizer sourceSynchronizer = new NodeSynchronizer(source);

      // The data directory's key is used both to open a local target and for the merge.
      final byte[] passwordKey = this.context.getDataDirectory().getKey();

      ServerConnection targetSynchronizer;

      if (request.nameOnly)
      {
        // With nameOnly, hostName holds a URI that new File accepts only as an absolute file URI;
        // any other form throws IllegalArgumentException, which the Throwable branch below reports
        // as a failure.
        final URI uri = new URI(request.hostName);
        final File targetFile = new File(uri);

        database = new Repository(targetFile);
        final ReadSession session = database.openFromBytes(null, passwordKey);
        final RepositoryInitializer target = new RepositoryInitializer(session);
        target.upgradeIfNeeded();

        final DataStore targetStore = new DataStore(target);

        try
        {
          targetStore.open();
        }
        finally
        {
          // reset runs even when open throws, so the target store is reset before the exception
          // reaches the catch blocks.
          targetStore.reset();
        }

        final NodeSynchronizer synchronizer2 = new NodeSynchronizer(target);
        targetSynchronizer = new SessionWrapper(synchronizer2);
      }
      else
      {
        // Without nameOnly, the target is reached over an SSL socket at the request's host name
        // and port.
        targetSynchronizer = new SslSocketConnection(request.hostName,  request.port);
      }

      final ConflictMerger merger = new ConflictMerger(sourceSynchronizer,
          targetSynchronizer);

      request.status = SyncStatus.SYNCHRONIZING;
      request.statusText = request.label;
      this.postStatus(request);

      merger.merge(2, passwordKey);

      request.status = SyncStatus.COMPLETED;
      request.statusText = "Success";
      this.postStatus(request);
    }
    catch (final RetryException ex2)
    {
      request.status = SyncStatus.FAILED;
      request.statusText = "The peer refused sync request because: "
          + ex2.getMessage();
      this.postStatus(request);
    }
    catch (final BadPasswordException ex2)
    {
      request.status = SyncStatus.FAILED;
      request.statusText = "The peer has diffrent password.";
      this.postStatus(request);
    }
    catch (final Throwable ex)
    {
      final StringBuilder builder = new StringBuilder();
      AbstractFolderController.describeError(ex, builder);

      request.status = SyncStatus.FAILED;
      request.statusText = builder.toString();
      this.postStatus(request);
    }
    finally
    {
      // The local database is closed only if it was opened, and the lock is released and a reload
      // scheduled whatever the outcome.
      if (database != null)
      {
        database.close();
      }

      context.uiLock.release();

      this.runSyncLater();
    }
  }

  protected void updateSyncState() throws SocketException
  {
    if (!syncing)
    {
      return;
    }

    this.context.context.getSyncState();

    // onConnected runs only while running. The worker is then told to start or stop to match the
    // flag.
    if (this.running)
    {
      this.onConnected();
    }

    if (this.running)
    {
      this.syncThread.queueStart();
    }
    else
    {
      this.syncThread.queueStop();
    }
  }

  /**
   * Chooses in this order: null when there are no candidates, the only one when there is one, the
   * entry named like the configured device, the first 192.168.x.x address, and otherwise the first
   * entry. With a 10.x entry listed before a 192.168.x entry and no matching name, the 192.168.x
   * entry wins.
   */
  public PeerInfo getSelectedPeerInfo() throws SocketException
  {
    final ArrayList addresses = listPeers();

    if (addresses.isEmpty())
    {
      return null;
    }

    if (addresses.size() == 1)
    {
      return (PeerInfo)addresses.get(0);
    }

    final SyncState i = this.context.context.getSyncState();

    final String name = i.getDeviceName();

    if (null != name)
    {
      for (final PeerInfo entry : (List<PeerInfo>)addresses)
      {
        if (name.equals(entry.name))
        {
          return entry;
        }
      }
    }

    // prefer class C
    for (final PeerInfo entry : (List<PeerInfo>)addresses)
    {
      final byte[] address = entry.address.getAddress();

      // Java bytes are signed, so the octet 192 is stored as -64 and has to be compared with the
      // cast constant.
      if (address[0] == (byte)192 && address[1] == (byte)168)
      {
        return entry;
      }
    }

    return (PeerInfo)addresses.get(0);
  }

  public DiscoveryParams buildDiscoveryParams() throws SocketException
  {
    final SyncState info = this.context.context.getSyncState();
    final DiscoveryParams params = new DiscoveryParams();

    // This is null when there are no site-local or link-local addresses.
    params.networkInterface = this.getSelectedPeerInfo();
    params.port = info.getPort();
    params.name = info.getPath();
    params.platform = getPlatform();
    params.interopVersion = 2;

    return params;
  }

  /**
   * Returns quietly when no request is set. On success the lock stays claimed after this method
   * returns. A failed claim goes straight to the outer catch without resumeSync, so another
   * holder's lock is not released.
   */
  public void startSync()
  {
    if (!this.context.context.hasRequest())
    {
      return;
    }

    this.context.checkUnsavedChanges();

    try
    {
      this.context.uiLock.claim(RetryException.REASON_SYNCHRONIZING);
      try
      {
        this.context.commitEdit();

        this.onSyncStart();

        final Thread runner = new Thread(new ToggleTask(this), "Sync runner");
        runner.start();
      }
      catch (final Throwable ex)
      {
        // No runner took the lock, so the store is reopened and the lock freed as after a sync.
        this.resumeSync();
        throw ex;
      }
    }
    catch (final Throwable ex)
    {
      this.context.showError(ex);
    }
  }

  public void onNetworkChanged()
  {
    LogFacade.logDebug("Network changed");
    // Sync listeners get onRefreshed before the worker state is brought back in line with running.
    this.context.context.fireRefreshed();

    try
    {
      updateSyncState();
    }
    catch (final SocketException ex)
    {
      context.showError(ex);
    }
  }

  // rethrows a checked exception unchanged without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
