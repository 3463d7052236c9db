package ist.s3.threads.policy;

import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Monitor;

/**
 * Scheduling of the interpreted threads, on top of the OS scheduling.
 */
public interface SchedulingPolicy {

    /** @return the scheduling data of a new thread */
    ScheduledThread addThread(S3InterpretedThread interpretedThread, int priority);

    void removeThread(S3InterpretedThread interpretedThread);

    /** The thread enters a blocking operation: others may run meanwhile. */
    void blockingOperationOn(S3InterpretedThread interpretedThread);

    void blockingOperationOff(S3InterpretedThread interpretedThread);

    /** Called at each synchronization point of the thread. */
    void checkSchedule(S3InterpretedThread interpretedThread);

    void setPriority(S3InterpretedThread interpretedThread, int priority);

    /** @return the monitor of the given Java object */
    S3Monitor newS3Monitor(int appMonitor);

    void dispose();
}
