// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class RuntimeException extends Exception {
	public RuntimeException() {
	}

	public RuntimeException(String message) {
		super(message);
	}

	public RuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public RuntimeException(Throwable cause) {
		super(cause);
	}
}
