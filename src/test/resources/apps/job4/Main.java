// Job 4: system properties. Run with -Dcmd.key=fromCmd -Dboth.key=fromCmd -Dover.key=fromCmd
// and this folder on the class path (job4.properties.list, job4.system.properties and
// job4.override.properties): stdout is Main.expected.
public class Main {
	public static void main(String[] args) {
		String[] keys = { "cmd.key", "list.key", "system.key", "both.key", "over.key", "missing", "java.vm.name" };
		for (int i = 0; i < keys.length; i++) {
			// A key that no source defines, such as "missing", prints as "missing=null".
			System.out.println(keys[i] + "=" + System.getProperty(keys[i]));
		}
		System.out.println("default=" + System.getProperty("missing", "fallback"));
	}
}
