// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class NullPointerException extends RuntimeException {
	public NullPointerException() {
	}

	public NullPointerException(String message) {
		super(message);
	}
}
