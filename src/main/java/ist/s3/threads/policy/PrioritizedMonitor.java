/*
 * Implements a priority-aware monitor whose fields are all guarded by the scheduler's single
 * monitor. A thread that cannot take it leaves the scheduler's run queue, joins the lockedThreads
 * FIFO and sleeps on the scheduler monitor until it owns the monitor or is first in line with no
 * owner. While threads are locked, maxLockedPriority is pushed onto the owner so a higher-priority
 * blocked thread lifts it. wait moves the owner into the waitingThreads FIFO and parks it on its
 * own waiter monitor, and notify moves waiters back into lockedThreads and wakes that waiter
 * monitor. counter holds the recursive entry depth and is saved and restored across wait.
 */
package ist.s3.threads.policy;

import solritro.os.Monitor;

import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Monitor;

public class PrioritizedMonitor extends S3Monitor
{
    /**
     * Policy whose monitor guards every field here and whose run queues the owner rejoins on
     * acquisition.
     */
    public PriorityPreemptiveRoundRobin  scheduler;
    /**
     * Current holder, null when free; getOwner exposes its interpretor.
     */
    public PrioritizedThread owner;
    /**
     * Highest priority among lockedThreads; updateMaxLockedPriority sets it to -1 when that list
     * is empty.
     */
    public int               maxLockedPriority;
    public PrioritizedMonitor nextOwned;
    /**
     * Heads of two doubly linked FIFOs built from each thread's previous/next fields; the run
     * queues use the same fields, so a thread is linked into only one list at a time.
     */
    public PrioritizedThread  waitingThreads, lockedThreads;
    /**
     * Recursive entry depth of the owner.
     */
    private int counter;
    
    public PrioritizedMonitor(int appMonitor, PriorityPreemptiveRoundRobin scheduler)
    {
        super(appMonitor); 
        this.scheduler = scheduler; 
    }
    // thread states: 1 running, 2 locked, 3 waiting; a wait result of 1 means interrupted
    private void acquireMonitor(PrioritizedThread prioThread)
    {
        // Must run with scheduler.monitor held. A blocked thread leaves the run queue (waking
        // sleepers if its level emptied), joins lockedThreads unless unwait already put it there,
        // then sleeps on the scheduler monitor; interrupts during that sleep are remembered and
        // re-raised only after ownership is taken, so acquisition is never abandoned.
        boolean isInterrupted = false;
        if(!canAcquireMonitor(prioThread)) {
            if((prioThread.state == 1) && scheduler.removeFromRunning(prioThread))
                scheduler.monitor.i2j_notifyAll();
            if(prioThread.state != 2)
                    lock(prioThread);
            while(!canAcquireMonitor(prioThread))
                isInterrupted |= scheduler.monitor.i2j_wait() == 1;
        }
        
        // On success the thread leaves lockedThreads and rejoins its run queue before being
        // recorded as owner.
        if(prioThread.state == 2)
            unlock(prioThread);
        if(prioThread.state != 1)
            scheduler.addToRunning(prioThread);

        prioThread.monitorEnter(this);
        owner = prioThread;
        if(isInterrupted)
            prioThread.interpretor.interrupt();
    }
    public boolean canAcquireMonitor(PrioritizedThread thread)
    {
        // True for the owner itself (re-entry), or when unowned and the caller is first in
        // lockedThreads or nobody is queued, which hands the monitor over in FIFO order.
        return (owner == thread) ||
               ((owner == null) && ((lockedThreads == thread) || (lockedThreads == null)));
    }
    public void lock(PrioritizedThread thread)
    {
        // Walks to the end of lockedThreads and appends there, marking the thread locked (state
        // 2).
        PrioritizedThread lastLockedThread, lockedThread;
        
        for(lastLockedThread = null,
            lockedThread = lockedThreads;
            lockedThread != null;
            lockedThread = lockedThread.next)
            lastLockedThread = lockedThread;

        thread.state = 2;
        thread.previous = lastLockedThread;
        thread.next = null;
        if(lastLockedThread != null)
            lastLockedThread.next = thread;
        else
            lockedThreads = thread;

        // Example: owner at priority 3 and a priority-7 thread arriving sets maxLockedPriority to
        // 7 and moves the owner to level 7 in the scheduler.
        if(thread.priority > maxLockedPriority) {
            maxLockedPriority = thread.priority;

            // this thread has just priority inversion...
            if((owner != null) && (owner.priority < maxLockedPriority))
                scheduler.updateThreadPriority(owner, maxLockedPriority);

            // thanks to fair scheduling, at least all threads with higher
            // priority will be checked and hence block...
            scheduler.monitor.i2j_notifyAll();
        }
    }
    public void unlock(PrioritizedThread thread)
    {
        // Unlinks the thread from lockedThreads, recomputes maxLockedPriority from those left, and
        // lifts the thread to that maximum so the new owner inherits the highest blocked priority;
        // plain assignment is enough because the thread is not in a run queue yet and
        // acquireMonitor re-queues it at this priority.
        PrioritizedThread previous, next;

        previous = thread.previous;
        next = thread.next;
        if(previous != null)
            previous.next = next;
        else
            lockedThreads = next;
        if(next != null)
            next.previous = previous;
            
        updateMaxLockedPriority();
        
        if(maxLockedPriority > thread.priority)
            thread.priority = maxLockedPriority;
    }
    protected void i2j_wait(PrioritizedThread thread)
    {
        // Marks the thread waiting (state 3) and appends it at the tail of waitingThreads.
        PrioritizedThread lastWaitingThread, waitingThread;
        
        thread.state = 3;
        for(lastWaitingThread = null,
            waitingThread = waitingThreads;
            waitingThread != null;
            waitingThread = waitingThread.next)
            lastWaitingThread = waitingThread;

        thread.previous = lastWaitingThread;
        thread.next = null;
        if(lastWaitingThread != null)
            lastWaitingThread.next = thread;
        else
            waitingThreads = thread;
    }
    protected void unwait(PrioritizedThread thread)
    {
        // Unlinks from waitingThreads and moves straight into lockedThreads, so a notified thread
        // competes for the monitor in FIFO order.
        PrioritizedThread previous, next;

        previous = thread.previous;
        next = thread.next;
        if(previous != null)
            previous.next = next;
        else
            waitingThreads = next;
        if(next != null)
            next.previous = previous;
        lock(thread);
    }
    protected void updateMaxLockedPriority()
    {
        PrioritizedThread thread;
        int priority;
        
        // Starting from -1 makes an empty locked list yield -1, below any queue index.
        for(priority = -1, thread = lockedThreads; thread != null; thread = thread.next)
            if(thread.priority > priority)
                priority = thread.priority;
        maxLockedPriority = priority;
    }
    //
    // Entering and exiting monitor
    //
    @Override
    public void internEnter(S3InterpretedThread currentThread)
    {
        PrioritizedThread prioThread;
        Monitor monitor = scheduler.monitor;
        
        monitor.enter();
        
        try
        {
            prioThread = (PrioritizedThread)currentThread.scheduledThread;
            
            acquireMonitor(prioThread);
            // Incremented only after acquisition, so nested entries by the owner stack up and need
            // as many exits.
            counter++;
        }
        finally
        {
            monitor.exit();
        }
    }
    @Override
    public int internExit(S3InterpretedThread currentThread)
    {
        PrioritizedThread prioThread;
        boolean isInterrupted = false;
        Monitor monitor = scheduler.monitor;
        int res;
        
        monitor.enter();
        
        try
        {
            prioThread = (PrioritizedThread)currentThread.scheduledThread;
            
            // A non-owner gets result 2; the owner gets 0.
            if(owner == prioThread)
            {
                if(--counter == 0)
                {
                    // Only the outermost exit releases; afterwards the releasing thread waits
                    // while a higher-priority thread is locked here, so it cannot re-enter ahead
                    // of it.
                    releasedBy(prioThread);
                    
                    // keeps the current monitor highest priority...
                    // safety test is required to avoid competing with lower priority threads...
                    while((lockedThreads != null) && (maxLockedPriority > prioThread.priority))
                        isInterrupted |= scheduler.monitor.i2j_wait() == 1;
                }

                res = 0;
            }
            else
                res = 2;
        }
        finally
        {
            monitor.exit();
        }

        // The interrupt is re-raised after the scheduler monitor is released.
        if(isInterrupted)
            currentThread.interrupt();
        return res;
    }
    public void releasedBy(PrioritizedThread prioThread)
    {
        PriorityPreemptiveRoundRobin scheduler;
                
        // Clears ownership, resets the releaser's priority from getNewPriorityAfterMonitorExit,
        // raises currentPriority to the highest locked priority so lower running threads block in
        // checkSchedule, then wakes every sleeper to re-test its condition.
        prioThread.monitorExit(this);
        owner = null;
        
        scheduler = this.scheduler;
        scheduler.updateThreadPriority(prioThread, prioThread.getNewPriorityAfterMonitorExit());

        if((lockedThreads != null) && (maxLockedPriority > scheduler.currentPriority))
            scheduler.currentPriority = maxLockedPriority;

        scheduler.monitor.i2j_notifyAll();
    }
    @Override
    public int i2j_wait(S3InterpretedThread currentThread, long timeout)
    {
        PrioritizedThread prioThread;
        int res;
        Monitor monitor = scheduler.monitor;
        Monitor waiterMonitor;
        int previousCounter;

        prioThread = (PrioritizedThread)currentThread.scheduledThread;
        
        monitor.enter();
        
        try
        {
            if(owner != prioThread)
                return 2;
            
            // Saves the depth, fully releases the monitor and parks the thread in waitingThreads,
            // all in one hold of the scheduler monitor.
            previousCounter = counter;
            counter = 0;
            scheduler.removeFromRunning(prioThread);
            releasedBy(prioThread);
            i2j_wait(prioThread);
        }
        finally
        {
            monitor.exit();
        }
        
        // Sleeping happens on the thread's own waiter monitor after the scheduler monitor is
        // released, so others can enter and notify; the state test under waiterMonitor catches a
        // notify that arrived in between, giving res 0 without sleeping.
        waiterMonitor = prioThread.waiter;
        
        waiterMonitor.enter();
        
        try
        {
            if(prioThread.state == 3)
                res = waiterMonitor.i2j_wait(timeout);
            else
                res = 0;
        }
        finally
        {
            waiterMonitor.exit();
        }
            
        monitor = scheduler.monitor;
        
        monitor.enter();
        
        try
        {
            // State 3 here means the sleep ended without a notify, so the thread moves itself into
            // lockedThreads before competing to reacquire, then the saved depth is restored.
            if(prioThread.state == 3)
                unwait(prioThread);
            
            acquireMonitor(prioThread);
            counter = previousCounter;
        }
        finally
        {
            monitor.exit();
        }

        return res;
    }
    @Override
    public int i2j_notify(S3InterpretedThread currentThread)
    {
        return i2j_notify(currentThread, false);
    }
    @Override
    public int i2j_notifyAll(S3InterpretedThread currentThread)
    {
        return i2j_notify(currentThread, true);
    }
    /**
     * Returns 2 unless the caller owns the monitor; moves the head of waitingThreads, or all of
     * them, into lockedThreads and wakes each on its waiter monitor, where they still have to
     * reacquire after the notifier exits.
     */
    public int i2j_notify(S3InterpretedThread currentThread, boolean all)
    {
        PrioritizedThread prioThread, currentPrioThread;
        Monitor monitor = scheduler.monitor;
        Monitor waiterMonitor;
        
        monitor.enter();
        
        try
        {
            currentPrioThread = (PrioritizedThread)currentThread.scheduledThread;
            
            if(owner != currentPrioThread)
                return 2;
    
            while ((prioThread = waitingThreads) != null)
            {
                waiterMonitor = prioThread.waiter;
                
                // unwait runs under the waiter monitor so the state change and the notify cannot
                // fall between the waiter's state test and its sleep.
                waiterMonitor.enter();
                
                try
                {
                    unwait(prioThread);
                    prioThread.waiter.i2j_notify();
                }
                finally
                {
                    waiterMonitor.exit();
                }
                if(!all)
                    return 0;
            }
            return 0;
        }
        finally
        {
            monitor.exit();
        }
    }
    @Override
    public solritro.os.Thread getOwner() { return (owner!=null)?owner.interpretor:null; }
    @Override
    protected boolean isIdle() { return owner==null && waitingThreads==null && lockedThreads==null; }
}
