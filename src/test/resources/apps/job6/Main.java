// Job 6: Class.forName and newInstance on a type of job6.types.list (this folder on the class
// path, or -requiredTypes Plugin); Hidden is not declared, so it is refused. stdout is Main.expected.
public class Main {
	public static void main(String[] args) throws Exception {
		Class<?> c = Class.forName("Plugin");
		System.out.println("found " + c.getName());
		((Runnable) c.newInstance()).run();
		try {
			Class.forName("Hidden");
			System.out.println("Hidden found");
		} catch (ClassNotFoundException e) {
			System.out.println("Hidden refused");
		}
		try {
			// Nowhere is on no class path, unlike Hidden, which exists but is refused.
			Class.forName("Nowhere");
		} catch (ClassNotFoundException e) {
			System.out.println("Nowhere not found");
		}
	}
}
