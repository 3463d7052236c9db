package ist.s3.soar;

/**
 * Stops the analysis of a SOAR information file holding a value that S3 can't use.
 */
public class InvalidSoarInfoFileException extends solriTro.lang.RuntimeException {

	public static ist.s3.soar.InvalidSoarInfoFileException InvalidSoarInfoFile;

	public static void i2j_clinitCall() {
		InvalidSoarInfoFile = new ist.s3.soar.InvalidSoarInfoFileException();
	}
}
