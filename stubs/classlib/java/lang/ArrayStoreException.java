// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class ArrayStoreException extends RuntimeException {
	public ArrayStoreException() {
	}

	public ArrayStoreException(String message) {
		super(message);
	}
}
