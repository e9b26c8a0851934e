package unnamed;

/**
 * State flags of an item and its attachment to a TimedTask.
 */
public interface ItemState {

    /**
     * Returns the root Context this Context is attached at.
     * @return the root Context this Context is attached at
     */
    Context getRoot();

    /**
     * Attaches itself to given TimedTask and uses the given Options.
     */
    void attach(TimedTask task, Options options);

    /**
     * Detaches itself from the TimedTask.
     * @param task the task to detach itself from
     */
    void detach(TimedTask task);
    
    /**
     * Returns true if this Context can attach itself to the given 
     * TimedTask using the given Options.
     */
    boolean canAttach(TimedTask task, Options options);

    /**
     * Returns true if this ItemState is detachable from the given
     * TimedTask.
     */
    boolean canDetach(TimedTask root);
    
    /**
     * Returns true if this Context is read-only.
     * @return true if this Context is read-only
     */
    boolean isReadOnly();
    
    
    /**
     * Returns true if this Context is lock.
     * @return true if this Context is lock
     */
    boolean isLocked();

    /**
     * Returns true if this Context is hidden.
     * @return true if this Context is hidden
     */
    boolean isHidden();
    
    /**
     * Returns true if this Context is deleted.
     * @return true if this Context is deleted
     */
    boolean isDeleted();
    
    /**
     * Returns true if this Context is dirty.
     * @return true if this Context is dirty
     */
    boolean isDirty();
    
    /**
     * Returns true if this Context is synced.
     * @return true if this Context is synced
     */
    boolean isSynced();
    
    /**
     * Returns true if this Context is shared.
     * @return true if this Context is shared
     */
    boolean isShared();
    
    /**
     * Returns true if this Context is archived.
     * @return true if this Context is archived
     */
    boolean isArchived();
    
    /**
     * Returns true if this Context is a favorite.
     * @return true if this Context is a favorite
     */
    boolean isFavorite();
    
    /**
     * Returns true if this Context is pinned.
     * @return true if this Context is pinned
     */
    boolean isPinned();
    
    /**
     * Returns true if this Context is expanded.
     * @return true if this Context is expanded
     */
    boolean isExpanded();
    
    /**
     * Returns true if this Context is modified since the time specified
     * @param time the specified time
     * @return true if this Context is modified since the time specified
     */
    boolean isModifiedSince(long time);

    /**
     * Returns true if this Context is expired at the time specified
     * @param time the specified time
     * @return true if this Context is expired at the time specified
     */
    boolean isExpiredAt(long time);
}
