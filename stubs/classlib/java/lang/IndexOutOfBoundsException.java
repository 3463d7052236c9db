// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

/**
 * Unlike the JDK, no constructor taking an index.
 */
public class IndexOutOfBoundsException extends RuntimeException {
	public IndexOutOfBoundsException() {
	}

	public IndexOutOfBoundsException(String message) {
		super(message);
	}
}
