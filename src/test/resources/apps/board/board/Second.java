/*
 * Prints one line when the class is initialized; notSelected is the method that the soar file
 * leaves out.
 */
package board;

public class Second {
	static String NAME;

	static {
		NAME = "second";
		System.out.println("clinit Second");
	}

	static void notSelected() {
		System.out.println("notSelected ran");
	}
}
