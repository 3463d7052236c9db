package ist.s3.tests;

import solriTro.lang.SystemOut;
import solriTro.lang.support.SolritroStringSupport;

/**
 * Checks of the self tests: a failed check is printed and clears {@link #ok}.
 * Each check disposes the name it is given.
 */
public class CheckHelper extends solriTro.lang.Object {

	/** False once a check failed. */
	public static boolean ok;

	public static void check(solriTro.lang.String name, long value, long expected) {
		if (value != expected) {
			ok = false;
			SystemOut.print(SolritroStringSupport.internString("FAILED "));
			SystemOut.print(name);
			SystemOut.print(SolritroStringSupport.internString(": got "));
			SystemOut.print(value);
			SystemOut.print(SolritroStringSupport.internString(", expected "));
			SystemOut.print(expected);
			SystemOut.println();
		}
		name.dispose();
	}

	public static void check(solriTro.lang.String name, int value, int expected) {
		check(name, (long) value, (long) expected);
	}

	public static void check(solriTro.lang.String name, boolean value, boolean expected) {
		check(name, value ? 1L : 0L, expected ? 1L : 0L);
	}

	public static void i2j_clinitCall() {
		ok = true;
	}
}
