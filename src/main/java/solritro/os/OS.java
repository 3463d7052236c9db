package solritro.os;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import solritro.os.internal.InternOS;
import solritro.os.internal.InternThread;

/**
 * The OS: threads run on java threads; the preemption lock is one global
 * re-entrant lock.
 *
 * <p>
 * OS.start runs the application mode on the calling thread, which becomes the
 * idle thread. The alarm pump fires the alarms of DefaultCounter and reaps
 * the threads that end: it joins their java thread, then marks them
 * terminated (or suspended for a cyclic thread), wakes up the threads joined
 * on them and restarts a cyclic thread with pending starts.
 */
public class OS extends solriTro.lang.Object {

    /** Longest wait of the idle loop between two idleLoop() calls */
    private static final long IDLE_PERIOD = 100L;
    private static final int ALARM_PUMP_PRIORITY = 100;
    private static final int IDLE_THREAD_PRIORITY = 0;

    // Set up by the static initialisers: threads and monitors can be made
    // before i2j_clinitCall runs
    private static final ReentrantLock preemption = new ReentrantLock();
    /** All the threads, but the terminated ones */
    private static final ArrayList<Thread> threads = new ArrayList<Thread>();
    public static final Counter DefaultCounter = new Counter();

    private static boolean started;
    private static Thread idleThread;
    private static boolean creatingIdleThread;
    /** Fires the alarms and reaps the threads that end */
    public static Thread alarmPump;

    /**
     * This method is invoked by the launcher. The OS tables are set up by
     * the static initialisers, so that no thread registered before is lost.
     */
    public static void i2j_clinitCall() {
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Start the OS: the calling thread becomes the idle thread, the threads
     * started before run, then mode.initialize() runs. Returns once no thread
     * is alive any more and mode.shutdown() ran.
     */
    public static void start(ApplicationMode mode) {
        InternOS.setIdleThread(java.lang.Thread.currentThread());
        getIdleThread();

        suspendOSPreemption();
        try {
            started = true;
            for (int i = 0; i < threads.size(); i++) {
                Thread t = threads.get(i);
                if (t.currentState == Thread.STATE_READY_OR_RUNNING
                        && t.nativeThreadId == Thread.NATIVE_THREAD_NOT_ATTACHED && t != idleThread) {
                    t.internStart();
                }
            }
            if (alarmPump == null) {
                alarmPump = new Thread(new ThreadRunMethod() {
                    public void call() {
                        pump();
                    }
                }, false, ALARM_PUMP_PRIORITY, 0);
                alarmPump.start();
            }
        } finally {
            resumeOSPreemption();
        }

        int error = 1;
        try {
            mode.initialize();
            while (isAnyThreadAlive()) {
                mode.idleLoop();
                DefaultCounter.waitWakeUp(IDLE_PERIOD);
            }
            error = 0;
        } finally {
            mode.shutdown(error);
        }
    }

    private static boolean isAnyThreadAlive() {
        suspendOSPreemption();
        try {
            for (int i = threads.size(); --i >= 0;) {
                Thread t = threads.get(i);
                int state = t.currentState;
                if (t != idleThread && t != alarmPump
                        && (state == Thread.STATE_READY_OR_RUNNING || state == Thread.STATE_WAITING
                        || state == Thread.STATE_MONITOR_QUEUED || state == Thread.STATE_TERMINATING
                        || state == Thread.STATE_SUSPENDING)) {
                    return true;
                }
            }
            return false;
        } finally {
            resumeOSPreemption();
        }
    }

    /** Run method of the alarm pump. */
    private static void pump() {
        while (true) {
            reap();
            DefaultCounter.fireAlarms();
        }
    }

    /** Handles the threads that left their run method. */
    private static void reap() {
        while (true) {
            Thread t = null;
            suspendOSPreemption();
            try {
                for (int i = threads.size(); --i >= 0;) {
                    int state = threads.get(i).currentState;
                    if (state == Thread.STATE_TERMINATING || state == Thread.STATE_SUSPENDING) {
                        t = threads.get(i);
                        break;
                    }
                }
            } finally {
                resumeOSPreemption();
            }
            if (t == null) {
                return;
            }

            // frees the native thread
            InternThread.join(t);
            t.setNativeThreadId(Thread.NATIVE_THREAD_NOT_ATTACHED);

            suspendOSPreemption();
            try {
                if (t.currentState == Thread.STATE_TERMINATING) {
                    t.setCurrentState(Thread.STATE_TERMINATED);
                    threads.remove(t);
                } else {
                    t.setCurrentState(Thread.STATE_SUSPENDED);
                }
                t.notifyJoinThreads();
                if (t.currentState == Thread.STATE_SUSPENDED && t.startCounter > 0) {
                    t.startCounter--;
                    t.internStart();
                }
            } finally {
                resumeOSPreemption();
            }
            // the idle loop may end
            DefaultCounter.wakeUp();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /** Takes the preemption lock (re-entrant). */
    public static void suspendOSPreemption() {
        preemption.lock();
    }

    public static void resumeOSPreemption() {
        preemption.unlock();
    }

    public static boolean isStarted() {
        return started;
    }

    /** Registers a thread. Called by its constructor. */
    public static void addThread(Thread t) {
        suspendOSPreemption();
        try {
            threads.add(t);
        } finally {
            resumeOSPreemption();
        }
    }

    /** Wakes up the OS thread, when a thread ends. */
    public static void notifyOSThread() {
        DefaultCounter.wakeUp();
    }

    /**
     * @return the idle thread, made on the first call
     */
    public static Thread getIdleThread() {
        if (idleThread == null && !creatingIdleThread) {
            // new Thread() may ask for the current thread again
            creatingIdleThread = true;
            Thread t = new Thread();
            t.attachToCurrentOSThread(Thread.NATIVE_THREAD_NOT_ATTACHED, IDLE_THREAD_PRIORITY);
            idleThread = t;
            creatingIdleThread = false;
        }
        return idleThread;
    }
}
