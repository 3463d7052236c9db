package ist.s3.threads.policy;

/**
 * Scheduling data that a scheduling policy keeps for a thread.
 *
 * @see ist.s3.threads.S3InterpretedThread#scheduledThread
 */
public interface ScheduledThread {
}
