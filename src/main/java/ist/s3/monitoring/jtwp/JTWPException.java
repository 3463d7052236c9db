package ist.s3.monitoring.jtwp;

/**
 * Thrown when the socket of a JTWP connection fails or is closed.
 */
public class JTWPException extends solriTro.lang.RuntimeException {

	public static ist.s3.monitoring.jtwp.JTWPException JTWPException;

	public byte __solritro__id__;

	public static void i2j_clinitCall() {
		JTWPException = new ist.s3.monitoring.jtwp.JTWPException();
	}

}
