// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package ist.support.lang;

public class InternalLimitsError extends Error {
	public InternalLimitsError() {
	}

	public InternalLimitsError(String message) {
		super(message);
	}
}
