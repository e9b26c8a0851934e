/*
 * Abstract checked exception under DatabaseException whose constructors only hand a message, a
 * cause or both to the superclass.
 */
package unnamed;

@SuppressWarnings ( "serial" )
public abstract class BaseException extends DatabaseException {

    protected BaseException () {
    }

    public BaseException ( String string, Throwable e ) {
        super( string, e );
    }

    public BaseException ( Throwable e ) {
        super( e );
    }

    public BaseException ( String string ) {
        super( string );
    }

}
