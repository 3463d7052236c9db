/*
 * Runs an ApplicationMode through OS.start on the JUnit thread. Mode runs the body in initialize,
 * counts idleLoop calls, fails once its 10 s deadline is passed and records the shutdown code,
 * which run expects to be 0. start creates and starts OS threads, and waitFor polls a condition
 * for up to 5 s. The tests cover sleep, join, events, monitor wait and notify, and interrupt; the
 * thread tests in other classes use run and waitFor.
 */
package solritro.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * The OS run by OS.start on the test thread, which becomes the idle thread.
 * Each run fails after 10 s if threads are still alive.
 */
public class OSTest {

    /** Mode running a body in initialize() and recording its calls. */
    public static class Mode implements ApplicationMode {
        final Runnable body;
        /**
         * Counted from the mode's construction, which run does just before OS.start.
         */
        final long deadline = System.currentTimeMillis() + 10000;
        int idleLoops;
        /**
         * Stays -1 unless shutdown is called, so run's check for 0 also fails when shutdown never
         * happens.
         */
        int error = -1;

        Mode(Runnable body) {
            this.body = body;
        }

        public void initialize() {
            body.run();
        }

        public void idleLoop() {
            idleLoops++;
            // Past the deadline, throwing ends a run whose threads never terminate.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("threads still alive");
            }
        }

        public void shutdown(int error) {
            this.error = error;
        }
    }

    public static Mode run(Runnable body) {
        Mode mode = new Mode(body);
        OS.start(mode);
        assertEquals(0, mode.error);
        return mode;
    }

    private static Thread start(ThreadRunMethod m) {
        Thread t = new Thread(m, false, 50, 0);
        // A start that returns anything but 0 fails the test.
        assertEquals(0, t.start());
        return t;
    }

    /**
     * Polls with yields for up to 5 s and returns false on timeout instead of failing, leaving the
     * check to the caller.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            java.lang.Thread.yield();
        }
        return true;
    }

    @Test
    public void startRunsTheModeUntilNoThreadIsAlive() {
        final Thread[] t = new Thread[1];
        final long[] slept = new long[1];
        final int[] stateAtShutdown = new int[1];
        // The subclass records the thread's state at shutdown; the thread measures its own 100 ms
        // sleep.
        Mode mode = new Mode(() -> t[0] = start(() -> {
            long begin = OSSupport.currentTime();
            Thread.sleep(100);
            slept[0] = OSSupport.currentTime() - begin;
        })) {
            @Override
            public void shutdown(int error) {
                super.shutdown(error);
                stateAtShutdown[0] = t[0].getState();
            }
        };
        OS.start(mode);
        assertEquals(0, mode.error);
        // Shutdown only comes once the started thread has terminated.
        assertEquals(Thread.STATE_TERMINATED, stateAtShutdown[0]);
        assertTrue(mode.idleLoops > 0);
        assertTrue(slept[0] >= 100);
    }

    @Test
    public void joinInInitializeReturnsOnceTheThreadIsTerminated() {
        final int[] r = new int[2];
        run(() -> {
            // first a join that times out, on a thread that terminates while t still runs
            Thread slow = start(() -> Thread.sleep(30));
            // This 5 ms join times out while slow is still sleeping.
            slow.join(5);
            Thread t = start(() -> Thread.sleep(50));
            r[0] = t.join(5000);
            r[1] = t.getState();
        });
        assertEquals(0, r[0]);
        assertEquals(Thread.STATE_TERMINATED, r[1]);
    }

    @Test
    public void waitEventEndsOnTimeoutOrOnTheEvent() {
        final long[] r = new long[6];
        run(() -> {
            final Thread idle = Thread.currentThread();
            Thread.clearEvent(-1);
            long begin = OSSupport.currentTime();
            // No thread sends event 4, so this waits the full 50 ms; both waits return 0, so the
            // elapsed time and getEvent tell the two cases apart.
            r[0] = Thread.waitEvent(4, 50);
            r[1] = OSSupport.currentTime() - begin;
            r[2] = idle.getEvent();
            // Another thread sends event 4 to the idle thread.
            start(() -> idle.sendEvent(4));
            begin = OSSupport.currentTime();
            r[3] = Thread.waitEvent(4, 5000);
            r[4] = OSSupport.currentTime() - begin;
            r[5] = idle.getEvent();
        });
        assertEquals(0, r[0]);
        assertTrue(r[1] >= 50);
        // the alarm bit is cleared
        assertEquals(0, r[2]);
        assertEquals(0, r[3]);
        assertTrue(r[4] < 5000);
        assertEquals(4, r[5]);
    }

    @Test
    public void notifiedWaiterTakesTheMonitorBack() {
        final Monitor m = new Monitor();
        final int[] r = new int[2];
        final boolean[] states = new boolean[2];
        // A wait without owning the monitor, before any OS run, returns 2.
        assertEquals(2, m.i2j_wait());
        run(() -> {
            Thread w = start(() -> {
                m.enter();
                r[0] = m.i2j_wait();
                m.exit();
            });
            // the states that the GC waits for
            states[0] = waitFor(() -> w.getState() == Thread.STATE_WAITING);
            m.enter();
            // A notified waiter moves to STATE_MONITOR_QUEUED and stays there until the main
            // thread exits the monitor.
            r[1] = m.i2j_notify();
            states[1] = waitFor(() -> w.getState() == Thread.STATE_MONITOR_QUEUED);
            m.exit();
            w.join(5000);
        });
        assertTrue(states[0]);
        assertEquals(0, r[1]);
        assertTrue(states[1]);
        assertEquals(0, r[0]);
    }

    @Test
    public void interruptEndsSleepAndWait() {
        final Monitor m = new Monitor();
        final int[] r = new int[2];
        final boolean[] flags = new boolean[2];
        final long[] elapsed = new long[1];
        run(() -> {
            Thread[] t = new Thread[2];
            t[0] = start(() -> {
                // An interrupted sleep or wait returns 1 and leaves the interrupted flag cleared.
                r[0] = Thread.sleep(10000);
                flags[0] = Thread.currentThread().isInterrupted();
            });
            t[1] = start(() -> {
                m.enter();
                r[1] = m.i2j_wait(10000);
                flags[1] = Thread.currentThread().isInterrupted();
                m.exit();
            });
            long begin = OSSupport.currentTime();
            waitFor(() -> t[0].getState() == Thread.STATE_WAITING && t[1].getState() == Thread.STATE_WAITING);
            t[0].interrupt();
            t[1].interrupt();
            t[0].join(5000);
            t[1].join(5000);
            elapsed[0] = OSSupport.currentTime() - begin;
        });
        assertEquals(1, r[0]);
        assertEquals(1, r[1]);
        assertFalse(flags[0]);
        assertFalse(flags[1]);
        // Under 5 s shows that the interrupts cut the 10 s sleep and wait short.
        assertTrue(elapsed[0] < 5000);
    }
}
