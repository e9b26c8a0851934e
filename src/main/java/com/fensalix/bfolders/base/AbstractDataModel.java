/*
 * Holds the observable state behind a folder view: the attached store, a current object with back
 * history, a selection, a labelled list with an index, a pending network request and the loaded
 * peer list. Setters store the new state and then notify one of four listener lists synchronously,
 * in registration order. Lifecycle listeners hear attach and detach, data listeners hear value,
 * selection, index and list changes, sync listeners hear reloads and request changes, and event
 * listeners hear notifyEvent. The many can, is and has methods derive UI enablement from these
 * same fields. The SyncState given at construction supplies the items that fill the peer list.
 */
package com.fensalix.bfolders.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import unnamed.FolderUtils;
import unnamed.DataStore;
import unnamed.NetworkPeer;
import unnamed.ParseException;

public abstract class AbstractDataModel
{
  // ===========================================================
  // Constants
  // ===========================================================

  public static final int DEFAULT_LIMIT = 8108;

  // ===========================================================
  // Fields
  // ===========================================================

  private ArrayList lifecycleListeners = new ArrayList();
  /**
   * Gets onChanged, onObjectChanged, onItemsChanged, onIndexChanged and onListChanged. Each list
   * is iterated directly, so a callback must not add or remove listeners of the same kind while it
   * is being notified.
   */
  private ArrayList dataListeners = new ArrayList();
  /**
   * Gets onReloaded, onRefreshed and onRequestChanged.
   */
  private ArrayList syncListeners = new ArrayList();

  /**
   * Gets one shared SyncEvent for each call to notifyEvent.
   */
  private ArrayList eventListeners = new ArrayList();

  /**
   * A non-null value means the model is attached; isAttached, isConnected and most enablement
   * checks test it for null.
   */
  protected DataStore transport;
  /**
   * The current object. setValue pushes the previous non-null value onto history, and goBack pops
   * from it.
   */
  protected Object value;
  /**
   * The selection. It is null when nothing is selected and never an empty array, because setValues
   * rejects length 0.
   */
  protected Object[] values;
  /**
   * Set together with flagged by setAlternates; canRetry needs this to be non-null, and flagged is
   * reported by isCutMode.
   */
  protected Object[] alternates;
  protected boolean flagged;
  protected Stack history = new Stack();
  /**
   * items and label are always set or cleared together, so both are null or both are non-null.
   */
  protected List items;
  protected String label;
  protected int index;

  protected boolean busy;
  protected boolean enabled;

  private NetworkPeer request;

  /**
   * Exposed live by getPeers. refreshItems refills it from syncState, and reloadWithItems appends
   * to it after that refill.
   */
  protected ArrayList loadedItems = new ArrayList();

  protected SyncState syncState;

  // ===========================================================
  // Constructors
  // ===========================================================

  protected AbstractDataModel(final SyncState state)
  {
    this.syncState = state;
  }

  // ===========================================================
  // Getter & Setter
  // ===========================================================

  public SyncState getSyncState()
  {
    return this.syncState;
  }

  // ===========================================================
  // Methods
  // ===========================================================

  public DataStore getTransport()
  {
    return transport;
  }

  /**
   * Fires on every call, even when the same transport is set again. A null transport fires
   * onDetached and any other value fires onAttached, after the field is updated so that listeners
   * see the new state.
   */
  void attachTransport(final DataStore transport)
  {
    this.transport = transport;

    if (null == transport)
    {
      fireDetached();
    }
    else
    {
      fireAttached();
    }
  }

  public List getItems()
  {
    return items;
  }

  public int getIndex()
  {
    return index;
  }

  public boolean isAttached()
  {
    if (null == transport)
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Listeners are told only when the index actually changes; setting the same index again is
   * silent.
   */
  public void setIndex(final int index)
  {
    if (this.index != index)
    {
      this.index = index;

      fireIndexChanged();
    }
  }

  /**
   * Both arguments are required so that items and label stay paired; to empty the list, use
   * clearItems instead of passing null.
   */
  public void setItemsAndLabel(final List items, final String label)
  {
    if (null == label || null == items)
    {
      throw new IllegalArgumentException();
    }

    this.items = items;
    this.label = label;

    fireListChanged();
  }

  public void clearItems()
  {
    this.items = null;
    this.label = null;

    fireListChanged();
  }

  public String getLabel()
  {
    return label;
  }

  private void fireIndexChanged()
  {
    for (final DataListener listener: (ArrayList<DataListener>)this.dataListeners)
    {
      listener.onIndexChanged();
    }
  }

  private void fireListChanged()
  {
    for (final DataListener listener: (ArrayList<DataListener>)this.dataListeners)
    {
      listener.onListChanged();
    }
  }

  private void fireAttached()
  {
    for (final LifecycleListener listener: (ArrayList<LifecycleListener>)this.lifecycleListeners)
    {
      listener.onAttached();
    }
  }

  private void fireDetached()
  {
    for (final LifecycleListener listener: (ArrayList<LifecycleListener>)this.lifecycleListeners)
    {
      listener.onDetached();
    }
  }

  /**
   * Fires onChanged even when the flag keeps its old value.
   */
  public void setBusy(final boolean value)
  {
    this.busy = value;
    this.fireChanged();
  }

  /**
   * Called after the store is disposed: leaves edit mode so views drop the stale nodes.
   */
  public void resetState()
  {
    this.busy = false;
    this.enabled = false;
    // Only onChanged is sent; values and value stay as they are, so onItemsChanged and
    // onObjectChanged do not fire.
    fireChanged();
  }

  protected void fireChanged()
  {
    for (final DataListener listener: (ArrayList<DataListener>)this.dataListeners)
    {
      listener.onChanged();
    }
  }

  public void addLifecycleListener(final LifecycleListener listener)
  {
    this.lifecycleListeners.add(listener);
  }

  public void removeLifecycleListener(final LifecycleListener listener)
  {
    this.lifecycleListeners.remove(listener);
  }

  public void addDataListener(final DataListener listener)
  {
    this.dataListeners.add(listener);
  }

  public void removeDataListener(final DataListener listener)
  {
    this.dataListeners.remove(listener);
  }

  private void fireItemsChanged()
  {
    for (final DataListener listener: (ArrayList<DataListener>)this.dataListeners)
    {
      listener.onItemsChanged(this.values);
    }
  }

  private void fireObjectChanged()
  {
    for (final DataListener listener: (ArrayList<DataListener>)this.dataListeners)
    {
      listener.onObjectChanged(this.value);
    }
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  /**
   * Unlike setValues, this fires no event, so views pick up the flag only on the next
   * notification.
   */
  public void setEnabled(final boolean enabled)
  {
    this.enabled = enabled;
  }

  public Object getValue()
  {
    return this.value;
  }

  /**
   * Compares by identity, so an equal but distinct object still counts as a change. A null
   * previous value is not pushed: starting from null, setValue(A) leaves history empty,
   * setValue(B) leaves it as [A], and goBack returns to A with history empty again.
   */
  public void setValue(final Object value)
  {
    if (this.value == value)
    {
      return;
    }

    if (null != this.value)
    {
      this.history.push(this.value);
    }

    this.value = value;

    fireObjectChanged();
    fireChanged();
  }

  /**
   * Stack.pop throws EmptyStackException when the history is empty, so callers check canGoBack
   * first. The value being left is not pushed, so there is no forward step.
   */
  public void goBack()
  {
    this.value = this.history.pop();

    fireObjectChanged();
    fireChanged();
  }

  public boolean canGoBack()
  {
    return !this.history.isEmpty();
  }

  public void clearHistory()
  {
    this.history.clear();
  }

  public void setSelected(final Object object, final boolean selected)
  {
    // A null object clears the selection instead of selecting a one-element array holding null.
    setValues(object == null ? null : new Object[] { object }, selected);
  }

  /**
   * null is accepted and means no selection, but an empty array is rejected so that "nothing
   * selected" has a single form. items change is fired before the general change.
   */
  public void setValues(final Object[] values, final boolean enabled)
  {
    if (values != null && values.length == 0)
    {
      throw new IllegalArgumentException();
    }

    this.values = values;
    this.enabled = enabled;

    fireItemsChanged();
    fireChanged();
  }

  public Object[] getValues()
  {
    return this.values;
  }

  public Object getSingleValue()
  {
    // Returns the element only when exactly one is selected; zero (null) or several give null.
    return this.values == null ? null
        : this.values.length == 1 ? this.values[0] : null;
  }

  public boolean isBusy()
  {
    return this.busy;
  }

  public boolean isEditActionEnabled()
  {
    if (values == null || values.length != 1 || busy)
    {
      return false;
    }

    return true;
  }

  public boolean isBusyAttached()
  {
    // True only when busy, attached and the store reports itself empty. The transport null check
    // comes before isStoreEmpty, so that call never runs on null.
    if (!busy || transport == null || !transport.isStoreEmpty())
    {
      return false;
    }

    return true;
  }

  public boolean isSingleBusy()
  {
    if (values == null || values.length != 1 || !busy)
    {
      return false;
    }

    return true;
  }

  public boolean hasSelection()
  {
    if (values == null || this.busy)
    {
      return false;
    }

    return true;
  }

  public boolean canOpen()
  {
    if (values == null || busy)
    {
      return false;
    }

    return true;
  }

  public boolean canSelect()
  {
    return canOpen();
  }

  public boolean canRetry()
  {
    // Because && binds tighter than ||, this fails when there is no transport, no alternates, or a
    // non-null selection whose length is not 1. A null selection passes, so with transport and
    // alternates set, values null gives true and values of length 2 gives false.
    if (transport == null || getAlternates() == null || values != null
        && values.length != 1)
    {
      return false;
    }

    return true;
  }

  public boolean isCutMode()
  {
    return flagged;
  }

  public boolean hasChanged()
  {
    // Compares the current value to the store root by identity. Detached counts as unchanged.
    if (transport == null || value == transport.getRoot())
    {
      return false;
    }

    return true;
  }

  public boolean hasSingleIdleValue()
  {
    if (values == null || values.length != 1 || this.busy)
    {
      return false;
    }

    return true;
  }

  public void setAlternates(final Object[] target, final boolean flagged)
  {
    this.flagged = flagged;
    this.alternates = target;

    fireChanged();
  }

  public Object[] getAlternates()
  {
    return alternates;
  }

  public boolean isConnected()
  {
    return isAttached();
  }

  public boolean hasValueAndSource()
  {
    if (this.value == null || this.transport == null)
    {
      return false;
    }

    return true;
  }

  public boolean hasNonZeroDelta() throws ParseException
  {
    // getSortMode is reached only when both value and transport are non-null, and its
    // ParseException is passed to the caller.
    if (this.value == null || this.transport == null || FolderUtils.getSortMode(transport, this.value) == 0)
    {
      return false;
    }

    return true;
  }

  /**
   * Listeners see onRequestChanged and onChanged from clearing the request, then onReloaded for
   * the refreshed list, and then onReloaded again once the given requests are appended.
   */
  public void reloadWithItems(final List requests)
  {
    setRequest(null);
    reload();

    this.loadedItems.addAll(requests);
    this.fireReloaded();
  }

  public void setRequest(final NetworkPeer request)
  {
    this.request = request;
    this.fireRequestChanged();
    this.fireChanged();
  }

  public void reload()
  {
    this.refreshItems();

    this.fireReloaded();
  }

  public void refreshItems()
  {
    loadedItems.clear();
    // SyncState.getItems returns a copy, so later changes in the sync state do not show through
    // here until the next refresh.
    loadedItems.addAll(syncState.getItems());
  }

  // ===========================================================
  // Sync listeners
  // ===========================================================

  protected void fireReloaded()
  {
    for (final PeerListListener listener: (ArrayList<PeerListListener>)this.syncListeners)
    {
      listener.onReloaded();
    }
  }

  protected void fireRefreshed()
  {
    for (final PeerListListener listener: (ArrayList<PeerListListener>)this.syncListeners)
    {
      listener.onRefreshed();
    }
  }

  public void addSyncListener(final PeerListListener listener)
  {
    syncListeners.add(listener);
  }

  public void removeSyncListener(final PeerListListener listener)
  {
    syncListeners.remove(listener);
  }

  public void addEventListener(final SyncEventListener listener)
  {
    eventListeners.add(listener);
  }

  public void removeEventListener(final SyncEventListener listener)
  {
    this.eventListeners.remove(listener);
  }

  private void fireRequestChanged()
  {
    for (final PeerListListener listener: (ArrayList<PeerListListener>)this.syncListeners)
    {
      listener.onRequestChanged();
    }
  }

  public NetworkPeer getRequest()
  {
    return this.request;
  }

  private void dispatchEvent(final NetworkPeer request)
  {
    // A single event object with this model as source is shared by every listener, and its request
    // field is public, so a listener that changes it affects the listeners after it.
    final SyncEvent e = new SyncEvent(this, request);

    for (final SyncEventListener listener: (ArrayList<SyncEventListener>)this.eventListeners)
    {
      listener.onSyncEvent(e);
    }
  }

  /**
   * Package-level entry point to dispatchEvent, for callers in this package.
   */
  void notifyEvent(final NetworkPeer request)
  {
    this.dispatchEvent(request);
  }

  public boolean hasRequest()
  {
    if (request != null)
    {
      return true;
    }

    return false;
  }

  /**
   * Returns the live list and not a copy.
   */
  public List getPeers()
  {
    return loadedItems;
  }

}
