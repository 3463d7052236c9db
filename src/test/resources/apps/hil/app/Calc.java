// The natives of the HIL jobs: no natives pool binds them, a mock class Calc serves them.
public class Calc {
	static native int add(int a, int b);

	/** Fills the array with start, start+1, ... */
	static native void fill(int[] array, int start);

	/**
	 * The mocks return -5 and -300, so the byte and the short must arrive sign-extended.
	 */
	static native byte b();

	static native short s();

	static native void stop();

	/** Fails: its mock throws. */
	static native int check(int[] array);
}
