// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.lang;

public class Thread implements Runnable {
	public static final int MIN_PRIORITY = 1;
	public static final int NORM_PRIORITY = 5;
	public static final int MAX_PRIORITY = 10;

	private static int nbThreads;

	// the fields at the offsets S3 uses (ist.s3.allocator.ThreadSP): 72 to 104, 108 bytes in all
	private int green; // S3's link to its thread, -1 once the thread has ended
	private int priority;
	private String name;
	private boolean systemThread;
	private boolean hasAlreadyBeenStarted;
	private Runnable target;
	private Object threadInfo;
	private int debugFlags;
	private boolean daemon;

	public Thread() {
		this(null, null);
	}

	public Thread(Runnable target) {
		this(target, null);
	}

	public Thread(String name) {
		this(null, name);
	}

	public Thread(Runnable target, String name) {
		this.target = target;
		this.name = name != null ? name : "Thread-" + nbThreads++;
		this.priority = NORM_PRIORITY;
	}

	public static native Thread currentThread();

	public static native void yield();

	public static void sleep(long millis) throws InterruptedException {
		sleepNative(millis);
	}

	private static native void sleepNative(long millis) throws InterruptedException;

	public static native boolean interrupted();

	public static native int activeCount();

	// S3 starts the thread on runWrapper()
	public native void start();

	public void run() {
		if (target != null) {
			target.run();
		}
	}

	void runWrapper() {
		try {
			run();
		} finally {
			synchronized (this) {
				notifyAll(); // wakes the joining threads
			}
		}
	}

	// runs main(String[]) with the arguments of the command line (called by MainThread)
	static native void invokeMainThread();

	public final boolean isAlive() {
		return hasAlreadyBeenStarted && green != -1;
	}

	public final void join() throws InterruptedException {
		synchronized (this) {
			while (isAlive()) {
				wait(10);
			}
		}
	}

	public void interrupt() {
		interruptNative();
	}

	private native void interruptNative();

	public native boolean isInterrupted();

	public final void setPriority(int newPriority) {
		if (newPriority < MIN_PRIORITY || newPriority > MAX_PRIORITY) {
			throw new IllegalArgumentException();
		}
		setPriorityNative(newPriority);
	}

	private native void setPriorityNative(int newPriority);

	public final int getPriority() {
		return priority;
	}

	public final String getName() {
		return name;
	}

	public final void setDaemon(boolean on) {
		if (hasAlreadyBeenStarted) {
			throw new IllegalThreadStateException();
		}
		daemon = on;
	}

	public final boolean isDaemon() {
		return daemon;
	}

	public String toString() {
		return "Thread[" + name + "," + priority + "]";
	}
}
