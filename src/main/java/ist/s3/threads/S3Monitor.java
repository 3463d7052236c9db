package ist.s3.threads;

import solriTro.lang.support.SolritroRuntimeSupport;

import solritro.os.Monitor;
import solritro.os.OS;
import solritro.os.OSSupport;

import ist.s3.proc.Interpretor;

/**
 * Monitor of a Java object (appMonitor, 0 for the VM's own monitors).
 *
 * <p>
 * The owner and the counter are guarded by an OS monitor. Blocked threads
 * wait on it, in the waiting state that the GC waits for. Once no thread uses
 * it any more, the monitor is put back in the free list of S3Scheduler.
 */
public class S3Monitor extends solriTro.lang.Object {

    public int appMonitor;
    /** Index in S3Scheduler.AllMonitors */
    public int ptr;
    /** Link in S3Scheduler.FreeMonitorsQueue */
    public S3Monitor nextFreeMonitor;
    /** Number of threads between the look-up and the enter of the monitor */
    public int referenceCount;
    /** Threads queued on the monitor, kept by the EventLogger */
    public Interpretor[] queue;

    private Monitor lock;
    private S3InterpretedThread owner;
    private int counter;
    /** Threads in Object.wait(), first come first; a notified thread is removed */
    private S3InterpretedThread[] waitSet;
    private int waitSetSize;
    /** Threads in i2j_wait, until they own the monitor again */
    private int nbWaiting;

    public S3Monitor(int appMonitor) {
        this.appMonitor = appMonitor;
        lock = new Monitor();
    }

    /** Reuse the monitor for another Java object. */
    public void recycle(int appMonitor) {
        this.appMonitor = appMonitor;
        nextFreeMonitor = null;
    }

    public void enter(S3InterpretedThread currentThread) {
        internEnter(currentThread);
    }

    /**
     * @return 0, or 2 if the current thread does not own the monitor
     */
    public int exit(S3InterpretedThread currentThread) {
        int res = internExit(currentThread);
        if (res == 0) {
            OS.suspendOSPreemption();
            if (appMonitor != 0 && referenceCount == 0
                    && S3Scheduler.AllMonitors[ptr] == this && isIdle()) {
                S3Scheduler.removeS3MonitorsFromAllMonitorsList(this);
            }
            OS.resumeOSPreemption();
        }
        return res;
    }

    /** @return true if no thread owns or waits on the monitor */
    protected boolean isIdle() {
        return owner == null && nbWaiting == 0;
    }

    public void internEnter(S3InterpretedThread currentThread) {
        boolean isInterrupted = false;
        Monitor lock = this.lock;
        lock.enter();
        try {
            // a wait result of 1 means interrupted
            while (owner != null && owner != currentThread) {
                isInterrupted |= lock.i2j_wait() == 1;
            }
            owner = currentThread;
            counter++;
        } finally {
            lock.exit();
        }
        if (isInterrupted) {
            currentThread.interrupt();
        }
    }

    public int internExit(S3InterpretedThread currentThread) {
        Monitor lock = this.lock;
        lock.enter();
        try {
            if (owner != currentThread) {
                return 2;
            }
            if (--counter == 0) {
                owner = null;
                lock.i2j_notifyAll();
            }
            return 0;
        } finally {
            lock.exit();
        }
    }

    /**
     * Object.wait(timeout): 0 waits without limit.
     *
     * @return 0 when notified or on timeout, 1 when interrupted, 2 if the
     * current thread does not own the monitor
     */
    public int i2j_wait(S3InterpretedThread currentThread, long timeout) {
        int res = 0;
        boolean isInterrupted = false;
        Monitor lock = this.lock;
        lock.enter();
        try {
            if (owner != currentThread) {
                return 2;
            }
            int previousCounter = counter;
            owner = null;
            counter = 0;
            nbWaiting++;
            addToWaitSet(currentThread);
            lock.i2j_notifyAll();

            long end = OSSupport.currentTime() + timeout;
            do {
                res = lock.i2j_wait(timeout == 0L ? 0L : Math.max(1L, end - OSSupport.currentTime()));
            } while (res == 0 && indexInWaitSet(currentThread) >= 0
                    && (timeout == 0L || end - OSSupport.currentTime() > 0));

            int index = indexInWaitSet(currentThread);
            if (index >= 0) {
                removeFromWaitSet(index);
            } else if (res == 1) {
                // notified as well: the interrupt stays pending
                res = 0;
                currentThread.interrupted = true;
            }

            while (owner != null) {
                isInterrupted |= lock.i2j_wait() == 1;
            }
            owner = currentThread;
            counter = previousCounter;
            nbWaiting--;
        } finally {
            lock.exit();
        }
        if (isInterrupted) {
            currentThread.interrupt();
        }
        return res;
    }

    public int i2j_notify(S3InterpretedThread currentThread) {
        return notifyWaiters(currentThread, false);
    }

    public int i2j_notifyAll(S3InterpretedThread currentThread) {
        return notifyWaiters(currentThread, true);
    }

    private int notifyWaiters(S3InterpretedThread currentThread, boolean all) {
        Monitor lock = this.lock;
        lock.enter();
        try {
            if (owner != currentThread) {
                return 2;
            }
            if (waitSetSize > 0) {
                if (all) {
                    while (waitSetSize > 0) {
                        waitSet[--waitSetSize] = null;
                    }
                } else {
                    removeFromWaitSet(0);
                }
                lock.i2j_notifyAll();
            }
            return 0;
        } finally {
            lock.exit();
        }
    }

    private void addToWaitSet(S3InterpretedThread thread) {
        S3InterpretedThread[] set = waitSet;
        if (set == null || waitSetSize == set.length) {
            waitSet = new S3InterpretedThread[waitSetSize * 2 + 4];
            if (set != null) {
                System.arraycopy(set, 0, waitSet, 0, waitSetSize);
                SolritroRuntimeSupport.free(set);
            }
        }
        waitSet[waitSetSize++] = thread;
    }

    private int indexInWaitSet(S3InterpretedThread thread) {
        for (int i = waitSetSize; --i >= 0;) {
            if (waitSet[i] == thread) {
                return i;
            }
        }
        return -1;
    }

    private void removeFromWaitSet(int index) {
        System.arraycopy(waitSet, index + 1, waitSet, index, --waitSetSize - index);
        waitSet[waitSetSize] = null;
    }

    public solritro.os.Thread getOwner() {
        return owner;
    }

    @Override
    public void dispose() {
        lock.dispose();
        SolritroRuntimeSupport.free(waitSet);
        SolritroRuntimeSupport.free(queue);
    }
}
