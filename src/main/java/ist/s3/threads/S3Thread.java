package ist.s3.threads;

import solritro.os.ThreadRunMethod;

/**
 * Thread of S3: a solritro thread that can't be restarted.
 */
public abstract class S3Thread extends solritro.os.Thread {

    /** True while the thread waits for the end of a GC or for the allocation
     * monitor: the GC does not wait for such a thread. */
    public boolean isWaitingForGC;

    protected S3Thread(ThreadRunMethod runMethod, int priority, int stackSize) {
        super(runMethod, false, priority, stackSize);
    }
}
