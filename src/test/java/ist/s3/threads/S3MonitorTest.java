/*
 * Checks S3Monitor enter, exit, wait and notify with TestThreads whose bodies run on OS threads
 * started inside OSTest.run. Before each test the scheduler's i2j_clinitCall runs again and
 * NoSchedulingPolicy is installed. Thread bodies put their results in shared arrays, which are
 * asserted after run returns. checkRecycledOnceIdle is also used by the priority policy's test.
 */
package ist.s3.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;

import solritro.os.OSTest;
import solritro.os.ThreadRunMethod;

import ist.s3.threads.policy.NoSchedulingPolicy;

/**
 * Java object monitors under the default policy, on threads run by the OS.
 */
public class S3MonitorTest {

    /** An interpreted thread running the given body instead of an Interpretor. */
    public static class TestThread extends S3InterpretedThread {

        /**
         * runMethod is the body, so starting the thread runs this lambda instead of interpreted
         * code.
         */
        public TestThread(int priority, ThreadRunMethod body) {
            super(0, priority, 0);
            runMethod = body;
        }

        /**
         * The thread's own monitor operations are no-ops here; the tests call S3Monitor directly.
         */
        @Override
        public boolean monitorenter(int o) {
            return false;
        }

        @Override
        public void monitorexit(int o) {
        }

        @Override
        public void i2j_notify(int o, boolean notifyAll) {
        }
    }

    /**
     * Turns an interruption into an AssertionError, so the thread bodies can call it without
     * handling a checked exception.
     */
    public static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Rerunning the static initializer resets the scheduler state that an earlier test left
     * behind.
     */
    @Before
    public void setUp() {
        S3Scheduler.i2j_clinitCall();
        S3Scheduler.Scheduler = new NoSchedulingPolicy();
    }

    @Test
    public void waitReleasesAllHoldsUntilNotified() {
        final S3Monitor m = new S3Monitor(0);
        final CountDownLatch aIn = new CountDownLatch(1), go = new CountDownLatch(1);
        // r[0] holds A's wait result, r[1] to r[3] its three exits, and r[4] B's notify result.
        final int[] r = new int[5];
        final boolean[] blocked = new boolean[1];
        final TestThread[] t = new TestThread[2];
        // A enters twice, so it holds the monitor with a count of 2; its wait must release both
        // holds, or B could never enter.
        t[0] = new TestThread(5, () -> {
            m.enter(t[0]);
            m.enter(t[0]);
            aIn.countDown();
            await(go);
            // The wait returns once B has notified and exited, with both holds restored: the first
            // two exits give 0, and the third gives 2 because A no longer owns the monitor.
            r[0] = m.i2j_wait(t[0], 0L);
            r[1] = m.exit(t[0]);
            r[2] = m.exit(t[0]);
            r[3] = m.exit(t[0]);
        });
        t[1] = new TestThread(5, () -> {
            m.enter(t[1]);
            r[4] = m.i2j_notify(t[1]);
            m.exit(t[1]);
        });
        OSTest.run(() -> {
            t[0].start();
            await(aIn);
            t[1].start();
            // blocked in the state that the GC waits for
            blocked[0] = OSTest.waitFor(() -> t[1].getState() == 3);
            // A is released only after B is blocked on the monitor, so B can get in only through
            // A's wait.
            go.countDown();
            t[0].join(5000);
            t[1].join(5000);
        });
        assertTrue(blocked[0]);
        assertEquals(0, r[4]);
        assertEquals(0, r[0]);
        assertEquals(0, r[1]);
        assertEquals(0, r[2]);
        // no longer the owner
        assertEquals(2, r[3]);
        assertNull(m.getOwner());
    }

    /** A waits on the monitor of appMonitor until interrupted; B enters and
     * exits meanwhile. */
    public static void checkRecycledOnceIdle(int priority) {
        // The monitor comes from the scheduler's table for application monitor 1000; m.ptr is its
        // slot in AllMonitors.
        final S3Monitor m = S3Scheduler.getS3MonitorFromApplicationMonitor(1000);
        final int[] r = new int[2];
        final boolean[] listed = new boolean[1];
        final TestThread[] t = new TestThread[2];
        t[0] = new TestThread(priority, () -> {
            m.enter(t[0]);
            // The 10 s wait is ended by the interrupt, which gives 1; A then holds the monitor
            // again, so its exit gives 0.
            r[0] = m.i2j_wait(t[0], 10000L);
            r[1] = m.exit(t[0]);
        });
        t[1] = new TestThread(priority, () -> {
            m.enter(t[1]);
            m.exit(t[1]);
            // Checked while A still waits, so the monitor has to stay listed while it is in use.
            listed[0] = S3Scheduler.AllMonitors[m.ptr] == m;
        });
        OSTest.run(() -> {
            t[0].start();
            // B starts only after A waits, so B's enter finds the monitor free.
            OSTest.waitFor(() -> t[0].getState() == 3);
            t[1].start();
            t[1].join(5000);
            t[0].interrupt();
            t[0].join(5000);
        });
        assertTrue(listed[0]);
        assertEquals(1, r[0]);
        assertEquals(0, r[1]);
        // Once no thread uses it, the monitor is at the head of FreeMonitorsQueue and its slot is
        // cleared.
        assertSame(m, S3Scheduler.FreeMonitorsQueue);
        assertNull(S3Scheduler.AllMonitors[m.ptr]);
    }

    @Test
    public void interruptedWaiterGetsTheMonitorBackThenItIsRecycled() {
        checkRecycledOnceIdle(5);
    }
}
