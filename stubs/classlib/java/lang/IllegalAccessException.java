// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class IllegalAccessException extends Exception {
	public IllegalAccessException() {
	}

	public IllegalAccessException(String message) {
		super(message);
	}
}
