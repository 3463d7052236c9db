// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class UnsatisfiedLinkError extends LinkageError {
	public UnsatisfiedLinkError() {
	}

	public UnsatisfiedLinkError(String message) {
		super(message);
	}
}
