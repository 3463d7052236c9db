// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class IncompatibleClassChangeError extends LinkageError {
	public IncompatibleClassChangeError() {
	}

	public IncompatibleClassChangeError(String message) {
		super(message);
	}
}
