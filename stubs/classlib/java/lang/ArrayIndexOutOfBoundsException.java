// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class ArrayIndexOutOfBoundsException extends IndexOutOfBoundsException {
	public ArrayIndexOutOfBoundsException() {
	}

	public ArrayIndexOutOfBoundsException(String message) {
		super(message);
	}
}
