// The API that kernel.kf exposes to the features.
public class KernelApi {
	public static void log(String message) {
		// The prefix sets feature messages apart from other lines in stdout.
		System.out.println("[kernel] " + message);
	}
}
