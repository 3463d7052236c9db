// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class NoSuchMethodError extends IncompatibleClassChangeError {
	public NoSuchMethodError() {
	}

	public NoSuchMethodError(String message) {
		super(message);
	}

	/** S3 links the calls of methods that SOAR did not select to this method. */
	static void throwNotLinkedMethodError() {
		throw new NoSuchMethodError();
	}
}
