/*
 * Sets up and versions the repository structure. A system node holds a replica node, which carries
 * a counter, the format version and a ghosts child; a separate data node carries the fixed root
 * id. upgradeIfNeeded either builds this structure on a fresh repository or loads the existing
 * nodes, and rejects any other version. The replica node's counter and batch list back nextUid,
 * newId, newBatch and commitBatch. These only work after reset or upgradeIfNeeded has set the
 * cached nodes. readVersion offers a separate path that upgrades an older store in place.
 */
package unnamed;

public class RepositoryInitializer
{
    /**
     * Version written by createStructure and compared with the stored one. A smaller stored value
     * is treated as old, a larger one as unsupported.
     */
    private static final long FORMAT_VERSION = 2;

    public static final String MIX_REFERENCEABLE = "mix:referenceable";
    static final String JLC_PREFIX = "jlc:";
    static final String JLC_GH = JLC_PREFIX +"gh";

    private static final String UC_PROPERTY = JLC_PREFIX+"uc";
    private static final String VERSION_PROPERTY = JLC_PREFIX+"version";
    private static final String DATA_PROPERTY = JLC_PREFIX+"data";
    private static final String REPLICA_PROPERTY = JLC_PREFIX+"replica";
    private static final String GHOSTS_PROPERTY = JLC_PREFIX+"ghosts";
    private static final String SYS_PROPERTY = JLC_PREFIX+"sys";

    static final NodeId ROOT_ID;
    
    static final NodeId GHOST_ID;
    static final NodeId EMPTY_ID;
    /**
     * A parse failure becomes an AssertionError, so class initialisation fails rather than leaving
     * the ids unset.
     */
    static
    {
    	try
		{
    		ROOT_ID = NodeId.parse( "a90d3c07-a5bc-4588-9b92-2781f3f197c2" );
    		GHOST_ID = NodeId.parse( "7f5ca7cb-0db0-4d7f-a230-a566b7b015d5" );
    		EMPTY_ID = NodeId.nullId();
		}
		catch (ParseException e)
		{
			throw new AssertionError();
		}
    }
    
    ReadSession repository;
    
    /**
     * Cached handles to the structure nodes. They are null after reset until upgradeIfNeeded
     * either creates or loads them.
     */
    NodeRecord dataNode;
    NodeRecord replicaNode;
    NodeRecord ghostsNode;
    NodeRecord sysNode;

    public RepositoryInitializer( ReadSession repository )
    {
        this.repository = repository;
    }

    /**
     * Clears the cached nodes first, refreshes the session, then recreates or reloads the
     * structure.
     */
    public void reset() throws BaseRecordException, StorageException, FormatException, RecordWriteException, AppException, StorageStateException, CorruptedDatabaseException,
            ParseException, MissingChildException, OldFormatException, UnsupportedFormatException, ProtocolException, BlobException, ExportException
    {
        sysNode = null;
        dataNode = null;
        replicaNode = null;
        ghostsNode = null;
        
        repository.refresh();
        upgradeIfNeeded();
    }

    /**
     * replicaNode must exist before writeEntry runs, because the counter and batch list it uses
     * live on that node. A single commit at the end saves the whole new structure.
     */
    private void createStructure() throws StorageException, FormatException, RecordWriteException, AppException, StorageStateException,
            CorruptedDatabaseException, ParseException, ProtocolException, BlobException, ExportException
    {
        NodeRecord base = repository.getRootNode();

        sysNode = base.addNode(SYS_PROPERTY);
        replicaNode = sysNode.addNode(REPLICA_PROPERTY);
        replicaNode.addMixin(MIX_REFERENCEABLE);
        replicaNode.setProperty(UC_PROPERTY, 0L);
        replicaNode.setProperty(VERSION_PROPERTY, FORMAT_VERSION);
        ghostsNode = replicaNode.addNode( GHOSTS_PROPERTY );
        ghostsNode.setId( GHOST_ID );

        dataNode = base.addNode(DATA_PROPERTY);
        dataNode.setId(ROOT_ID);
        dataNode.addMixin(MIX_REFERENCEABLE);

        writeEntry( dataNode, 0 );
        save();
    }

    /**
     * Throws OldFormatException when the stored version is older and UnsupportedFormatException when it is
     * newer; only a matching version loads the nodes.
     */
    public void upgradeIfNeeded() throws BaseRecordException, StorageException, FormatException, RecordWriteException, AppException,
            StorageStateException, CorruptedDatabaseException, ParseException, MissingChildException, OldFormatException, UnsupportedFormatException, ProtocolException, BlobException, ExportException
    {
        NodeRecord base = repository.getRootNode();
        NodeRecord boot;
        try
        {
            boot = base.getNode(SYS_PROPERTY);
        }
        catch (BaseRecordException e)
        {
            // No system node yet: this is a fresh repository
            createStructure();
            return;
        }
        // The stored version picks the path: an equal version loads the nodes; a smaller or larger
        // one throws.
        long version = readVersion( boot );
        if (version == FORMAT_VERSION)
            loadNodes();
        else if (version < FORMAT_VERSION)
            throw new OldFormatException();
        else
            throw new UnsupportedFormatException();
    }

    /**
     * A missing replica node or version property is read as version 1.
     */
    private long readVersion( NodeRecord boot ) throws StorageException, FormatException, CorruptedDatabaseException, ParseException, MissingChildException
    {
        long version;
        try
        {
            version = boot.getNode(REPLICA_PROPERTY).getProperty(VERSION_PROPERTY).getLong();
        }
        catch (BaseRecordException e)
        {
            version = 1;
        }
        return version;
    }

    /**
     * Unlike upgradeIfNeeded, an older version is upgraded and committed here, then the nodes are
     * loaded. An equal version does nothing, and a missing system node surfaces as
     * BaseRecordException from getNode.
     */
    public void readVersion() throws BaseRecordException, StorageException, FormatException, RecordWriteException, AppException,
            StorageStateException, CorruptedDatabaseException, ParseException, MissingChildException, UnsupportedFormatException, DnsBaseException, ProtocolException, BlobException
    {
        long version = readVersion( repository.getRootNode().getNode(SYS_PROPERTY) );
        if (version < FORMAT_VERSION)
        {
            upgradeFrom(version);
            loadNodes();
        }
        else if (version > FORMAT_VERSION)
            throw new UnsupportedFormatException();
    }

    /**
     * Only version 1 has a conversion step, but the commit runs for any older version.
     */
    private void upgradeFrom( long version ) throws BaseRecordException, StorageException, FormatException, RecordWriteException,
            AppException, StorageStateException, CorruptedDatabaseException, ParseException, MissingChildException, DnsBaseException, ProtocolException, BlobException
    {
        if (version == 1)
            RepositoryUpgrader.upgrade(repository);
        repository.commit();
    }

    private void loadNodes() throws BaseRecordException, StorageException, FormatException, CorruptedDatabaseException, MissingChildException
    {
        NodeRecord base = repository.getRootNode();
        sysNode = base.getNode(SYS_PROPERTY);
        replicaNode = sysNode.getNode(REPLICA_PROPERTY);
        ghostsNode = replicaNode.getNode( GHOSTS_PROPERTY );
        dataNode = base.getNode(DATA_PROPERTY);
    }

    /**
     * Writes the node's count with the current time and clock. It then adds a member keyed by the
     * replica id and the next counter value, and records the same id-to-version pair in the
     * replica's batch list. nextUid runs once, so both places share one value; the first entry
     * from createStructure gets version 1.
     */
    void writeEntry( NodeRecord node, int clock ) throws StorageException, CorruptedDatabaseException, ParseException, ProtocolException, BlobException, ExportException
    {
    	MembershipStore.writeCount(node, System.currentTimeMillis(), clock);
    	NodeId id = newId();
    	long version = nextUid();
    	MembershipStore.addMember(node, id, version, clock);
    	VersionVector list = newBatch();
    	list.put( id, version );
    	commitBatch(list);
    }
    
    /**
     * Reads the replica counter, adds one and stores it back, so a counter of 0 returns 1. Parse
     * and record failures become ExportException.
     */
    long nextUid() throws ExportException
    {
        try
        {
            Property uc = replicaNode.getProperty(UC_PROPERTY);
            long nuc = uc.getLong() + 1;
            uc.setLong(nuc);
            return nuc;
        }
        catch (ParseException e)
        {
            throw new ExportException();
        }
        catch (BaseRecordException e)
        {
            throw new ExportException();
        }
    }

    /**
     * Returns the replica node's own uuid, not a newly generated id.
     */
    public NodeId newId() throws ExportException
    {
        try
        {
            return replicaNode.getUuid();
        }
        catch (ProtocolException e)
        {
            throw new ExportException();
        }
    }

    public void save() throws StorageException, RecordWriteException, AppException, StorageStateException, CorruptedDatabaseException
    {
        repository.commit();
    }

    /**
     * The batch list is the version vector stored on the replica node at slot 0. commitBatch
     * writes it back to the same slot.
     */
    public VersionVector newBatch() throws StorageException, CorruptedDatabaseException, BlobException, ExportException
    {
        return MembershipStore.readList(replicaNode, 0);
    }

    public void commitBatch( VersionVector list ) throws ParseException, ProtocolException
    {
        MembershipStore.writeList( replicaNode, list, 0 );
    }

    public ReadSession getRepository()
    {
        return repository;
    }

    /**
     * Gives the replica node a newly generated id and restarts its counter at 0, then commits.
     * Later newId calls return the new id, and the next nextUid call returns 1.
     */
    public void resetRoot() throws StorageException, RecordWriteException, AppException, StorageStateException, CorruptedDatabaseException
    {
        NodeId rootId = NodeId.generate();
        replicaNode.setId( rootId );
        replicaNode.setProperty( UC_PROPERTY, 0L );
        repository.commit();
    }
    
}
