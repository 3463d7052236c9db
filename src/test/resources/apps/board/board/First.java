/*
 * Sets NAME and prints one line, so the output shows when this class is initialized.
 */
package board;

public class First {
	static String NAME;

	static {
		NAME = "first";
		System.out.println("clinit First");
	}
}
