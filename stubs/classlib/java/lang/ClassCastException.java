// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class ClassCastException extends RuntimeException {
	public ClassCastException() {
	}

	public ClassCastException(String message) {
		super(message);
	}
}
