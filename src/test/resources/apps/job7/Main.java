// Job 7: the constants of job7.constants.list (this folder on the class path), read through
// ej.bon.Constants; an undefined constant throws com.is2t.bon.InvalidConstantError. stdout is Main.expected.
import ej.bon.Constants;

public class Main {
	public static void main(String[] args) {
		System.out.println("count " + Constants.getInt("job7.count"));
		System.out.println("name " + Constants.getString("job7.name"));
		System.out.println("enabled " + Constants.getBoolean("job7.enabled"));
		System.out.println("big " + Constants.getLong("job7.big"));
		System.out.println("ratio " + Constants.getDouble("job7.ratio"));
		System.out.println("letter " + Constants.getChar("job7.letter"));
		// Prints true only if job7.type names Main itself.
		System.out.println("type " + (Constants.getClass("job7.type") == Main.class));
		try {
			Constants.getInt("job7.undefined");
		} catch (Error e) {
			System.out.println("undefined refused");
		}
	}
}
