// Job 5: a resource declared in job5.resources.list (this folder on the class path), read
// by the application; job5/secret.txt is in the class path too but not declared, so it is refused
// (with -verbose load S3 says it must be explicitly declared). stdout is Main.expected.
import java.io.IOException;
import java.io.InputStream;

public class Main {
	public static void main(String[] args) throws IOException {
		// data.txt must be declared in job5.resources.list; a refused resource gives null here.
		InputStream in = Main.class.getResourceAsStream("/job5/data.txt");
		StringBuilder text = new StringBuilder();
		// Each byte becomes one char, so only single-byte text reads back unchanged.
		for (int c; (c = in.read()) != -1;) {
			text.append((char) c);
		}
		System.out.println("data: " + text);
		System.out.println("secret: " + (Main.class.getResourceAsStream("/job5/secret.txt") == null ? "refused" : "read"));
	}
}
