// Job 3: exceptions caught (in the static initializer, failed class initializers and out of
// memory 200 calls deep; then division by zero, null pointer, array index, class cast, out of memory, thrown
// by the application), then one uncaught: stdout is Main.expected, then S3 prints (id, MainThread line aside):
//   Exception in thread "main" (id=...): java.lang.IllegalStateException: boom
//   	at Main.fail(Main.java:49)
//   	at Main.main(Main.java:44)
//   	at java.lang.MainThread.runWrapper(MainThread.java:...)
public class Main {
	public static void main(String[] args) {
		// Every check below relies on zero being 0; with arguments, the division no longer throws.
		int zero = args.length; // run without arguments
		try {
			System.out.println(10 / zero);
		} catch (ArithmeticException e) {
			System.out.println("caught ArithmeticException: " + e.getMessage());
		}
		try {
			Object o = null;
			o.hashCode();
		} catch (NullPointerException e) {
			System.out.println("caught NullPointerException");
		}
		try {
			int[] a = new int[2];
			// Index 5 is out of bounds for length 2.
			a[zero + 5] = 1;
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("caught ArrayIndexOutOfBoundsException: " + e.getMessage());
		}
		try {
			Object s = "text";
			System.out.println((Main) s);
		} catch (ClassCastException e) {
			System.out.println("caught ClassCastException");
		}
		try {
			// 10000000 ints need 40 MB.
			System.out.println(new int[10000000].length);
		} catch (OutOfMemoryError e) {
			System.out.println("caught OutOfMemoryError");
		}
		try {
			throw new IllegalStateException("handled");
		} catch (RuntimeException e) {
			System.out.println("caught IllegalStateException: " + e.getMessage());
		}
		fail();
		System.out.println("not printed");
	}

	static void fail() {
		// The expected trace puts this throw at Main.java:49 and the call of fail at :44, so both
		// lines must stay put.
		throw new IllegalStateException("boom");
	}

	static {
		// The static initializer runs before main, so its lines come first in the output.
		try {
			System.out.println(Failing.value);
		} catch (ExceptionInInitializerError e) {
			System.out.println("caught ExceptionInInitializerError");
		}
		try {
			// Failing's initializer has already failed, so initializing its subclass FailingChild
			// throws NoClassDefFoundError.
			System.out.println(FailingChild.other);
		} catch (NoClassDefFoundError e) {
			System.out.println("caught NoClassDefFoundError");
		}
		for (int i = 0; i < 3; i++) {
			try {
				// deep recurses 200 calls, then asks for 100000000 ints (400 MB). The error is
				// caught here each of the 3 times.
				deep(200);
			} catch (OutOfMemoryError e) {
				System.out.println("caught OutOfMemoryError 200 calls deep");
			}
		}
		StringBuilder text = new StringBuilder();
		// 1000 appends after the OutOfMemoryErrors show that allocation still works.
		for (int i = 0; i < 1000; i++) {
			text.append('x');
		}
		System.out.println("built " + text.length());
	}

	static Object deep(int n) {
		return n == 0 ? new int[100000000] : deep(n - 1);
	}

	static int failInit() {
		throw new IllegalStateException("init");
	}
}

class Failing {
	static int value = Main.failInit();
}

class FailingChild extends Failing {
	static int other = 5;
}
