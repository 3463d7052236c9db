// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class LinkageError extends Error {
	public LinkageError() {
	}

	public LinkageError(String message) {
		super(message);
	}

	public LinkageError(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The JDK has no LinkageError(Throwable); this stub adds it.
	 */
	public LinkageError(Throwable cause) {
		super(cause);
	}
}
