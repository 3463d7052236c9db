package ist.s3.hil;

/**
 * A request to a HIL client could not be done.
 */
public class HILException extends solriTro.lang.RuntimeException {

	/** The connection failed or was closed. */
	public static HILException BrokenConnection;

	/** All the request slots of the connection are in use. */
	public static HILException TooManyPendingRequests;

	public static void i2j_clinitCall() {
		BrokenConnection = new HILException();
		TooManyPendingRequests = new HILException();
	}
}
