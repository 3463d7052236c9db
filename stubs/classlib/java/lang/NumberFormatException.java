// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class NumberFormatException extends IllegalArgumentException {
	public NumberFormatException() {
	}

	public NumberFormatException(String message) {
		super(message);
	}
}
