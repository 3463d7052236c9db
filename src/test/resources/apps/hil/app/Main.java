// HIL jobs: natives of Calc served by a mock, in process (-mockclasspath) or by the mock
// engine (-hilConnection). Arguments: "stop" asks the mock to stop S3; "big" fills an int[100000];
// "throws" calls a native whose mock throws, many times, then fills an array.
public class Main {
	public static void main(String[] args) {
		if (args.length > 0 && args[0].equals("stop")) {
			System.out.println("stopping");
			Calc.stop();
			// This path yields until the mock stops S3; main never returns from it.
			while (true) {
				Thread.yield();
			}
		}
		if (args.length > 0 && args[0].equals("throws")) {
			int[] t = new int[4];
			int caught = 0;
			// The failing mock is called 300 times, each call caught as an UnsatisfiedLinkError.
			// The fill after it shows that natives still work.
			for (int i = 0; i < 300; i++) {
				try {
					Calc.check(t);
				} catch (UnsatisfiedLinkError e) {
					caught++;
				}
			}
			System.out.println("caught " + caught);
			Calc.fill(t, 7);
			System.out.println("fill " + t[0] + " " + t[3]);
			return;
		}
		// Any other first argument, not only "big", gives 100000 elements.
		int[] a = new int[args.length > 0 ? 100000 : 4];
		System.out.println("add " + Calc.add(40, 2));
		Calc.fill(a, 7);
		// Filling from 7 gives 7, 8, and then 7 + 99999 = 100006 (or 10 with 4 elements).
		System.out.println("fill " + a[0] + " " + a[1] + " " + a[a.length - 1]);
		System.out.println("signed " + Calc.b() + " " + Calc.s());
	}
}
