// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

// javac needs the class; nothing in the simulated applications uses it
public final class Boolean {
	private Boolean() {
	}
}
