package unnamed;

public class ApplicationException2 extends BaseStoreException {

	public ApplicationException2(String message, Throwable cause) {
		super(message, cause);
    }

	public ApplicationException2(Throwable cause) {
		super(cause);
    }

	public ApplicationException2(String message) {
		super(message);
    }

}
