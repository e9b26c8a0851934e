/*
 * RecordException subtype with the four usual constructor forms. The no-argument form passes an
 * empty message to the superclass.
 */
package unnamed;

public class ParseException extends RecordException
{
    public ParseException()
    {
        super("");
    }

    public ParseException( String string )
    {
        super( string );
    }

    public ParseException( String message, Throwable cause )
    {
        super( message, cause );
    }

    public ParseException( Throwable cause )
    {
        super( cause );
    }

}
