package solritro.os;

/**
 * An alarm fires once its delay is over, then again after each period if it
 * is periodic.
 *
 * @see solritro.os.Counter#scheduleRelative(Alarm, long, long)
 */
public abstract class Alarm extends solriTro.lang.Object {

    /** The counter the alarm is scheduled on, null if not scheduled */
    Counter counter;
    /** Expiry date, in System.nanoTime() nanoseconds */
    long expiry;
    /** Period in nanoseconds, 0 for a one-shot alarm */
    long period;
    /** Next alarm in the queue of the counter */
    Alarm next;

    /** Called by the alarm pump, under the lock of the counter. */
    protected abstract void fire();

    /**
     * Unschedule the alarm. Once this method returns, the alarm doesn't fire.
     */
    public void cancel() {
        Counter c = counter;
        if (c != null) {
            c.cancel(this);
        }
    }

    @Override
    public void dispose() {
        cancel();
    }
}
