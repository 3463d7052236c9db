// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

// S3 binds natives by class and method name only: the overloads of abs, max and min for
// long and double are plain Java, the native ones are those for int.
public final class Math {
	public static final double E = 2.718281828459045;
	public static final double PI = 3.141592653589793;

	private Math() {
	}

	public static native int abs(int a);

	public static native int max(int a, int b);

	public static native int min(int a, int b);

	/**
	 * Unlike the JDK, no float overloads and no double max or min.
	 */
	public static long abs(long a) {
		return a < 0 ? -a : a;
	}

	public static double abs(double a) {
		return a <= 0.0D ? 0.0D - a : a;
	}

	public static long max(long a, long b) {
		return a >= b ? a : b;
	}

	public static long min(long a, long b) {
		return a <= b ? a : b;
	}

	public static native double sqrt(double a);

	public static native double pow(double a, double b);

	public static native double floor(double a);

	public static native double ceil(double a);

	public static native double sin(double a);

	public static native double cos(double a);

	public static native double tan(double a);

	public static native double log(double a);

	public static native double exp(double a);
}
