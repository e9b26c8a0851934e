/*
 * Abstract base for record-level errors; it passes an optional message and cause up to
 * BaseException.
 */
package unnamed;

public abstract class RecordException extends BaseException {
  protected RecordException() {
  }

  public RecordException(String msg, Throwable t) {
    super(msg, t);
  }

  public RecordException(Throwable t) {
    super(t);
  }

  public RecordException(String msg) {
    super(msg);
  }
}
