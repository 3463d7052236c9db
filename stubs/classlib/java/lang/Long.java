// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

/**
 * Unlike the JDK, no instances, parsing or valueOf.
 */
public final class Long {
	public static final long MIN_VALUE = 0x8000000000000000L;
	public static final long MAX_VALUE = 0x7fffffffffffffffL;

	private Long() {
	}

	public static String toString(long l) {
		char[] buf = new char[20];
		int p = 20;
		boolean negative = l < 0;
		if (!negative) {
			l = -l; // digits are taken from the negative value, so that MIN_VALUE works
		}
		do {
			buf[--p] = (char) ('0' - (l % 10));
			l /= 10;
		} while (l != 0);
		if (negative) {
			buf[--p] = '-';
		}
		return new String(buf, p, 20 - p);
	}
}
