// Issue 11: the application that ist.s3.debug.JdwpSessionTest debugs with jdb (compiled with -g).
// The test finds its lines by the marker comments. Later is loaded only when main calls it.
public class Main {
	static int square(int x) {
		int r = x * x; // square body
		return r;
	}

	public static void main(String[] args) {
		int a = 6;
		String s = "hi";
		int b = square(a); // breakpoint
		System.out.println(s + b);
		System.out.println(Later.twice(b));
	}
}

class Later {
	static int twice(int v) {
		return 2 * v; // later body
	}
}
