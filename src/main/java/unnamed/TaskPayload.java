/*
 * Abstract EventObject whose subclasses report the Location connection and the network address
 * that the event relates to.
 */
package unnamed;

import java.net.InetAddress;
import java.util.EventObject;

public abstract class TaskPayload extends EventObject {

    private static final long serialVersionUID = -8630033521752540987L;

    protected TaskPayload(Object source) {
        super(source);
    }

    public abstract Location getConnection();
    
    public abstract InetAddress getAddress();
}
