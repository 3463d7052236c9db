package solritro.os;

/**
 * Re-entrant monitor of the OS, with a condition to wait on.
 *
 * <p>
 * The owner is a java thread, so unregistered threads can enter and exit.
 * While a thread is blocked entering, its state is STATE_MONITOR_QUEUED;
 * while it waits, its state is STATE_WAITING and its waitingOnThisMonitor
 * field is this monitor. These methods never take the preemption lock.
 */
public class Monitor extends solriTro.lang.Object {

    /** Longest java wait, after which a waiter checks its interrupted flag
     * again: Thread.interrupt sets it without holding this monitor */
    private static final long WAIT_SLICE = 100L;

    /** The java thread holding the monitor, null if free */
    private java.lang.Thread owner;
    /** Number of nested enters of the owner */
    private int count;
    /** Threads waiting in i2j_wait, linked through nextWaitingThread */
    private Thread waitingThreads;

    public Monitor() {
    }

    ///////////////////////////////////////////////////////////////////////////
    public void enter() {
        java.lang.Thread me = java.lang.Thread.currentThread();
        synchronized (this) {
            if (owner == me) {
                count++;
                return;
            }
            if (owner == null) {
                owner = me;
                count = 1;
                return;
            }
        }
        Thread t = Thread.currentThread();
        synchronized (this) {
            int state = 0;
            if (t != null) {
                state = t.currentState;
                t.currentState = Thread.STATE_MONITOR_QUEUED;
            }
            acquire(me, 1);
            if (t != null) {
                t.currentState = state;
            }
        }
    }

    /** Waits until the monitor is free, then takes it. Called under this. */
    private void acquire(java.lang.Thread me, int nbEnters) {
        while (owner != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                // only solritro interrupts are used
            }
        }
        owner = me;
        count = nbEnters;
    }

    ///////////////////////////////////////////////////////////////////////////
    public void exit() {
        synchronized (this) {
            if (--count == 0) {
                owner = null;
                notifyAll();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Waits until notified or interrupted.
     *
     * @see #i2j_wait(long)
     */
    public int i2j_wait() {
        return i2j_wait(0L);
    }

    /**
     * Releases the monitor and waits until notified, interrupted or the
     * given number of milliseconds passed (0 waits without limit), then takes
     * the monitor back.
     *
     * @return 0 when notified or on timeout, 1 when interrupted (the
     * interrupted flag of the thread is cleared), 2 when the current thread
     * does not own the monitor
     */
    public int i2j_wait(long millisecs) {
        java.lang.Thread me = java.lang.Thread.currentThread();
        Thread t = Thread.currentThread();
        synchronized (this) {
            if (owner != me) {
                return 2;
            }
            if (t.interrupted) {
                t.interrupted = false;
                return 1;
            }
            // queue the thread
            t.notify = false;
            t.nextWaitingThread = null;
            if (waitingThreads == null) {
                waitingThreads = t;
            } else {
                Thread last = waitingThreads;
                while (last.nextWaitingThread != null) {
                    last = last.nextWaitingThread;
                }
                last.nextWaitingThread = t;
            }
            int state = t.currentState;
            t.currentState = Thread.STATE_WAITING;
            t.waitingOnThisMonitor = this;

            // release the monitor
            int nbEnters = count;
            owner = null;
            count = 0;
            notifyAll();

            long end = System.currentTimeMillis() + millisecs;
            while (!t.notify && !t.interrupted) {
                long delay = WAIT_SLICE;
                if (millisecs != 0) {
                    delay = Math.min(WAIT_SLICE, end - System.currentTimeMillis());
                    if (delay <= 0) {
                        break;
                    }
                }
                try {
                    wait(delay);
                } catch (InterruptedException e) {
                    // only solritro interrupts are used
                }
            }

            int result = 0;
            if (!t.notify) {
                // timeout or interrupt: leave the queue
                Thread previous = null;
                Thread w = waitingThreads;
                while (w != t) {
                    previous = w;
                    w = w.nextWaitingThread;
                }
                if (previous == null) {
                    waitingThreads = t.nextWaitingThread;
                } else {
                    previous.nextWaitingThread = t.nextWaitingThread;
                }
                t.nextWaitingThread = null;
                if (t.interrupted) {
                    t.interrupted = false;
                    result = 1;
                }
            }
            t.waitingOnThisMonitor = null;

            // take the monitor back
            t.currentState = Thread.STATE_MONITOR_QUEUED;
            acquire(me, nbEnters);
            t.currentState = state;
            return result;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Wakes up the thread waiting for the longest time.
     *
     * @return 0, or 2 when the current thread does not own the monitor
     */
    public int i2j_notify() {
        synchronized (this) {
            if (owner != java.lang.Thread.currentThread()) {
                return 2;
            }
            Thread t = waitingThreads;
            if (t != null) {
                waitingThreads = t.nextWaitingThread;
                t.nextWaitingThread = null;
                t.notify = true;
                notifyAll();
            }
            return 0;
        }
    }

    /**
     * Wakes up all the waiting threads.
     *
     * @return 0, or 2 when the current thread does not own the monitor
     */
    public int i2j_notifyAll() {
        synchronized (this) {
            if (owner != java.lang.Thread.currentThread()) {
                return 2;
            }
            Thread t = waitingThreads;
            waitingThreads = null;
            while (t != null) {
                Thread next = t.nextWaitingThread;
                t.nextWaitingThread = null;
                t.notify = true;
                t = next;
            }
            notifyAll();
            return 0;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Wakes up the given thread if it waits on this monitor. Called once its
     * interrupted flag is set.
     */
    public void interrupt(Thread t) {
        synchronized (this) {
            if (t.waitingOnThisMonitor == this) {
                notifyAll();
            }
        }
    }
}
