// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class ClassCircularityError extends LinkageError {
	public ClassCircularityError() {
	}

	public ClassCircularityError(String message) {
		super(message);
	}
}
