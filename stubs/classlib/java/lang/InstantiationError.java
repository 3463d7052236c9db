// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class InstantiationError extends IncompatibleClassChangeError {
	public InstantiationError() {
	}

	public InstantiationError(String message) {
		super(message);
	}
}
