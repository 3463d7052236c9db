package solritro.os;

import solriTro.lang.Ram;

import solritro.os.internal.InternThread;

/**
 * Thread of the SolriTro OS.
 *
 * <p>
 * A thread runs its run method once started. Cyclic threads can be started
 * several times: each pending start is counted and the thread is suspended
 * instead of terminated at the end of its run.
 *
 * <p>
 * The thread state can be retrieved with getState(). Threads can also send
 * and wait for events, sleep, be joined and be interrupted.
 */
public class Thread extends InternThread {

    /**
     * Monitor used to send and wait for events.
     */
    private Monitor monitor;

    /** Method run by the thread.  */
    public ThreadRunMethod runMethod;
    /** Object linked to this thread */
    public solriTro.lang.Object linkedObject;
    /** The base address of the thread stack */
    public int stack;
    /** The size of the stack (in bytes) */
    public int stackSize;
    public int currentStack;
    /** The priority of the thread */
    protected int priority;
    /** Number of pending starts of a cyclic thread. It is set to -1 for
     * threads that can't be restarted. */
    public byte startCounter;
    /** True if the thread can be started several times */
    public boolean isCyclic;
    public boolean isSystemThread;
    /** A flag to inform the scheduler that this thread has been interrupted */
    public boolean interrupted;
    public boolean notify;
    /** The identifier of the native thread.
     *
     * this value is equal to NATIVE_THREAD_NOT_ATTACHED when no native thread
     * is attached. */
    public int nativeThreadId;
    /** This is the thread current state */
    public int currentState;
    /** The events received by the thread */
    public int eventMask = 0;
    /** The monitor this thread is waiting on */
    public Monitor waitingOnThisMonitor;
    /** Next thread in the waiting queue of a monitor */
    public Thread nextWaitingThread;
    public int allocaPtr;

    /** Threads waiting in join() on this thread, linked through their
     * nextJoinedThreads field */
    private Thread nextJoinedThreads;
    /**
     * Head of the list of joining threads, newest first; null when no thread is joining.
     */
    private Thread isJoinedBy;

    /** If this thread want's to sleep, then wake up alarm is set.  */
    protected WakeUpAlarm alarm;

    /** This thread is in the process of being suspended. */
    public static final byte STATE_SUSPENDING = -3;
    /** This thread is in the process of being terminated. */
    public static final byte STATE_TERMINATING = -2;
    /**
     * start() returns 4 for a thread in this state.
     */
    public static final byte STATE_THREAD_NOT_INSTALLED = -1;
    /** this state is reserved for the state which can switch between
     * RUNNING and READY. This state indicates that the thread is either in the
     * RUNNING state or in the READY state */
    public static final byte STATE_READY_OR_RUNNING = 7;
    /** The thread is dead */
    public static final byte STATE_TERMINATED = 6;
    /** The thread is suspended. */
    public static final byte STATE_SUSPENDED = 5;
    /** the thread is queued on a monitor */
    public static final byte STATE_MONITOR_QUEUED = 4;
    /** the thread is waiting */
    public static final byte STATE_WAITING = 3;
    /** the thread is running */
    public static final byte STATE_RUNNING = 2;
    /** the thread is ready, it has called start, it is ready to be run */
    public static final byte STATE_READY = 1;
    /** The thread native id is equal to this value when the thread is not
     * running on a native os thread.
     */
    public static final int NATIVE_THREAD_NOT_ATTACHED = -1;
    public byte __solritro__id__;
    ///////////////////////////////////////////////////////////////////////////
    public Thread(ThreadRunMethod currentRunMethod, boolean isThreadCyclic, int priority, int stackSize) {

        monitor = new Monitor();

        // A new thread starts suspended and has no native thread (id -1).
        initialize(currentRunMethod, isThreadCyclic, priority, stackSize, STATE_SUSPENDED, -1);
    }

    ///////////////////////////////////////////////////////////////////////////
    public Thread(ThreadRunMethod currentRunMethod, boolean isThreadCyclic, int priority, int stackAllocation, Ram mainArgument, int stackSize) {

        this(currentRunMethod, isThreadCyclic, priority, stackSize);

        stack = stackAllocation;
    }


    ///////////////////////////////////////////////////////////////////////////
    public Thread() {
        // Only the monitor is created: state, priority and native id keep their defaults, no alarm
        // is made and the thread is not registered with OS.
        monitor = new Monitor();
    }
    
    ///////////////////////////////////////////////////////////////////////////
    private void initialize(ThreadRunMethod currentRunMethod, boolean isThreadCyclic, int p, int s, int state, int nativeThreadID) {

        waitingOnThisMonitor = null;
        interrupted = false;
        notify = false;

        currentState = state;

        // init wakeup alarm
        alarm = new WakeUpAlarm(this);

        // store run method
        runMethod = currentRunMethod;

        stackSize = s;

        if (isThreadCyclic) {
            // A counter of -1 makes the thread non restartable for start(), terminate() and
            // chainThread().
            startCounter = 0;
        } else {
            startCounter = -1;
        }

        priority = p;

        setNativeThreadId(nativeThreadID);

        isCyclic = isThreadCyclic;

        // Registration with OS comes last, once every field is set.
        OS.addThread(this);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    public void attachToCurrentOSThread(int nativeThreadId, int p) {
        // The calling native thread is already running, so the state is STATE_READY_OR_RUNNING,
        // with no run method and no stack size of its own.
        initialize(null, false, p, -1, STATE_READY_OR_RUNNING, nativeThreadId);
    }

    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    // Thread handling
    ///////////////////////////////////////////////////////////////////////////
    /**
     * Start the execution of the thread.
     *
     * <p>
     * If the thread is not suspended, a cyclic thread counts one more pending
     * start, a non cyclic thread returns an error.
     *
     * @return 0: the thread was started or a start was counted.
     * <p>
     * return 2: the thread is not suspended and can't be restarted.
     * <p>
     * return 4: the thread is not installed, the start counter overflowed or
     * the native thread could not be started.
     *
     * @see solritro.os.OS#isStarted()
     */
    public int start() {
        
        int error = 0;
        // Checked before taking the preemption lock; a thread in this state cannot be started.
        if (currentState == STATE_THREAD_NOT_INSTALLED) {
            return 4;
        }

        OS.suspendOSPreemption();
        try {
            // A thread that is not suspended is not started again: a cyclic one only counts one
            // more pending start, and a non cyclic one (counter -1) gets error 2.
            if (getState() != STATE_SUSPENDED) {
                byte counter = startCounter;
                if (counter == -1) {
                    error = 2;
                } else {
                    counter++;
                    // The counter is a byte, so counting past 127 wraps to -128; that case returns
                    // 4 and leaves the stored counter at 127.
                    if (counter < 0) {
                        error = 4;
                    } else {
                        startCounter = counter;
                    }
                }
            } else if (OS.isStarted()) {
                error = internStart();
            } else {
                // Before the OS is started, only the state is set; no native thread is created
                // here.
                setCurrentState(STATE_READY_OR_RUNNING);
            }
        } finally {
            OS.resumeOSPreemption();
        }
        return error;
    }

    /////////////////////////////////////////////////////////////////////////////
    /**
     * Work code for the start() method, called with the preemption lock held.
     * Clears the events and starts a native thread.
     *
     * @return 0 on success, 4 if the native thread could not be started
     */
    protected int internStart() {
        // A mask of -1 clears every bit, dropping events left over from an earlier run.
        clearEventIntern(this, -1);
        // before the java thread runs: its monitors save and restore the state
        setCurrentState(STATE_READY_OR_RUNNING);
        // The native thread may run at once, so state and events are set before it is created.
        int natId = startNativeThread(this);

        if (natId == -1) {
            return 4;
        } else {
            setNativeThreadId(natId);
            return 0;
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    /**
     * Terminate the current thread. A cyclic thread is suspended so that it
     * can be started again, a non cyclic thread is terminated. This method
     * does not return.
     */
    public static void terminate() {

        Thread killedThread = currentThread();
        OS.suspendOSPreemption();

        try {
            // A start counter of -1 marks a non cyclic thread, which terminates; a cyclic one is
            // only suspended.
            if (killedThread.startCounter == -1) {
                killedThread.setCurrentState(STATE_TERMINATING);
            } else {
                killedThread.setCurrentState(STATE_SUSPENDING);
            }

            // By notifying the OS thread we ensure that 
            // some of the scheduling will be performed
            OS.notifyOSThread();            
        } finally {
            OS.resumeOSPreemption();
        }

        // leave the native thread
        terminate(killedThread);
    }

    /////////////////////////////////////////////////////////////////////////////
    /**
     * Sends the termination event to all the threads joined on this thread.
     * Called with the preemption lock held.
     */
    protected void notifyJoinThreads() {
        Thread joinedThread;
        joinedThread = isJoinedBy;

        // The whole list is detached under the lock, so a woken joiner finds isJoinedBy null and
        // has nothing to unlink.
        isJoinedBy = null;
        // Preemption is resumed while the events are sent, because sendEvent enters each joiner's
        // monitor. It is suspended again before returning, since the caller expects to still hold
        // the lock.
        OS.resumeOSPreemption();
        try {
            while (joinedThread != null) {
                // The next link is read before the event is sent, because a woken joiner may
                // relink its nextJoinedThreads in a new join.
                Thread newJoinedThread = joinedThread.nextJoinedThreads;
                // Integer.MIN_VALUE is the termination event that join() waits for.
                joinedThread.sendEvent(Integer.MIN_VALUE);
                joinedThread = newJoinedThread;
            }
        } finally {
            OS.suspendOSPreemption();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    /**
     * Start the succeeding thread, then terminate the current thread. If the
     * succeeding thread is the current cyclic thread, one more start is
     * counted.
     *
     * @see solritro.os.Thread#terminate()
     */
    public static void chainThread(Thread succeedingThread) {

        Thread chainingThread = currentThread();

        byte chainingStartCounter = chainingThread.startCounter;

        // A non cyclic thread chaining itself goes through start(), which returns 2 because the
        // thread is running. The result is ignored and the thread then terminates.
        if (chainingThread != succeedingThread || chainingStartCounter == -1) {
            succeedingThread.start();
        } else {
            // do not stop the chaining thread by starting itself
            chainingThread.startCounter = ++chainingStartCounter;
        }

        Thread.terminate();
    }

    /////////////////////////////////////////////////////////////////////////////
    /**
     * Give control to other threads.
     */
    public static void yield() {
        yieldNative();
    }

    public static Thread currentThread() {
        return InternThread.currentThread();
    }

    /////////////////////////////////////////////////////////////////////////////
    public int getState() {
        if (currentState == STATE_READY_OR_RUNNING) {
            // RUNNING is reported only when a thread asks about itself; any other thread in the
            // shared state is reported as READY.
            return this == currentThread() ? STATE_RUNNING : STATE_READY;
        } else {
            return currentState;
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    /**
     * Put an event to a thread.
     * <p>
     * The event is added to the events of the thread, and the thread is woken
     * up if it is waiting for events.
     */
    public void sendEvent(int newEvent) {
        // Any thread may send an event; the mask is updated under the receiving thread's monitor.
        Monitor lock = monitor;
        lock.enter();
        try {
            // Events accumulate by OR; sending 0 only wakes the thread.
            eventMask |= newEvent;
            // wake up the thread if it is waiting for an event
            monitor.i2j_notify();
        } finally {
            lock.exit();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /**
     * Clear events from the events of the current thread.
     */
    public static void clearEvent(int oldEvent) {
        clearEventIntern(currentThread(), oldEvent);
    }

    /////////////////////////////////////////////////////////////////////////////
    protected static void clearEventIntern(Thread thisThread, int oldEvent) {
        Monitor lock = thisThread.monitor;
        lock.enter();
        try {
            thisThread.eventMask &= ~oldEvent;
        } finally {
            lock.exit();
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    /**
     * return all the events the thread received. A logical 'AND' between
     * the returned integer and a given event tells whether that event occured.
     *
     */
    public int getEvent() {
        // Read without entering the monitor.
        return eventMask;
    }

    /////////////////////////////////////////////////////////////////////////////
    /**
     * This function will wait for a particular event.
     * <p>
     * The current thread waits until one of the requested events has been
     * received or the thread is interrupted.
     *
     * @return 1 if the thread was interrupted, 0 otherwise
     * @see solritro.os.Thread#getEvent()
     */
    public static int waitEvent(int requestedEvent) {

        Thread current = currentThread();
        Monitor lock = current.monitor;
        lock.enter();
        int error = 0;

        try {
            // The mask is checked again after every wake up, because sendEvent notifies for any
            // event, requested or not. Received events stay set after return.
            do {
                if (hasReceivedARightEvent(current.eventMask, requestedEvent)) {
                    break;
                }

                error = lock.i2j_wait(0L);
            } while (error != 1);
        } finally {
            lock.exit();
        }

        return error;
    }

    /////////////////////////////////////////////////////////////////////////////
    private static boolean hasReceivedARightEvent(int eventMaskReceived, int eventMaskFilter) {
        int ANDEvent = eventMaskReceived & eventMaskFilter;

        return ANDEvent != 0;
    }

    /////////////////////////////////////////////////////////////////////////////
    /** This is a variation of the waitEvent method. It allows to wait for an
     * event at most the given number of milliseconds. A timeout of 0 waits
     * without limit.
     *
     * @returns 1 if the thread was interrupted, 0 otherwise.
     *
     * @see solritro.os.Thread#waitEvent(int)
     */
    public static int waitEvent(int requestedEvent, long millisecs) {

        Thread current;
        current = currentThread();

        if (millisecs == 0) {

            return waitEvent(requestedEvent);

        } else if (current.alarm != null) {

            // launch the wake up alarm
            OS.DefaultCounter.scheduleRelative(current.alarm, millisecs * 1000000L, 0L);

            // Bit 0x80000000, the same bit as Integer.MIN_VALUE, is added to the requested events
            // so that the wake up alarm can end the wait.
            int ret = waitEvent(requestedEvent | 0x80000000);

            current.alarm.cancel();

            // clear the timeout event of the thread
            clearEventIntern(current, Integer.MIN_VALUE);

            return ret;

        } else {
            // A thread without a wake up alarm (never initialized) returns at once without
            // waiting.
            return 0;
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    /**
     * Sleep for the given time.
     *
     * @param millisecs long a number of milliseconds
     * @return 1 if the thread was interrupted, 0 otherwise.
     */
    public static int sleep(long millisecs) {

        // A pending interrupt is consumed and reported without sleeping.
        if (currentThread().interrupted) {
            currentThread().interrupted = false;
            return 1;
        }
        
        // a zero duration does not sleep
        int ret = 0;
        if (millisecs != 0) {
            // This waits on no event of its own, so only the alarm or an interruption ends the
            // sleep.
            ret = waitEvent(0, millisecs);
        }
        return ret;
    }

    /////////////////////////////////////////////////////////////////////////////
    /**
     * Waits until this thread terminates.
     */
    public int join() {
        return join(0L);
    }

    /////////////////////////////////////////////////////////////////////////////
    /**
     * Waits until this thread terminates, at most the given number of
     * milliseconds (0 waits without limit).
     */
    public int join(long millisec) {
        Thread thr = currentThread();
        // suspend preemption
        OS.suspendOSPreemption();
        try {
            // A suspended thread returns at once whether it was started before or not, so joining
            // a thread before its start() does not wait.
            if (currentState == STATE_TERMINATED || currentState == STATE_SUSPENDED) {
                // nothing to wait for on a terminated or suspended thread
                return 0;
            } else {
                Thread joinedThr;
                // insert myself as a joined on the thread
                joinedThr = isJoinedBy;
                // The joiner is pushed at the head of the list under the preemption lock;
                // notifyJoinThreads empties the list.
                isJoinedBy = thr;
                thr.nextJoinedThreads = joinedThr;
            }
        } finally {
            // resume preemption
            OS.resumeOSPreemption();
        }

        // blocks and wait for the termination event

        int error = Thread.waitEvent(Integer.MIN_VALUE, millisec);

        {
            // interrupted or timed out: remove myself from the joined threads
            // if the termination has not already unlinked me

            OS.suspendOSPreemption();
            try {
                Thread previous = null;
                Thread t = isJoinedBy;

                // After a termination, notifyJoinThreads has already detached the list, so the
                // search finds nothing and nothing is unlinked.
                while (t != null && t != thr) {
                    previous = t;
                    t = t.nextJoinedThreads;
                }
                if (t != null && previous == null) {
                    isJoinedBy = t.nextJoinedThreads;
                } else if (t != null) {
                    previous.nextJoinedThreads = t.nextJoinedThreads;
                }
            } finally {
                OS.resumeOSPreemption();
            }
        }
        // Clears the termination bit so that it does not satisfy a later wait of this thread.
        clearEventIntern(thr, Integer.MIN_VALUE);
        return error;
    }

    /////////////////////////////////////////////////////////////////////////////
    /** Interrupt the thread. If the thread waits on a monitor, the monitor
     * operation is interrupted.
     *
     */
    public void interrupt() {
        OS.suspendOSPreemption();
        interrupted = true;
        // The flag is set and the monitor read under the preemption lock; the monitor is
        // interrupted only after the lock is released.
        Monitor monitor = waitingOnThisMonitor;
        OS.resumeOSPreemption();
        if (monitor != null) {
            monitor.interrupt(this);
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    /** Setting the priority of a particular thread. The priority of the
     * attached native thread is changed too.
     *
     * @param newPriority the new priority
     */
    public void setPriority(int newPriority) {

        priority = newPriority;
        // The native priority is changed only when a native thread is attached (id other than -1).
        if (nativeThreadId != -1) {
            changeNativePriority(this, newPriority);
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    /** Get the priority of the thread.
     */
    public int getPriority() {
        return priority;
    }

    /** This method has no effect.
     */
    public static void setTimeSlice(int slice) {
    }

    /** This method always returns 0.
     */
    public static int getTimeSlice() {
        return 0;
    }

    /////////////////////////////////////////////////////////////////////////////
    /** A setter for a linked object. Can be used in a worker thread scheme
     * to link the thread and the object.
     *
     */
    public void setLinkedObject(solriTro.lang.Object linkedObject) {
        this.linkedObject = linkedObject;
    }

    /////////////////////////////////////////////////////////////////////////////
    /** A getter for a linked object. Can be used in a worker thread scheme
     * to link the thread and the object.
     *
     */
    public solriTro.lang.Object getLinkedObject() {
        return linkedObject;
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Invoke RunObjectMethod with the specified argument.
     */
    public static void invokeMethodInStack(solriTro.lang.Object argument, RunObjectMethod method, int stack) {
        method.call(argument);
    }
    
    @Override
    public void dispose() {
        // free the thread stack
        dispose(this);

        // dispose the wake up alarm
        alarm.dispose();

        // dispose the monitor
        monitor.dispose();
    }

    public void setCurrentState(int newState) {
        currentState = newState;
    }

    public void setNativeThreadId(int nativeThreadId) {
        this.nativeThreadId = nativeThreadId;
    }

    public boolean interrupted() {
        // Reading clears the flag, unlike isInterrupted().
        boolean result = interrupted;
        interrupted = false;
        return result;
    }

    public boolean isInterrupted() {
        return interrupted;
    }
}
