// The application that ist.s3.debug.JdwpSessionTest debugs with jdb (compiled with -g).
// The test finds its lines by the marker comments. Later is loaded only when main calls it.
public class Main {
	static int square(int x) {
		int r = x * x; // square body
		return r;
	}

	public static void main(String[] args) throws InterruptedException {
		int a = 6;
		String s = "hi";
		int b = square(a); // breakpoint
		System.out.println(s + b);
		System.out.println(Later.twice(b));
		Main m = new Main();
		int[] arr = {1, 2, 3};
		System.out.println("a=" + a); // library
		System.out.println(s + a + m.label + m.width + arr[1] + counter + m.area());
		System.out.println(add(a, 1));
		counter = Math.max(counter, 0) + 1; // stepi
		try {
			work(m);
			work(m);
		} catch (RuntimeException e) {
			System.out.println("caught " + e.getMessage());
		}
		System.out.println(locked(1) + m.held(1));
		Thread other = new Thread() {
			public void run() {
				System.out.println(locked(8) + m.held(8));
			}
		};
		other.start();
		other.join();
	}

	static synchronized int locked(int v) {
		return v + 1; // locked body
	}

	synchronized int held(int v) {
		return v * 2; // held body
	}

	static RuntimeException ex = new RuntimeException("prepared");

	static void work(Main m) {
		m.width = m.width + 1;
	}

	static int counter = 1;
	int width = 3;
	String label = "box";

	int area() {
		return width * width;
	}

	static int add(int x, int y) {
		return x + y;
	}
}

class Later {
	static int twice(int v) {
		return 2 * v; // later body
	}
}
