package unnamed;

/**
 * Common base for record exceptions; each constructor passes straight through to BaseException.
 */
public abstract class BaseRecordException2 extends BaseException {
  protected BaseRecordException2() {
  }

  public BaseRecordException2(String msg, Throwable t) {
    super(msg, t);
  }

  public BaseRecordException2(Throwable t) {
    super(t);
  }

  public BaseRecordException2(String msg) {
    super(msg);
  }
}
