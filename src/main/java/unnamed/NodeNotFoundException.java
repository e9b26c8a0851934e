/*
 * Thrown when a node cannot be loaded; the no-argument form passes an empty message.
 */
package unnamed;

public class NodeNotFoundException extends RecordException {
  public NodeNotFoundException() {
    super("");
  }

  public NodeNotFoundException(String msg) {
    super(msg);
  }

  public NodeNotFoundException(Throwable t) {
    super(t);
  }

  public NodeNotFoundException(String msg, Throwable t) {
    super(msg, t);
  }
}
