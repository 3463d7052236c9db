package ist.s3.lang.java;

/**
 * Thrown by ist.s3.SupportNumber when a string is not a number; the natives turn it into a
 * java/lang/NumberFormatException of the application.
 */
public class NumberFormatException extends solriTro.lang.RuntimeException {

	public static ist.s3.lang.java.NumberFormatException NumberFormatException;

	public static void i2j_clinitCall() {
		NumberFormatException = new ist.s3.lang.java.NumberFormatException();
	}
}
