/*
 * Keeps the interpreter's global thread and monitor registries and the shared locks used across
 * the runtime. Threads sit in allThreads, packed from index 0 to allThreadsPtr and guarded by
 * monitorScheduler, which lookups, additions, dead-thread removal and event broadcasts take.
 * Monitors sit in the fixed AllMonitors table and are found by their application monitor handle
 * with OS preemption suspended. Released monitors go to FreeMonitorsQueue and are recycled before
 * the scheduling policy is asked to build a new one. i2j_clinitCall must run before any of this,
 * and freeS3Scheduler tears it down.
 */
package ist.s3.threads;

import solriTro.lang.support.SolritroRuntimeSupport;

import solritro.os.Monitor;
import solritro.os.OS;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.debug.DebugInterface;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.policy.SchedulingPolicy;

public class S3Scheduler extends solriTro.lang.Object
{
	/**
	 * Policy asked to build a fresh S3Monitor whenever the free queue is empty.
	 */
	static public SchedulingPolicy	Scheduler;
	static public S3Monitor[]		AllMonitors;
	/**
	 * Head of a singly linked list of released monitors chained through nextFreeMonitor, consumed
	 * by createS3MonitorFromApplicationMonitor before any new allocation.
	 */
	static public S3Monitor			FreeMonitorsQueue;
	static public Interpretor[]	allThreads;
	/**
	 * Index of the last used slot in allThreads, -1 when the list is empty; slots 0..allThreadsPtr
	 * hold threads.
	 */
	static public int				allThreadsPtr;

	static public final int			MaxMonitors				= 256 * 2;

	static public final int			MainThreadIndex	      = 0;
	static public final int			MaxThreads				= 256;

	//
	// S3Thread scheduling constants
	//

	static public final long		ResumeFromReturnTime  = -6;
	static public final long		ResumeFromFieldAccessTime = -5;
	static public final long		ResumeFromPendingExceptionTime = -4;
	static public final long		ResumeFromBreakingTime = -3;	
	static public final long		ResumeTime					  = -2;
	static public final long		InterruptedTime		  = -1;
	static public final long		InfiniteTime		     = 0;

	/**
	 * Locks shared across the runtime, all created in i2j_clinitCall and freed in freeS3Scheduler;
	 * monitorScheduler guards allThreads and allThreadsPtr.
	 */
	static public Monitor			monitorSymbols, monitorScheduler, monitorGC,
											monitorHandles, monitorAllocation,
											monitorClinit, monitorReifiedJavaType,
											monitorLoading ;


	static public S3Thread currentInterpretedOrNativeThread()
	{
		// The cast requires the calling OS thread to be an S3Thread.
		return (S3Thread) solritro.os.Thread.currentThread(); 
	}

	/**
	 * Releases the policy, the eight shared locks, both registry arrays and the monitors still on
	 * the free queue.
	 */
	static public void freeS3Scheduler(){
		if (Scheduler != null) // not set when S3 stops before running (usage)
			Scheduler.dispose();
		monitorAllocation.i2j_free();
		monitorClinit.i2j_free();
		monitorGC.i2j_free();
		monitorHandles.i2j_free();
		monitorLoading.i2j_free();
		monitorReifiedJavaType.i2j_free();
		monitorScheduler.i2j_free();
		monitorSymbols.i2j_free();
		SolritroRuntimeSupport.free(allThreads);
		SolritroRuntimeSupport.free(AllMonitors);

		// nextFreeMonitor is read before dispose so the walk can go on once the node is released.
		S3Monitor t,freemonitor = FreeMonitorsQueue;
        while(freemonitor!=null){
            t = freemonitor.nextFreeMonitor;
            freemonitor.dispose();
            freemonitor = t;
        
        }
		
	}

	//
	// native conversions j - i
	//

	static public Interpretor getS3ThreadFromApplicationThread(int applicationThread)
	{
		Interpretor[] a;
		Monitor monitor = monitorScheduler;
		
		monitor.enter();
		
		try
		{
			a = allThreads;
			// Scans from allThreadsPtr down to 0; with allThreadsPtr at -1 the body never runs and
			// null is returned.
			for(int i = allThreadsPtr + 1; --i >= 0;)
				if(a[i].getApplicationThread() == applicationThread)
					return a[i];
			return null;
		}
		finally
		{
			monitor.exit();
		}
	}
	
	static public int getApplicationThreadFromS3Thread(Interpretor s3Thread)
	{
		return s3Thread.getApplicationThread();
	}

	//
	// native conversions i - j
	//

	static public Interpretor createS3ThreadFromApplicationThread(int applicationThread)
	{
		Monitor monitor = monitorScheduler;
		Interpretor s3Thread;
		
		monitor.enter();
		
		try
		{
			// Creation and registration happen within one hold of monitorScheduler, so no other
			// thread sees the interpreter before it is listed; addS3ThreadToAllThreadsList enters
			// the same monitor again while it is held.
			s3Thread = S3.INSTANCE.newInterpretor(applicationThread);
			addS3ThreadToAllThreadsList(s3Thread);
			return s3Thread;
		}
		finally
		{
			monitor.exit();
		}
	}

	static public void addS3ThreadToAllThreadsList(Interpretor s3Thread)
	{
		Monitor monitor = monitorScheduler;
		int ptr;

		monitor.enter();
		
		try
		{
			// Dead threads are purged first to free slots, leaving the thread being added in
			// place.
			removePotentialTerminatedThread(s3Thread);
			// Example: with 256 slots and allThreadsPtr at 255, ptr becomes 256, equal to the
			// length, so the increment is undone and the current interpreter is asked to throw an
			// OutOfMemoryError instead of storing.
			ptr = ++allThreadsPtr;
			if(ptr == allThreads.length)
			{
				--allThreadsPtr;
				currentThread().throwOutOfMemoryError();
				return;
			}
			allThreads[ptr] = s3Thread;
			// The thread records its own slot index.
			s3Thread.ptr = ptr;
		}
		finally
		{
			monitor.exit();
		}
	}
	
	/**
	 * Removes every listed thread other than currentThread that is no longer alive, disposing each
	 * one.
	 */
	static public void removePotentialTerminatedThread(S3Thread currentThread)
	{
		Monitor monitor = monitorScheduler;
		Interpretor[] a;
		Interpretor thread;
		
		monitor.enter();
			
		try
		{
			// Walking downward means shifting the tail left over slot i only moves entries already
			// visited; entries below i keep their place.
			for(int ptr = allThreadsPtr + 1, i = ptr; --i >= 0;)
			{
				a = allThreads;
				
				thread = a[i];
				
				if(currentThread != thread)
					if(!thread.isAlive())
					{
						// Shifts the whole rest of the array, unused slots included, one place
						// left over the dead thread.
						System.arraycopy(allThreads, i + 1, allThreads, i, allThreads.length - (i + 1));
						
						allThreadsPtr--;
						
						thread.dispose();
					}
			}
		}
		finally
		{
			monitor.exit();
		}
	}
	
	static public void signalEndOfInitializationPhase()
	{
		Monitor monitor = monitorScheduler;
		Interpretor[] a;
		
		monitor.enter();
		
		try
		{
			// 16384: end of initialization phase event
			for(int ptr = allThreadsPtr + 1, i = ptr; --i >= 0;)
				(a = allThreads)[i].sendEvent(16384);
		}
		finally
		{
			monitor.exit();
		}
	}

	static public Interpretor currentThread()
	{
		return (Interpretor) solritro.os.Thread.currentThread();
	}
	
	static public boolean allInterpretorsDone()
	{
		return allInterpretorsDoneExcept(null);
	}

	/**
	 * Returns true when no listed thread other than the excluded one is both alive and non-daemon.
	 */
	static public boolean allInterpretorsDoneExcept(Interpretor currentInterpretor)
	{
		Monitor monitor = monitorScheduler;
		Interpretor j;
		
		monitor.enter();
		
		try
		{
			Interpretor[] a = allThreads;

			for(int ptr = allThreadsPtr + 1, i = ptr; --i >= 0;)
				if((j = a[i]) != currentInterpretor && j.isAlive())
				{
					// Alive daemon threads do not count; one alive non-daemon thread ends the scan
					// with false.
					if(!j.isDaemon())
						return false;
				}
			return true;
		}
		finally
		{
			monitor.exit();
		}
	}
	
	static public int totalOfAliveThreads()
	{
		int count = 0;
		Interpretor[] a = allThreads;

		for(int ptr = allThreadsPtr + 1, i = ptr; --i >= 0;)
			if((a[i] != null) && DebugInterface.isAliveAndDebuggable(a[i]))
            {
                count++;
            }
		return count;
	}
	
	static private void addS3MonitorsToAllMonitorsList(S3Monitor s3Monitor)
	{	
		int ptr;
		
		// Preemption stays suspended from the slot search until the slot is filled, so no other
		// thread can claim the same slot; getNextFreeRankInAllMonitorsTable suspends and resumes
		// again inside.
		OS.suspendOSPreemption();

		// When all MaxMonitors slots (512) are taken, an internal error is reported on the current
		// interpreter and the monitor is left unregistered.
		if ((ptr = getNextFreeRankInAllMonitorsTable()) == -1 )
		{
			Interpretor currentThread = S3Scheduler.currentThread();
			S3ApplicationMode.messages.internalError(1, currentThread);
			OS.resumeOSPreemption();
			return;
		}

		AllMonitors[ptr] = s3Monitor;
		s3Monitor.ptr = ptr;
		OS.resumeOSPreemption();
	}

	static private int getNextFreeRankInAllMonitorsTable()
	{
		S3Monitor[] allMonitors;
		int ptr = -1, i;
		OS.suspendOSPreemption();
		
		// Linear scan for the lowest null slot; -1 stays when none is found.
		for (i = -1, allMonitors = AllMonitors; ++i < allMonitors.length;)
			if(AllMonitors[i]==null){
			     ptr = i;
				break;}
		
		OS.resumeOSPreemption();
		return ptr;
	}
	
	static protected void removeS3MonitorsFromAllMonitorsList(S3Monitor s3Monitor)
	{
		// A monitor still referenced stays registered; only at zero references is its slot cleared
		// and the monitor pushed on the free queue.
		if(s3Monitor.referenceCount > 0)
			return;
		AllMonitors[s3Monitor.ptr] = null;
		s3Monitor.nextFreeMonitor = FreeMonitorsQueue;
		FreeMonitorsQueue = s3Monitor;
	}
	
	/**
	 * Maps an application monitor handle to its S3Monitor, creating and registering one on first
	 * use; lookup and creation run in a single span of suspended preemption, so two threads cannot
	 * create two monitors for one handle.
	 */
	static public S3Monitor getS3MonitorFromApplicationMonitor(int appMonitor)
	{
		S3Monitor[] allMonitors;
		S3Monitor s3Monitor;

		OS.suspendOSPreemption();
		
		allMonitors = AllMonitors;
		for(int i = -1; ++i < allMonitors.length;)
			if(((s3Monitor = allMonitors[i]) != null) && (s3Monitor.appMonitor == appMonitor))
			{
				OS.resumeOSPreemption();
				return s3Monitor;
			}
		
		s3Monitor = createS3MonitorFromApplicationMonitor(appMonitor);
		
		OS.resumeOSPreemption();
		
		return s3Monitor;
	}
	
	static private S3Monitor createS3MonitorFromApplicationMonitor(int appMonitor)
	{
		// Pops the free queue head and rebinds it to the new handle; only with an empty queue does
		// the policy build a fresh monitor.
		S3Monitor s3Monitor = FreeMonitorsQueue;
		
		if(s3Monitor != null)
		{
			FreeMonitorsQueue = s3Monitor.nextFreeMonitor;
			s3Monitor.recycle(appMonitor);
		}
		else
			s3Monitor = Scheduler.newS3Monitor(appMonitor);
		
		addS3MonitorsToAllMonitorsList(s3Monitor);
		return s3Monitor;
	}
	
	/**
	 * The thread lookup takes monitorScheduler before preemption is suspended for the count over
	 * all registered monitors.
	 */
	static public int getOwnedMonitorsNumber(int javaThread)
	{
		S3Monitor[] allMonitors;
		S3Monitor s3Monitor;
		Interpretor thread;
		int nbMonitors;
		
		thread = getS3ThreadFromApplicationThread(javaThread);
		OS.suspendOSPreemption();
		
		nbMonitors = 0;
		allMonitors = AllMonitors;
		for(int i = allMonitors.length; --i >= 0;)
			if((s3Monitor = allMonitors[i]) != null)
				if(s3Monitor.getOwner() == thread)
				++nbMonitors;
		
		OS.resumeOSPreemption();
		return nbMonitors;
	}

	/**
	 * Writes the handles of monitors owned by the mapped thread into the application int array,
	 * skipping handles of 0 and stopping once arrayLength entries are written; returns how many
	 * were written.
	 */
	static public int fillOwnedMonitorsArray(int javaThread, int array)
	{
		S3Monitor[] allMonitors;
		S3Monitor s3Monitor;
		Interpretor thread;
		int nbMonitors;
		int arrayLength = NativeInterface.getArrayLength(array);
		
		thread = getS3ThreadFromApplicationThread(javaThread);
		OS.suspendOSPreemption();
		
		nbMonitors = 0;
		allMonitors = AllMonitors;
		for(int i = allMonitors.length; --i >= 0;)
			if(((s3Monitor = allMonitors[i]) != null) && (s3Monitor.getOwner() == thread) && (s3Monitor.appMonitor != 0) && (nbMonitors < arrayLength))
				NativeInterface.putIntValueIntoArrayAtIndex(array, nbMonitors++, -10, (s3Monitor.appMonitor));

		OS.resumeOSPreemption();
		return nbMonitors;
	}

	//
	// static class initializer
	//

	static public void i2j_clinitCall() {
		monitorLoading = new Monitor();
		monitorReifiedJavaType = new Monitor();
		monitorClinit = new Monitor();
		monitorAllocation = new Monitor();
		monitorHandles = new Monitor();
		monitorGC = new Monitor();
		monitorScheduler = new Monitor();
		monitorSymbols = new Monitor();
		
		// allThreadsPtr at -1 marks an empty thread list; AllMonitors starts with every slot null.
		allThreads = new Interpretor[MaxThreads];
		allThreadsPtr = -1;
		AllMonitors = new S3Monitor[MaxMonitors];
	}
}
