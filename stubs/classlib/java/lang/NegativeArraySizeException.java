// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class NegativeArraySizeException extends RuntimeException {
	public NegativeArraySizeException() {
	}

	public NegativeArraySizeException(String message) {
		super(message);
	}
}
