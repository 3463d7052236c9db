// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class InstantiationException extends Exception {
	public InstantiationException() {
	}

	public InstantiationException(String message) {
		super(message);
	}
}
