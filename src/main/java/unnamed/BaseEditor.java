/*
 * Abstract editor bound to one Container, passed in at construction and returned by getOwner. bind
 * sets each observer's editor to this one before keeping the observer in the children list.
 * Subclasses supply init and run.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseEditor
{
    protected List children = new ArrayList();
    protected Container context;

    BaseEditor( Container context )
    {
        this.context = context;
    }

    public void bind( Observer observer )
    {
        observer.setEditor(this);
        children.add(observer);
    }

    public Container getOwner()
    {
        return context;
    }

    abstract void init();

    public abstract void run() throws StorageException, CorruptedDatabaseException, ParseException, ProtocolException, BlobException, ServiceException;

}
