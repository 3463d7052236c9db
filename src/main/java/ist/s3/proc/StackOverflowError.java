package ist.s3.proc;

/**
 * Thrown when the analysis of a method overflows the Java stack of S3 (see ReferencesMapI2jNatives).
 */
public class StackOverflowError extends solriTro.lang.RuntimeException {

	public static ist.s3.proc.StackOverflowError StackOverflowError;

	public static void i2j_clinitCall() {
		StackOverflowError = new ist.s3.proc.StackOverflowError();
	}
}
