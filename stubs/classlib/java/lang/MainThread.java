// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

// the thread of main(String[]): S3 creates it with <init>()V and starts it on runWrapper()V
final class MainThread extends Thread {
	public MainThread() {
		super(null, "main");
	}

	void runWrapper() {
		invokeMainThread();
	}
}
