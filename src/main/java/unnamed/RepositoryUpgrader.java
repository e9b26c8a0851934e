package unnamed;

import java.util.Calendar;

public class RepositoryUpgrader
{
   /**
    * Converts the repository layout in place. The old "jlc:repository" node is removed before the
    * replica is created, so its revision and identifier must be read first.
    */
   static void upgrade(final ReadSession session)
   throws BaseRecordException, StorageException, FormatException, ParseException, MissingChildException,
   RepositoryException, DnsBaseException, ProtocolException, BlobException
   {
      final NodeRecord root = session.getRootNode();
      final NodeRecord sys = root.getNode("jlc:sys");
      final NodeRecord repository = sys.getNode("jlc:repository");

      //
      // Load current state of repository
      //
      final Property rev_p = repository.getProperty("jlc:rev");
      // Read before removal below; afterwards the node is gone.
      final long rev = rev_p.getLong();
      final NodeId repository_id = repository.getUuid();
      // The old identifier is reused as the single replica id for all new metadata.
      repository.remove();

      //
      // Setup initial replica
      //
      final NodeRecord replica = sys.addNode("jlc:replica");
      replica.addMixin("mix:referenceable");
      replica.setProperty("jlc:uc", 0L); // User Counter

      //
      // Initial metadata for replica
      //
      replica.setProperty("jlc:version", 2L); // Replication version
      // Each replica list is paired with a revision-counter list at the same position; here one
      // replica carries the old revision.
      replica.setProperty("M:dr", new NodeId[] { repository_id }, 9); // Data replicas
      replica.setProperty("M:dc", new Long[] { rev }, 3); // Data revision counter

      // initial ghosts for replica
      replica.addNode("jlc:ghosts").setId(NodeId.parse("7f5ca7cb-0db0-4d7f-a230-a566b7b015d5"));

      //
      // Upgrade user data
      //
      final NodeRecord data = root.getNode("jlc:data");
      // Captured before localuser is removed, because folders is moved out from under it first.
      final NodeRecord localuser = data.getNode("jlc:localuser");
      final NodeRecord userdata = localuser.getNode("jlc:userdata");
      final NodeRecord appdata = localuser.getNode("jlc:appdata");
      final NodeRecord folders = userdata.getNode("jla:folders");
      data.setId(NodeId.parse("a90d3c07-a5bc-4588-9b92-2781f3f197c2"));
      data.addMixin("mix:referenceable");
      // The folders tree moves under "jlc:data" so it survives removing "jlc:user" data below.
      data.addChild(folders);
      localuser.remove();

      // set metadata for user data
      final Calendar cal = Calendar.getInstance();
      cal.clear(); // midnight, not the current time of day
      cal.set(2008, Calendar.DECEMBER, 31);
      final long timestamp = cal.getTimeInMillis(); // epoch time
      // User data and the folder tree start at revision zero, unlike the replica counter, which
      // keeps the old rev.
      final long rev1 = 0;
      data.setProperty("M:dm", timestamp); // Data modification
      data.setProperty("M:dr", new NodeId[] { repository_id }, 9); // Data replicas
      data.setProperty("M:dc", new Long[] { rev1 }, 3); // Data revision counter
      data.setProperty("M:cm", timestamp); // Creation metadata modification
      data.setProperty("M:cr", new NodeId[] { repository_id }, 9); // Creation metadata replicas
      data.setProperty("M:cc", new Long[] { rev1 }, 3); // Creation metadata revision counter

      // metadata for the folder tree
      updateFolderMetadata(folders, repository_id, timestamp, rev1);
   }


   /**
    * Recursively replaces each folder's old "jlc:" timestamps and revision with replication
    * metadata. Every folder must already hold "jlc:mt" and "jlc:rev", and every folder except the
    * root must hold "jlc:crt".
    */
   private static void updateFolderMetadata(
         final NodeRecord folder,
         final NodeId replica,
         final long timestamp,
         final long revision)
   throws BaseRecordException, StorageException, FormatException, ParseException, MissingChildException,
   RepositoryException, ProtocolException
   {
      final String name = folder.getName();

      //
      // Modification metadata
      //
      final Property modified_p = folder.getProperty("jlc:mt");
      final long modified_value = modified_p.getLong();
      modified_p.remove();

      //
      // Creation metadata
      //
      long created_value;
      // The root folder has no stored creation time, so it takes the upgrade timestamp.
      if ("jla:folders".equals(name))
      {
         created_value = timestamp;
      }
      else
      {
         final Property created_p = folder.getProperty("jlc:crt");
         created_value = created_p.getLong();
         created_p.remove();
      }

      final Property rev_p = folder.getProperty("jlc:rev");
      final long rev_value = rev_p.getLong();
      rev_p.remove();


      //
      // Replication of data
      //
      folder.setProperty("M:dm", modified_value);
      folder.setProperty("M:dr", new NodeId[] { replica }, 9);         // Data replicas.
      folder.setProperty("M:dc", new Long[] { rev_value }, 3);         // Data revision counter.

      //
      // Replication of creation metadata, only for nodes with children
      //
      final NodeIterator it = folder.getNodes();
      // A leaf folder gets no "M:c*" creation metadata at all.
      if (it.getSize() > 0)
      {
         folder.setProperty("M:cm", modified_value); // Modification
         folder.setProperty("M:cr", new NodeId[] { replica }, 9); // replicas.
         folder.setProperty("M:cc", new Long[] { rev_value }, 3); // revision counter.
      }


      //
      // Replication of per entry container
      //
      folder.setProperty("M:pm", modified_value);      // Data modification.
      folder.setProperty("M:pr", new NodeId[] { replica }, 9); // Data replicas.
      folder.setProperty("M:pc", new Long[] { rev_value }, 3); // Data revision counter.

      // per entry creation date
      folder.setProperty("jla:crt", created_value);

      //
      // Iterate subfolders
      //
      final NodeIterator iterator = folder.getNodes();
      while (iterator.hasNext())
      {
         updateFolderMetadata(iterator.nextNode(), replica, timestamp, revision);
      }
   }
}
