// Job 1: main with arguments; printing strings, ints, chars, longs, floats and doubles;
// the exit code of System.exit. Run with the arguments "one two": stdout is Main.expected, exit code 3.
public class Main {
	public static void main(String[] args) {
		System.out.println("args: " + args.length);
		for (int i = 0; i < args.length; i++) {
			System.out.println("arg " + i + ": " + args[i]);
		}
		int i = -42;
		char c = 'S';
		long l = 1234567890123L;
		float f = 1.5f;
		double d = 2.25;
		System.out.println("int " + i + ", char " + c + ", long " + l + ", float " + f + ", double " + d);
		// These are the extremes: a negative 10-digit int and a 19-digit long.
		System.out.println(Integer.MIN_VALUE);
		System.out.println(Long.MAX_VALUE);
		// Java prints this as 1.0E10.
		System.out.println(1e10);
		System.out.print('x');
		System.out.print(7);
		System.out.println(true);
		// The exit code is 3, and the line after it never prints.
		System.exit(3);
		System.out.println("not printed");
	}
}
