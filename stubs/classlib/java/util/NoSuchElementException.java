// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.util;

/**
 * Unlike the JDK, no constructors taking a cause.
 */
public class NoSuchElementException extends RuntimeException {
	public NoSuchElementException() {
	}

	public NoSuchElementException(String message) {
		super(message);
	}
}
