/*
 * Declares what a session controller offers: setting its input, starting, asking whether it may
 * close, stopping, disposing, and registering DataListener instances.
 */
package unnamed;

public interface SessionController {

    public abstract void setInput(Object newSession);

    public abstract void start();

    public abstract boolean canClose();

    public abstract void stop();

    public abstract void dispose();

    public abstract void addListener(DataListener listener);

    public abstract void removeListener(DataListener listener);
}
