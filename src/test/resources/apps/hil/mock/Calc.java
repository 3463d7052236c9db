// In-process mock of the application's Calc (on -mockclasspath).
import com.fenreren.hil.NativeInterface;

/**
 * The fixed negatives here and in s let the application's "signed" line check that the sign
 * survives byte and short returns.
 */
public class Calc {
	public static int add(int a, int b) {
		return a + b;
	}

	public static void fill(int[] array, int start) {
		for (int i = 0; i < array.length; i++) {
			array[i] = start + i;
		}
	}

	public static byte b() {
		return -5;
	}

	public static short s() {
		return -300;
	}

	public static void stop() {
		NativeInterface.getInstance().stop();
	}

	/**
	 * Always throws, and the application's Main catches UnsatisfiedLinkError around each call.
	 */
	public static int check(int[] array) {
		throw new IllegalStateException("check fails");
	}
}
