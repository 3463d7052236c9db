// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class Exception extends Throwable {
	public Exception() {
	}

	public Exception(String message) {
		super(message);
	}

	public Exception(String message, Throwable cause) {
		super(message, cause);
	}

	public Exception(Throwable cause) {
		super(cause);
	}
}
