// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public final class StackTraceElement {
	/**
	 * Unlike the JDK, no public constructor or accessors.
	 */
	private StackTraceElement() {
	}

	// the class of the method at the given IP (an element of Throwable.stackTrace)
	static native Class<?> getClass(int ip);
}
