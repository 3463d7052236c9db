// Job 3 of issue 12: exceptions caught (division by zero, null pointer, array index, class cast,
// out of memory, thrown by the application), then one uncaught: stdout is Main.expected, then S3 prints
// there too (the id and the line of MainThread aside):
//   Exception in thread "main" (id=...): java.lang.IllegalStateException: boom
//   	at Main.fail(Main.java:49)
//   	at Main.main(Main.java:44)
//   	at java.lang.MainThread.runWrapper(MainThread.java:...)
public class Main {
	public static void main(String[] args) {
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
		throw new IllegalStateException("boom");
	}
}
