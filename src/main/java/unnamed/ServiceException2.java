package unnamed;

/**
 * Raised by ReadSession.loadNode when a node is not found.
 */
public class ServiceException2 extends RecordException {
  public ServiceException2() {
    super("");
  }

  public ServiceException2(String msg) {
    super(msg);
  }

  public ServiceException2(Throwable t) {
    super(t);
  }

  public ServiceException2(String msg, Throwable t) {
    super(msg, t);
  }
}
