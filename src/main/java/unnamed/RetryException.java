/*
 * Checked exception that carries a numeric reason code for why an operation should be retried
 * later. Its message text is derived from that code rather than stored.
 */
package unnamed;

public class RetryException extends Exception {

    public static final int REASON_NONE = 0;
    public static final int REASON_UNSUPPORTED_VERSION = 1;
    public static final int REASON_REMOTE_SYNC = 2;
    public static final int REASON_SYNCHRONIZING = 3;
    public static final int REASON_ITEM_EDITING = 4;
    public static final int REASON_DIALOG_OPEN = 5;
    public static final int REASON_UI_COMMAND = 6;

    public int reason;

    public RetryException(int reason) {
        this.reason = reason;
    }

    /**
     * The message is computed on each call, so it always matches the current value of the public,
     * mutable reason field.
     */
    public String getMessage() {
        return describeReason();
    }

    private String describeReason() {
        switch (reason) {
            case REASON_UNSUPPORTED_VERSION:
                return "Unsupported peer version";
            case REASON_REMOTE_SYNC:
                return "Serving remote sync request";
            case REASON_SYNCHRONIZING:
                return "Synchronizing";
            case REASON_ITEM_EDITING:
                return "An item is being edited";
            case REASON_DIALOG_OPEN:
                return "A dialog is opened";
            case REASON_UI_COMMAND:
                return "UI command is being executed";
        }
        // REASON_NONE and any code outside 1 to 6 match no case and fall through to this text; for
        // example, reason 9 gives "unknown reason".
        return "unknown reason";
    }

}
