// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

// S3 wraps an exception thrown by a static initializer with <init>(Ljava/lang/Throwable;)V
public class ExceptionInInitializerError extends LinkageError {
	public ExceptionInInitializerError() {
	}

	public ExceptionInInitializerError(String message) {
		super(message);
	}

	public ExceptionInInitializerError(Throwable thrown) {
		super(null, thrown);
	}

	public Throwable getException() {
		return getCause();
	}
}
