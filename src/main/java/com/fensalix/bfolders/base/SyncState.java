/*
 * Abstract holder of sync settings and status that the data model and sync controller read.
 * Getters synchronize on the instance, so reads from different threads see consistent values,
 * while every setter is abstract and left to subclasses. Callback listeners are kept in a list and
 * invoked by notifyListeners. AbstractSyncController registers its callback there in setActive and
 * removes it in dispose.
 */
package com.fensalix.bfolders.base;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncState
{
  // ===========================================================
  // Fields
  // ===========================================================

  private ArrayList listeners = new ArrayList();

  protected boolean enabled;
  protected String deviceName;
  protected int port;
  protected String path;

  protected List items;
  protected int progress;
  protected boolean stopped;
  protected boolean paused;
  protected boolean connected;
  protected boolean synced;
  protected boolean ready;
  protected boolean busy;
  protected boolean active;

  // ===========================================================
  // Methods
  // ===========================================================

  public abstract void startSync();

  public abstract void stopSync();

  /**
   * The lock timeout in seconds.
   */
  public abstract int getTimeout();

  public synchronized boolean isActive()
  {
    return this.active;
  }

  public synchronized boolean isBusy()
  {
    return this.busy;
  }

  public synchronized String getDeviceName()
  {
    return this.deviceName;
  }

  public abstract void setDeviceName(String deviceName);

  public synchronized boolean isConnected()
  {
    return this.connected;
  }

  public synchronized boolean isSynced()
  {
    return this.synced;
  }

  public synchronized boolean isReady()
  {
    return this.ready;
  }

  public synchronized String getPath()
  {
    return this.path;
  }

  public abstract void setPath(String path);

  public synchronized int getPort()
  {
    return this.port;
  }

  public abstract void setPort(int port);

  /**
   * Returns a new list each time, so callers can change it freely. If items is still null, the
   * ArrayList constructor throws NullPointerException.
   */
  public synchronized List getItems()
  {
    return new ArrayList(items);
  }

  public abstract void setItems(List requests);

  public synchronized int getProgress()
  {
    return this.progress;
  }

  public abstract void setProgress(int value);

  public synchronized boolean isStopped()
  {
    return this.stopped;
  }

  public abstract void setStopped(boolean stopped);

  public synchronized boolean isPaused()
  {
    return this.paused;
  }

  public abstract void setPaused(boolean pause);

  /**
   * Callbacks run while this instance's monitor is held, so other threads calling any synchronized
   * getter wait until every callback has returned.
   */
  protected synchronized void notifyListeners()
  {
    for (final Callback callback: (ArrayList<Callback>)listeners)
    {
      callback.invoke();
    }
    }

  public synchronized void addListener(final Callback listener)
  {
    this.listeners.add(listener);
  }

  public synchronized void removeListener(final Callback listener)
  {
    this.listeners.remove(listener);
  }

}
