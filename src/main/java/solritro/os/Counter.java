package solritro.os;

/**
 * Time counter: a queue of alarms sorted by expiry date, fired by the alarm
 * pump of the OS.
 *
 * <p>
 * Lock order: preemption, then this counter, then the monitors of the threads.
 */
public class Counter extends solriTro.lang.Object {

    /** Scheduled alarms, the earliest first */
    private Alarm alarms;
    /** Set by wakeUp, cleared by the pump */
    private boolean woken;

    /**
     * Schedule an alarm, or re-schedule it if it is scheduled already.
     *
     * @param relativeTime delay before the alarm fires, in nanoseconds
     * @param period period in nanoseconds, 0 for a one-shot alarm
     */
    public synchronized void scheduleRelative(Alarm alarm, long relativeTime, long period) {
        if (alarm.counter != null) {
            alarm.counter.cancel(alarm);
        }
        alarm.expiry = System.nanoTime() + relativeTime;
        alarm.period = period;
        insert(alarm);
        notifyAll();
    }

    private void insert(Alarm alarm) {
        Alarm previous = null;
        Alarm a = alarms;
        while (a != null && a.expiry - alarm.expiry <= 0) {
            previous = a;
            a = a.next;
        }
        alarm.next = a;
        if (previous == null) {
            alarms = alarm;
        } else {
            previous.next = alarm;
        }
        alarm.counter = this;
    }

    synchronized void cancel(Alarm alarm) {
        if (alarm.counter != this) {
            return;
        }
        Alarm previous = null;
        Alarm a = alarms;
        while (a != alarm) {
            previous = a;
            a = a.next;
        }
        if (previous == null) {
            alarms = alarm.next;
        } else {
            previous.next = alarm.next;
        }
        alarm.next = null;
        alarm.counter = null;
    }

    /** Wakes up the pump and the threads in waitWakeUp. */
    synchronized void wakeUp() {
        woken = true;
        notifyAll();
    }

    /** Waits at most the given number of milliseconds for a wakeUp. */
    synchronized void waitWakeUp(long millisecs) {
        try {
            wait(millisecs);
        } catch (InterruptedException e) {
            // only solritro interrupts are used
        }
    }

    /**
     * Fires the alarms that are due, then waits until the next alarm is due
     * or wakeUp is called. Run by the alarm pump.
     */
    synchronized void fireAlarms() {
        long now = System.nanoTime();
        Alarm a;
        while ((a = alarms) != null && a.expiry - now <= 0) {
            alarms = a.next;
            a.next = null;
            a.counter = null;
            if (a.period != 0) {
                a.expiry += a.period;
                insert(a);
            }
            a.fire();
        }
        if (!woken) {
            long delay = (a == null) ? 0L : a.expiry - now;
            try {
                wait(delay / 1000000L, (int) (delay % 1000000L));
            } catch (InterruptedException e) {
                // only solritro interrupts are used
            }
        }
        woken = false;
    }
}
