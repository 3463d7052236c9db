// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class StringIndexOutOfBoundsException extends IndexOutOfBoundsException {
	public StringIndexOutOfBoundsException() {
	}

	public StringIndexOutOfBoundsException(String message) {
		super(message);
	}

	public StringIndexOutOfBoundsException(int index) {
		super("String index out of range: " + index);
	}
}
