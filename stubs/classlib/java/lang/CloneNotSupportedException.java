// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class CloneNotSupportedException extends Exception {
	public CloneNotSupportedException() {
	}

	public CloneNotSupportedException(String message) {
		super(message);
	}
}
