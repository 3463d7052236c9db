package ist.s3.threads.policy;

import solritro.os.Monitor;

import ist.s3.threads.S3InterpretedThread;

/**
 * Scheduling data of a thread under PriorityPreemptiveRoundRobin. The
 * priority of a thread is raised while it owns a monitor that threads of
 * higher priority are locked on (priority inheritance).
 */
public class PrioritizedThread extends solriTro.lang.Object implements ScheduledThread {

    public S3InterpretedThread interpretor;
    /** 0 not running, 1 running, 2 locked (entering a monitor), 3 waiting */
    public int state;
    /** Effective priority */
    public int priority;
    /** Priority set by the application */
    public int wantedPriority;
    /** Links in the running list, or in the locked or waiting list of a monitor */
    public PrioritizedThread next, previous;
    /** The thread waits on it in Object.wait() */
    public Monitor waiter;
    /** The monitors owned, linked through PrioritizedMonitor.nextOwned */
    public PrioritizedMonitor ownedMonitors;

    public PrioritizedThread(S3InterpretedThread interpretor, int priority) {
        this.interpretor = interpretor;
        this.priority = wantedPriority = priority;
        waiter = new Monitor();
    }

    /** The thread (re)acquired the monitor. */
    public void monitorEnter(PrioritizedMonitor monitor) {
        for (PrioritizedMonitor m = ownedMonitors; m != null; m = m.nextOwned) {
            if (m == monitor) {
                return;
            }
        }
        monitor.nextOwned = ownedMonitors;
        ownedMonitors = monitor;
    }

    /** The thread released the monitor. */
    public void monitorExit(PrioritizedMonitor monitor) {
        PrioritizedMonitor previous = null;
        for (PrioritizedMonitor m = ownedMonitors; m != null; previous = m, m = m.nextOwned) {
            if (m == monitor) {
                if (previous == null) {
                    ownedMonitors = m.nextOwned;
                } else {
                    previous.nextOwned = m.nextOwned;
                }
                m.nextOwned = null;
                return;
            }
        }
    }

    /**
     * @return the wanted priority, raised to the highest priority of the
     * threads locked on the monitors still owned
     */
    public int getNewPriorityAfterMonitorExit() {
        int newPriority = wantedPriority;
        for (PrioritizedMonitor m = ownedMonitors; m != null; m = m.nextOwned) {
            if (m.lockedThreads != null && m.maxLockedPriority > newPriority) {
                newPriority = m.maxLockedPriority;
            }
        }
        return newPriority;
    }

    @Override
    public void dispose() {
        waiter.dispose();
        // a second removeThread does nothing
        interpretor.scheduledThread = null;
    }
}
