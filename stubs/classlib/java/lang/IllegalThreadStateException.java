// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class IllegalThreadStateException extends IllegalArgumentException {
	public IllegalThreadStateException() {
	}

	public IllegalThreadStateException(String message) {
		super(message);
	}
}
