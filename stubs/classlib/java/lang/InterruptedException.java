// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class InterruptedException extends Exception {
	public InterruptedException() {
	}

	public InterruptedException(String message) {
		super(message);
	}
}
