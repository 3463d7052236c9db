// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.io;

public class IOException extends Exception {
	public IOException() {
	}

	public IOException(String message) {
		super(message);
	}
}
