package ist.s3;

/**
 * Nanosecond clock of the time natives.
 */
public class JavaNativeTime {

	public static long currentTimeNanos() {
		return System.nanoTime();
	}
}
