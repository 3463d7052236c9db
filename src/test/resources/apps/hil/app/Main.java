// HIL jobs of issue 8: natives of Calc served by a mock, in process (-mockclasspath) or by the mock
// engine (-hilConnection). Arguments: "stop" asks the mock to stop S3; "big" fills an int[100000].
public class Main {
	public static void main(String[] args) {
		if (args.length > 0 && args[0].equals("stop")) {
			System.out.println("stopping");
			Calc.stop();
			while (true) {
				Thread.yield();
			}
		}
		int[] a = new int[args.length > 0 ? 100000 : 4];
		System.out.println("add " + Calc.add(40, 2));
		Calc.fill(a, 7);
		System.out.println("fill " + a[0] + " " + a[1] + " " + a[a.length - 1]);
		System.out.println("signed " + Calc.b() + " " + Calc.s());
	}
}
