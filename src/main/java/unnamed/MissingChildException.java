/*
 * A child node that could not be loaded; NodeIterator.nextNode throws it without declaring it, so
 * it is unchecked.
 */
package unnamed;

public class MissingChildException extends StoredDataException
{
    public MissingChildException( String message, Throwable cause )
    {
        super( message, cause );
    }

    public MissingChildException( Throwable cause )
    {
        super( cause );
    }
    
    public MissingChildException( String message )
    {
        super( message );
    }
    
}
