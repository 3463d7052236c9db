// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

import com.is2t.s3.io.FileDescriptor;
import com.is2t.s3.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public final class System {
	// the stream of the class that the property java.outputstream names
	public static final PrintStream out = new PrintStream(getOutputStream());
	public static final PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err));

	private System() {
	}

	private static native OutputStream getOutputStream();

	public static native void arraycopy(Object src, int srcPos, Object dest, int destPos, int length);

	public static native long currentTimeMillis();

	public static native long nanoTime();

	public static native void gc();

	/**
	 * Unlike the JDK, a null or empty key is not rejected here.
	 */
	public static String getProperty(String key) {
		return getPropertyNative(key);
	}

	public static String getProperty(String key, String def) {
		String value = getPropertyNative(key);
		return value == null ? def : value;
	}

	private static native String getPropertyNative(String key);

	public static int identityHashCode(Object x) {
		return x == null ? 0 : hashCode(x);
	}

	static native int hashCode(Object x);

	static native String intern(String s);

	// the IPs of the frames of the thread, innermost first
	static native int[] getStackTrace(Thread thread);

	public static void exit(int status) {
		Runtime.getRuntime().exit(status);
	}
}
