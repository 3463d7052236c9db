// Mock of the application's Calc run by the mock engine (com.fenreren.hil.mock.HILMockEngine).
import com.fenreren.hil.mock.HILMockEngine;

public class Calc {
	public static int add(int a, int b) {
		return a + b;
	}

	public static void fill(int[] array, int start) {
		for (int i = 0; i < array.length; i++) {
			array[i] = start + i;
		}
	}

	/**
	 * -5 fits a byte and -300 fits a short, so neither value is truncated.
	 */
	public static byte b() {
		return -5;
	}

	public static short s() {
		return -300;
	}

	public static void stop() {
		// This mock stops S3 through HILMockEngine.
		HILMockEngine.stopS3();
	}
}
