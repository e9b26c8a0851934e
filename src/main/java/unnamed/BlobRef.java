package unnamed;

/**
 * Binary value stored in its own record. Key 0 means the blob was never stored, so it is written
 * (appended) on the next save.
 */
class BlobRef
{
  int key;

  long size;

  byte[] data;

  BlobRef(byte[] data)
  {
    // A blob made from data has key 0, so it counts as dirty until it is stored.
    this.data = data;
    this.size = data.length;
  }

  BlobRef(int key, long size)
  {
    this.key = key;
    // A stored blob starts with no data loaded; size comes from the record.
    this.size = size;
  }

  boolean isDirty()
  {
    return key == 0;
  }

  /** Drops the loaded data; a stored blob reads it again when needed. */
  void release()
  {
    // A dirty blob keeps its data, since there is no record to read it back from.
    if (key != 0) {
      data = null;
    }
  }
}
