// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class ClassNotFoundException extends Exception {
	public ClassNotFoundException() {
	}

	public ClassNotFoundException(String message) {
		super(message);
	}
}
