// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class Throwable {
	// S3 reads message at offset 72 and stackTrace at 76; the fields of subclasses start at 88
	// (com.is2t.bon.InvalidConstantError)
	private String message;
	private int[] stackTrace; // the IPs of the frames, innermost first
	private Throwable cause;
	private Throwable[] suppressed;

	public Throwable() {
		fillInStackTrace();
	}

	public Throwable(String message) {
		this.message = message;
		fillInStackTrace();
	}

	public Throwable(String message, Throwable cause) {
		this(message);
		this.cause = cause;
	}

	public Throwable(Throwable cause) {
		this(cause == null ? null : cause.toString(), cause);
	}

	public String getMessage() {
		return message;
	}

	public Throwable getCause() {
		return cause;
	}

	public final void addSuppressed(Throwable exception) {
		Throwable[] s = getSuppressed();
		suppressed = new Throwable[s.length + 1];
		System.arraycopy(s, 0, suppressed, 0, s.length);
		suppressed[s.length] = exception;
	}

	public final Throwable[] getSuppressed() {
		return suppressed == null ? new Throwable[0] : suppressed;
	}

	// keeps the frames below the constructors of this throwable
	public Throwable fillInStackTrace() {
		int[] ips = System.getStackTrace(Thread.currentThread());
		if (ips != null) {
			Class<?> c = getClass();
			int skip = 0;
			while (skip < ips.length) {
				Class<?> frameClass = StackTraceElement.getClass(ips[skip]);
				if (frameClass == null || !frameClass.isAssignableFrom(c)) {
					break;
				}
				skip++;
			}
			stackTrace = new int[ips.length - skip];
			System.arraycopy(ips, skip, stackTrace, 0, stackTrace.length);
		}
		return this;
	}

	public String toString() {
		String name = getClass().getName();
		return message == null ? name : name + ": " + message;
	}

	// S3 also calls it for the uncaught throwables
	public void printStackTrace() {
		internalError();
	}

	// prints S3's stack trace of this throwable
	private native Throwable internalError();
}
