// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class ThreadDeath extends Error {
	public ThreadDeath() {
	}

	public ThreadDeath(String message) {
		super(message);
	}
}
