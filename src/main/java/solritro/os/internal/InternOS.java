package solritro.os.internal;

/**
 * Platform dependent part of solritro.os.OS.
 */
public class InternOS {

    /** The java thread running the OS idle thread. */
    private static Thread idleThread;

    /**
     * @return the java thread of the idle thread: the one bound by OS.start,
     * or else the first java thread that asked (the main thread).
     */
    public static Thread getIdleThread() {
        if (idleThread == null) {
            idleThread = Thread.currentThread();
        }
        return idleThread;
    }

    /**
     * Binds the given java thread as the idle thread.
     */
    public static void setIdleThread(Thread t) {
        idleThread = t;
    }
}
