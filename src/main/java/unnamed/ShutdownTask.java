/*
 * Runnable that clears the context's shutdownHook field and closes the context. Any Throwable is
 * printed to standard error rather than propagated.
 */
package unnamed;

public class ShutdownTask implements Runnable {

    final Context target;

    protected ShutdownTask(Context context) {
	target = context;
    }

    public void run() {
	try {
	    target.shutdownHook = null;
	    target.close();
	} catch (Throwable th) {
	    System.err.println("Error while shuting down. " + th);
	}
    }
}
