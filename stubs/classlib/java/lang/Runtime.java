// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

/**
 * Unlike the JDK, no maxMemory, availableProcessors or halt.
 */
public class Runtime {
	private static final Runtime runtime = new Runtime();

	private Runtime() {
	}

	public static Runtime getRuntime() {
		return runtime;
	}

	public void exit(int status) {
		exit0(status);
	}

	private static native void exit0(int status);

	public native long freeMemory();

	public native long totalMemory();

	public native void gc();
}
