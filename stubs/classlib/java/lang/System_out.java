// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

/** Debug output of S3: println prints the graph of an object (its fields, arrays and cycles). */
public final class System_out {
	private System_out() {
	}

	public static native void println(Object o);

	public static native void println_int(int i);
}
