// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class NoClassDefFoundError extends LinkageError {
	public NoClassDefFoundError() {
	}

	public NoClassDefFoundError(String message) {
		super(message);
	}
}
