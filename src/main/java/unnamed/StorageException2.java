package unnamed;

/**
 * Storage error with the same constructors as its parent class.
 */
public class StorageException2 extends StoredDataException
{
    public StorageException2( String message, Throwable cause )
    {
        super( message, cause );
    }

    public StorageException2( Throwable cause )
    {
        super( cause );
    }
    
    public StorageException2( String message )
    {
        super( message );
    }
    
}
