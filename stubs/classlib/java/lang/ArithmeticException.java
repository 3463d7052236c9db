// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class ArithmeticException extends RuntimeException {
	public ArithmeticException() {
	}

	public ArithmeticException(String message) {
		super(message);
	}
}
