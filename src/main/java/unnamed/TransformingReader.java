/*
 * Wraps a record cursor so that each record's bytes pass through the owning CryptoStore's decrypt
 * when read; hasNext and getId go straight to the wrapped cursor.
 */
package unnamed;

class TransformingReader implements RecordCursor
{
    RecordCursor delegate;
    final CryptoStore owner;

    TransformingReader( CryptoStore store, RecordCursor delegate )
    {
        this.owner = store;
        this.delegate = delegate;
    }

    public boolean hasNext()
    {
        return delegate.hasNext();
    }

    public byte[] getData() throws IoFailureException, UnreadableStoreException
    {
        byte[] data = delegate.getData();
        return owner.decrypt( data );
    }

    public int getId() throws IoFailureException, UnreadableStoreException
    {
        return delegate.getId();
    }

}
