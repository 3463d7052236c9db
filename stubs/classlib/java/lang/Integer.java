// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

/**
 * Unlike the JDK, no instances, parsing or valueOf.
 */
public final class Integer {
	public static final int MIN_VALUE = 0x80000000;
	public static final int MAX_VALUE = 0x7fffffff;

	private Integer() {
	}

	public static String toString(int i) {
		return Long.toString(i);
	}

	public static String toHexString(int i) {
		char[] buf = new char[8];
		int p = 8;
		do {
			buf[--p] = "0123456789abcdef".charAt(i & 15);
			i >>>= 4;
		} while (i != 0);
		return new String(buf, p, 8 - p);
	}
}
