/*
 * Leaves the scheduling of interpreted threads to the OS: registering, blocking hooks, schedule
 * checks and priority changes do nothing, and monitors are plain S3Monitors.
 */
package ist.s3.threads.policy;

import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Monitor;

/**
 * Default policy: the threads are scheduled by the OS only.
 */
public class NoSchedulingPolicy extends solriTro.lang.Object implements SchedulingPolicy {

    @Override
    public ScheduledThread addThread(S3InterpretedThread interpretedThread, int priority) {
        // A new thread gets no scheduling data under this policy.
        return null;
    }

    @Override
    public void removeThread(S3InterpretedThread interpretedThread) {
    }

    @Override
    public void blockingOperationOn(S3InterpretedThread interpretedThread) {
    }

    @Override
    public void blockingOperationOff(S3InterpretedThread interpretedThread) {
    }

    @Override
    public void checkSchedule(S3InterpretedThread interpretedThread) {
    }

    @Override
    public void setPriority(S3InterpretedThread interpretedThread, int priority) {
    }

    @Override
    public S3Monitor newS3Monitor(int appMonitor) {
        // Builds the monitor straight from the application monitor value, with no policy-specific
        // subclass.
        return new S3Monitor(appMonitor);
    }
}
