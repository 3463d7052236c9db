// A kernel type that kernel.kf does not expose.
public class Secret {
	public static String get() {
		// Kernel code can call this, but kernel.kf does not expose it to features.
		return "secret";
	}
}
