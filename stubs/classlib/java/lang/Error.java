// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class Error extends Throwable {
	public Error() {
	}

	public Error(String message) {
		super(message);
	}

	public Error(String message, Throwable cause) {
		super(message, cause);
	}

	public Error(Throwable cause) {
		super(cause);
	}
}
