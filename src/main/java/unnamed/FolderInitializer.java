/*
 * Looks up the root's jla:folders child, gives it a fixed parsed identifier and sets its jla:ver
 * property to 2.
 */
package unnamed;

class FolderInitializer {

    static void initFolders(DocumentEditor client) 
        throws BaseRecordException, StorageException, FormatException, 
            CorruptedDatabaseException, ParseException, MissingChildException
    {
        Object folders = client.getChild(client.getRoot(), "jla:folders");
        client.setUuid(folders, NodeId.parse("0ff2f1e0-85fd-471c-8192-02e2708f4325"));
        client.setLongProperty(folders, "jla:ver", 2L);
    }
}
