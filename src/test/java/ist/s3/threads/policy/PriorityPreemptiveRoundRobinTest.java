/*
 * Tests PriorityPreemptiveRoundRobin, which is installed as the scheduler before each test, on OS
 * threads run through OSTest. A low-priority thread must wait in checkSchedule until a higher one
 * blocks. The owner of a PrioritizedMonitor takes the priority of a thread locked on it and drops
 * back after exit. Idle monitors are recycled through the check shared with S3MonitorTest.
 * Removing a thread twice must leave the other threads of its priority in place.
 */
package ist.s3.threads.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.function.IntSupplier;

import org.junit.Before;
import org.junit.Test;

import solritro.os.OSTest;

import ist.s3.threads.S3MonitorTest;
import ist.s3.threads.S3MonitorTest.TestThread;
import ist.s3.threads.S3Scheduler;

/**
 * The priority policy and its monitors, on threads run by the OS.
 */
public class PriorityPreemptiveRoundRobinTest {

    /**
     * The same object as S3Scheduler.Scheduler, so the test can read the policy's own fields.
     */
    private PriorityPreemptiveRoundRobin s;

    @Before
    public void setUp() {
        S3Scheduler.i2j_clinitCall();
        S3Scheduler.Scheduler = s = new PriorityPreemptiveRoundRobin();
    }

    /** Reads under the lock of the policy. */
    private int locked(IntSupplier value) {
        // The priority is read from the test thread while the policy threads change it, so it is
        // read under the policy's monitor.
        s.monitor.enter();
        try {
            return value.getAsInt();
        } finally {
            s.monitor.exit();
        }
    }

    private static PrioritizedThread scheduled(TestThread t) {
        // The cast expects the record type that this policy keeps for each thread.
        return (PrioritizedThread) t.scheduledThread;
    }

    @Test
    public void lowerPriorityThreadWaitsAtItsSynchronizationPoint() {
        final boolean[] r = new boolean[2];
        final TestThread[] t = new TestThread[2];
        // Priority 2 stops in checkSchedule while the priority 8 thread exists; r[1] is set only
        // after that thread blocks.
        t[0] = new TestThread(2, () -> {
            s.checkSchedule(t[0]);
            r[1] = true;
        });
        // Never started: it serves only as the higher-priority thread that blocks.
        t[1] = new TestThread(8, null);
        OSTest.run(() -> {
            t[0].start();
            r[0] = OSTest.waitFor(() -> t[0].getState() == 3);
            // the higher priority thread blocks
            s.blockingOperationOn(t[1]);
            t[0].join(5000);
        });
        assertTrue(r[0]);
        assertTrue(r[1]);
    }

    @Test
    public void ownerInheritsThePriorityOfTheThreadsLockedOnItsMonitor() {
        final PrioritizedMonitor m = (PrioritizedMonitor) s.newS3Monitor(0);
        final CountDownLatch lIn = new CountDownLatch(1), release = new CountDownLatch(1);
        final int[] r = new int[2];
        final boolean[] inherited = new boolean[1];
        final TestThread[] t = new TestThread[2];
        // The priority 2 thread holds m until released; the priority 8 thread then blocks on m,
        // which raises the owner to 8 until its exit brings it back to 2.
        t[0] = new TestThread(2, () -> {
            m.enter(t[0]);
            lIn.countDown();
            S3MonitorTest.await(release);
            r[0] = m.exit(t[0]);
        });
        t[1] = new TestThread(8, () -> {
            m.enter(t[1]);
            r[1] = m.exit(t[1]);
        });
        OSTest.run(() -> {
            t[0].start();
            S3MonitorTest.await(lIn);
            t[1].start();
            // Polls for up to 5 s until the owner's priority reaches 8.
            inherited[0] = OSTest.waitFor(() -> locked(() -> scheduled(t[0]).priority) == 8);
            release.countDown();
            t[0].join(5000);
            t[1].join(5000);
        });
        assertTrue(inherited[0]);
        assertEquals(0, r[0]);
        assertEquals(0, r[1]);
        assertEquals(2, scheduled(t[0]).priority);
        assertNull(m.getOwner());
    }

    @Test
    public void prioritizedMonitorIsRecycledOnceIdle() {
        S3MonitorTest.checkRecycledOnceIdle(5);
    }

    @Test
    public void removingAThreadTwiceKeepsTheOthers() {
        // Both threads have priority 5; after a second removal of a, b must still be the head of
        // the priority 5 list.
        TestThread a = new TestThread(5, null);
        TestThread b = new TestThread(5, null);
        s.removeThread(a);
        s.removeThread(a);
        assertNull(a.scheduledThread);
        assertSame(b.scheduledThread, s.head[5]);
    }
}
