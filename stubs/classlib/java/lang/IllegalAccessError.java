// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class IllegalAccessError extends IncompatibleClassChangeError {
	public IllegalAccessError() {
	}

	public IllegalAccessError(String message) {
		super(message);
	}
}
