package solritro.os;

/**
 * Alarm waking up a thread that sleeps or waits for an event with a timeout:
 * it sends the event Integer.MIN_VALUE to the thread.
 */
public class WakeUpAlarm extends Alarm {

    private Thread thread;

    public WakeUpAlarm(Thread thread) {
        this.thread = thread;
    }

    @Override
    protected void fire() {
        thread.sendEvent(Integer.MIN_VALUE);
    }
}
