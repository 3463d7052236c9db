/*
 * Implements a fixed-priority scheduler with one FIFO run queue per priority level, 0 through
 * maxPriority. One Monitor guards all state and is also the condition every blocked thread sleeps
 * on; changes wake everyone with notifyAll and each sleeper re-tests its own condition.
 * currentPriority tracks the highest non-empty level, and checkSchedule makes any thread below it
 * wait. Threads leave the run queues while blocked in native operations or on PrioritizedMonitors
 * and rejoin at the tail when they resume.
 */
package ist.s3.threads.policy;

import solriTro.lang.support.SolritroRuntimeSupport;

import solritro.os.Monitor;

import ist.s3.proc.Interpretor;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Monitor;
import ist.s3.threads.S3Scheduler;

public class PriorityPreemptiveRoundRobin extends solriTro.lang.Object implements SchedulingPolicy
{

 public Monitor monitor;

 public static final int MAX_PRIORITY = 10;

 /**
  * Highest priority with a non-empty run queue, -1 when none.
  */
 public int currentPriority;

 /**
  * Per-priority heads and tails of doubly linked run queues indexed by thread priority, so
  * priorities must lie in 0..maxPriority.
  */
 public PrioritizedThread tail[], head[];

 public boolean osPreemptionDisabled;

 public PriorityPreemptiveRoundRobin() {
  this(MAX_PRIORITY);
 }

 public PriorityPreemptiveRoundRobin(int maxPriority) {
  monitor = new Monitor();
  head = new PrioritizedThread[maxPriority + 1];
  tail = new PrioritizedThread[maxPriority + 1];
  currentPriority = -1;
 }

 //
 // interface SchedulingPolicy
 //

 @Override
 public ScheduledThread addThread(S3InterpretedThread interpretedThread, int priority) {
  Monitor monitor = this.monitor;
  PrioritizedThread thread;

  monitor.enter();

  try {
   // A new thread joins its run queue at once and may raise currentPriority.
   thread = new PrioritizedThread(interpretedThread, priority);
   addToRunning(thread);
   return thread;
  }
  finally {
   monitor.exit();
  }
 }

 @Override
 public void blockingOperationOff(S3InterpretedThread interpretedThread) {
  Monitor monitor = this.monitor;
  PrioritizedThread thread;

  monitor.enter();

  try {
   // Re-queues the thread only if a blocking operation took it off its run queue.
   thread = (PrioritizedThread) interpretedThread.scheduledThread;

   // 1: running
   if(thread.state != 1)
    addToRunning(thread);
  }
  finally {
   monitor.exit();
  }
 }

 @Override
 public void blockingOperationOn(S3InterpretedThread interpretedThread) {
  Monitor monitor = this.monitor;

  monitor.enter();

  try {
   // Sleepers are woken only when removal emptied a level, since only then can currentPriority
   // drop.
   if(removeFromRunning((PrioritizedThread) interpretedThread.scheduledThread))
    monitor.i2j_notifyAll();
  }
  finally {
   monitor.exit();
  }
 }

 @Override
 public void checkSchedule(S3InterpretedThread interpretedThread) {
  // Blocks the caller while a higher level is runnable; interrupts during the sleep are collected
  // and re-raised after the monitor is released.
  PrioritizedThread thread = (PrioritizedThread) interpretedThread.scheduledThread;
  boolean isInterrupted = false;

  Monitor monitor = this.monitor;
  monitor.enter();

  try {
   // a wait result of 1 means interrupted
   while(thread.priority < currentPriority)
    isInterrupted |= this.monitor.i2j_wait() == 1;
  }
  finally {
   monitor.exit();
  }
        
  if(isInterrupted)
   interpretedThread.interrupt();
 }

 @Override
 public void removeThread(S3InterpretedThread interpretedThread) {
  Monitor monitor = this.monitor;

  monitor.enter();

  try {
   // Threads without a scheduled thread are skipped; others leave the run queue first, with
   // blockingOperationOn entering this.monitor again while it is held.
   if(interpretedThread.scheduledThread != null) {
    blockingOperationOn(interpretedThread);
    ((PrioritizedThread) interpretedThread.scheduledThread).dispose();
   }
  }
  finally {
   monitor.exit();
  }
 }

 @Override
 public void setPriority(S3InterpretedThread interpretedThread, int priority) {
  Monitor monitor = this.monitor;
  PrioritizedThread thread;

  monitor.enter();

  try {
   thread = (PrioritizedThread) interpretedThread.scheduledThread;
   // wantedPriority keeps the requested value, and updateThreadPriority applies it at once.
   thread.wantedPriority = priority;
   updateThreadPriority(thread, priority);
  }
  finally {
   monitor.exit();
  }
 }

 @Override
 public void dispose(){
  SolritroRuntimeSupport.free(head);
  SolritroRuntimeSupport.free(tail);

}

 @Override
 public S3Monitor newS3Monitor(int appMonitor) {
  return new PrioritizedMonitor(appMonitor, this);
 }

 //
 // Utilities
 //

 protected void addToRunning(PrioritizedThread thread) {
  // Appends at the tail of the thread's level; currentPriority rises only if the level was empty
  // before. Example: currentPriority 3 and a first thread at 5 make it 5.
  int priority = thread.priority;
  PrioritizedThread previous = tail[priority];

  tail[priority] = thread;

  if(previous != null)
   previous.next = thread;
  else {
   head[priority] = thread;

   if(priority > currentPriority)
    currentPriority = priority;
  }

  thread.next = null;
  thread.previous = previous;
  thread.state = 1;
 }

 protected boolean removeFromRunning(PrioritizedThread thread) {
  PrioritizedThread previous, next;
  int priority;

  // Unlinks the thread and marks it 0; returns true when its level became empty, recomputing
  // currentPriority only if that level was at or above the top.
  previous = thread.previous;
  next = thread.next;
  thread.next = thread.previous = null;
  // 0: not running
  thread.state = 0;
  priority = thread.priority;
  if(previous != null)
   previous.next = next;
  else
   head[priority] = next;
  if(next != null)
   next.previous = previous;
  else
   tail[priority] = previous;
  if(head[priority] == null) {
   if(priority >= currentPriority)
    updatePriority();
   return true;
  }
  else
   return false;
 }

 //find the maximum priority
 private void updatePriority() {

  int priority;
  PrioritizedThread[] h;

  h = head;

  // Scans down from the old top and ends at -1 when every level is empty.
  for(priority = currentPriority; (priority >= 0) && (h[priority] == null);
   priority--) 
    ;
  currentPriority = priority;
 }

 /**
  * A running thread is moved to the tail of its new level, others only get the new value; sleepers
  * are woken when the new priority reaches the top or the thread was lowered, as in a running
  * thread going from 7 to 4.
  */
 protected void updateThreadPriority(PrioritizedThread thread, int priority) {
  int threadPriority;

  threadPriority = thread.priority;
  if(threadPriority != priority) {
   boolean isThreadRunning = thread.state == 1;

   if(isThreadRunning)
    removeFromRunning(thread);
   thread.priority = priority;
   if(isThreadRunning)
    addToRunning(thread);
   if((priority >= currentPriority) || (threadPriority > priority))
    monitor.i2j_notifyAll();
  }
 }

 protected boolean assertState() {

  for(int priority = head.length; --priority >= 0;) {
   PrioritizedThread previousHead = null;

   for(PrioritizedThread h = head[priority]; h != null; h = h.next)
    previousHead = h;
   PrioritizedThread previousTail = null;
   for(PrioritizedThread h = tail[priority]; h != null; h = h.previous)
    previousTail = h;

  }

  Interpretor[] allThreads = S3Scheduler.allThreads;
  PrioritizedThread pt;
  for(int i = allThreads.length; --i >= 0;) {
   if(allThreads[i] != null) {
    if((pt = (PrioritizedThread) allThreads[i].scheduledThread) != null) {
     assertThreadState(pt);
    }
   }
  }
  return true;
 }

 private void assertThreadState(PrioritizedThread thread) {

  int priority = thread.priority;
  int state = thread.state;

  if(state == 1) {
   boolean t = false;

   for(PrioritizedThread h = head[priority]; h != null; h = h.next)
    if(h == thread) {
             t = true;
             break;
    }

  }
 }

}
