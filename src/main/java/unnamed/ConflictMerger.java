package unnamed;

import java.io.IOException;
import java.util.List;

/**
 * Merges the items of a local store with those of a remote store and
 * resolves the conflicts between them.
 */
public class ConflictMerger {
	
    NodeSynchronizer localStore;
    
    ServerConnection remoteStore;
    
    public ConflictMerger(NodeSynchronizer localStore, ServerConnection remoteStore) {
        this.localStore = localStore;
        this.remoteStore = remoteStore;
    }
    
    public void merge(int protocolVersion, byte[] key ) 
        throws IOException, DataException, RetryException, DnsBaseException
    {
        try {
            
            // The request must be sent before getVersionVector can return the remote vector.
            remoteStore.connect(protocolVersion, key);
            
            VersionVector remoteVector = remoteStore.getVersionVector();
            VersionVector  localVector = localStore.session.newBatch();
            
            // Runs once for each sync mode, from MODE_DEFAULT up to MODE_DEFAULT + MODE_LIMIT,
            // exclusive.
            for (byte mode = MembershipStore.MODE_DEFAULT; 
                mode < MembershipStore.MODE_DEFAULT + MembershipStore.MODE_LIMIT; mode++) 
            {
                EntryPair diffs = new EntryPair();
                List remoteChanges = remoteStore.fetchMatches(localVector, mode);
                diffs.localDiff = localStore.diffNodes(remoteChanges, mode);
                
                List localChanges = localStore.query(remoteVector, mode);
                diffs.remoteDiff = remoteStore.diffNodes(localChanges, mode);
                
                // Now look for and compute conflicts
                ListHolder finalChanges = resolveConflicts(diffs, mode);
                
                // Update the remote store
                List remoteFinal = remoteStore.fetchItems(finalChanges.fromRemote, mode);
                
                // Update the local store
                localStore.applyChanges(remoteFinal, mode);
                
                // Conflict winners are written to both stores.
                localStore.updateNodes(finalChanges.merged, mode);
                
                List localItems = localStore.toItems(finalChanges.toRemote, mode);
                remoteStore.applyChanges(localItems, mode);
                
                remoteStore.updateNodes(finalChanges.merged, mode);
            }
            
            // Commit the local changes
            localStore.save();
            
            // Commit the remote changes
            remoteStore.commit();
            
        } catch (Throwable t) {
            
            localStore.flush();
            // Checked exceptions are rethrown as they are; any other throwable is wrapped in an
            // AssertionError.
            if (t instanceof BadPasswordException) {
                throw (BadPasswordException) t;
            } else if (t instanceof DataException) {
                throw (DataException) t;
            } else if (t instanceof IOException) {
                throw (IOException) t;
            } else if (t instanceof RetryException) {
                throw (RetryException) t;
            } else if (t instanceof DnsBaseException) {
                throw (DnsBaseException) t;
            }
            throw new AssertionError(t);
            
        } finally {
            // The remote store is disconnected on success and on failure.
            remoteStore.disconnect();
        }
    }

    /**
     * This routine is where conflict resolution is actually implemented.
     * 
     * @param diffs
     * @param mode
     * @throws DataException
     * @throws ExportException
     */
    private ListHolder resolveConflicts(EntryPair diffs, byte mode) 
        throws DataException, ExportException 
    {
        ListHolder finalChanges = new ListHolder();
        
        for (NodeState node : (List<NodeState>) diffs.localDiff.items) {
            finalChanges.fromRemote.add(node);
        }
        
        for (NodeState object : (List<NodeState>) diffs.remoteDiff.items) {
            finalChanges.toRemote.add(object);
        }
        
        // Each conflict needs a matching entry on both sides; unequal counts abort the merge.
        if (diffs.remoteDiff.records.size() != diffs.localDiff.records.size()) {
            throw new DataException("non-symetric conflict");
        }
        
        for (RecordPair pair : (List<RecordPair>) diffs.remoteDiff.records) {
            
            NodeState won;
            try {
                // The winner starts from a copy of the first entry, so pair.first is not changed.
                won = (NodeState) (pair.first.clone());
            } catch (CloneNotSupportedException cnse) {
                throw new Error();
            }
            
            // The headers of both sides are merged, and this device is then stamped with the
            // current time.
            won.getHeader().merge(pair.second.getHeader());
            
            NodeId src = localStore.getSession().newId();
            long now = localStore.getSession().nextUid();
            
            won.getHeader().put(src, now);
            // The winner takes the higher of the two versions.
            if (pair.second.getVersion() > won.getVersion()) {
                won.setVersion(pair.second.getVersion());
            }
            
            finalChanges.merged.add(won);
            
            // Deletion handling applies only to mode 0.
            if (mode == 0) {
                
                if (pair.first.isDeleted() && !pair.second.isDeleted()) {
                    // Deleted only in the first copy
                    finalChanges.toRemote.add(pair.first);
                }

                if (!pair.first.isDeleted() && pair.second.isDeleted()) {
                    // Deleted only in the second copy
                    finalChanges.fromRemote.add(pair.second);
                }
            }
            
            // The first entry wins only if its version is strictly higher; on a tie the second
            // entry goes to fromRemote.
            if (pair.first.getVersion() > pair.second.getVersion()) {
                finalChanges.toRemote.add(pair.first);
            } else {
                finalChanges.fromRemote.add(pair.second);
            }
        }
        
        return finalChanges;
    }
    
}
