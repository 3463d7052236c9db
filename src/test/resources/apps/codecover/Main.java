// Code coverage job: run with -codeCover <dir> -codeCoverThread 1; the .cc files (one a second, one at the end)
// name Main's methods and count their calls.
public class Main {
	static int square(int x) {
		return x * x;
	}

	/**
	 * Never called, so its count in the .cc files stays zero.
	 */
	static int neverCalled() {
		return 42;
	}

	public static void main(String[] args) {
		int sum = 0;
		for (int i = 0; i < 3; i++) {
			sum += square(i);
		}
		System.out.println("sum " + sum);
		try {
			// The 2 s sleep keeps the run alive past the first once-a-second .cc file.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	}
}
