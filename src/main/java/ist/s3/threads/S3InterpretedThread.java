/*
 * Holds the interpreter state of a thread whose run method enters Interpretor.Run: a coverage
 * stack of called methods, debugger flag bits, step breakpoints, and a link to an application
 * thread record in Memories. Construction registers the thread with S3Scheduler and assigns a
 * uuid; removeFromScheduler undoes this under the scheduler monitor, and dispose frees the
 * coverage stack and steps. A step saves the instruction word at an ip and overwrites it with the
 * stepping opcode. Clearing writes the saved word back unless a VM breakpoint still sits at that
 * ip. breakpointSetStepsSizeAndDepth must run before steps are added, because adding reads
 * steps.locations.
 */
package ist.s3.threads;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;
import solritro.os.ThreadRunMethod;

import ist.s3.S3;
import ist.s3.allocator.ThreadSP;
import ist.s3.codeCover.MethodCoverInfo;
import ist.s3.debug.breakpoint.Breakpoint;
import ist.s3.debug.breakpoint.BreakpointLocations;
import ist.s3.debug.breakpoint.BreakpointSteps;
import ist.s3.load.MethodInfo;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.policy.ScheduledThread;

public abstract class S3InterpretedThread extends S3Thread {
	
	/**
	 * The head of the stack pointer.
	 */
	public int ptr;

	/**
	 * Index of the top entry in executedMethodStack; -1 means the stack is empty.
	 */
	private int executedMethodStackPtr;

	private MethodCoverInfo[] executedMethodStack;

	public boolean mayBeStopped;

	public int verboseCallSpace;

	/**
	 * Shared counter that gives each new thread the next uuid, starting at 0.
	 */
	private static int CounterId;

	public int uuid;
	
	/** debug steps info.
	 *  Created lazily by breakpointSetStepsSizeAndDepth.
	 */
	public BreakpointSteps steps;
	
	public long waitingTime;

	public int suspendCount;
	
	public long waitingTimeBeforeSuspend;
	public boolean wasActiveBeforeSuspend;
	
	public boolean deadOnZeroBP;

	/**
	 * Bit positions in debugBits, passed to setDebugBit and getDebugBit.
	 */
	public static final byte IsReturning = 4;
	public static final byte IsMonitoring = 3;
	public static final byte IsAccessingField = 2;
	public static final byte IsStepping = 1;
	public static final byte IsBreaking = 0;
	
	protected S3InterpretedThread(int appThread, int priority, int maxStack) {
		super(new ThreadRunMethod() {
			public void call() {
				Interpretor.Run();
			}
		}, priority, maxStack);
		verboseCallSpace = 0;
		debugBits = NoDebugContext;
		mayBeStopped = false;
		scheduledThread = S3Scheduler.Scheduler.addThread(this, priority);
		uuid = CounterId++;
		applicationThread = appThread;
		// The initial capacity is 15; pushOntoMethodStack grows the array when needed.
		executedMethodStack = new MethodCoverInfo[15];
		executedMethodStackPtr = -1;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (executedMethodStack != null) {
			SolritroRuntimeSupport.free(executedMethodStack);
		}
		if (steps != null) {
			steps.dispose();
		}
	}

	
	public int getApplicationThread() {
		return applicationThread;
	}

	public boolean isAlive() {
		// 6 is the dead thread state
		return getState() != 6;
	}

	/**
	 * Records one more call on m, then pushes it. When the new index reaches capacity, the array
	 * is replaced by one of length index*2 and the old array is freed. For example, the sixteenth
	 * push takes the index to 15 on a length-15 array, so 15 entries are copied into a new array
	 * of length 30.
	 */
	public void pushOntoMethodStack(MethodCoverInfo m) {
		m.increaseCallNumber();
		executedMethodStackPtr++;
		if (executedMethodStackPtr >= executedMethodStack.length) {
			MethodCoverInfo[] oldExecutedMethodStack = executedMethodStack;
			System.arraycopy(executedMethodStack, 0, 
					executedMethodStack = new MethodCoverInfo[executedMethodStackPtr * 2], 
					0, executedMethodStackPtr);
			SolritroRuntimeSupport.free(oldExecutedMethodStack);		
		}
		executedMethodStack[executedMethodStackPtr] = m;
	}

	/**
	 * Returns null on an empty stack instead of failing. The popped slot is left as it was.
	 */
	public MethodCoverInfo popMethod() {
		if (executedMethodStackPtr == -1) {
			return null;
		}
		return executedMethodStack[executedMethodStackPtr--];
	}

	public MethodCoverInfo lastMethodOnTheStack() {
		if (executedMethodStackPtr == -1) {
			return null;
		}
		return executedMethodStack[executedMethodStackPtr];
	}

	public int priority() {
		// applicationThread plus a byte offset, shifted right by 2, gives an index into the int
		// array.
		return Memories.intMemory[(applicationThread + 76) >> 2];
	}
	
	public String toString() {
		return SolritroStringSupport.toStringAndFree(i2j_toString());
	}
	
	public solriTro.lang.String i2j_toString() {
		return new solriTro.lang.StringBuilder().append(SolritroStringSupport.internString("S3Thread "))
				.append(applicationThread).toStringAndFree();
	}
	
	/* **********************************
	 * Debug stuff
	 */
	public static long NoDebugContext; // set by i2j_clinitCall to a value such that all the bits are
										// different anyone others.
	/**
	 * Used by the debugger
	 * NoDebugContext if not debugged.
	 * Bits Number:
	 *   0: Breaking
	 *   1: Stepping
	 *   2: Access field
	 *   3: Monitor
	 *   4: Return
	 *   32..63: program counter when returning from a breakpoint
	 */
	public long debugBits;
	
	public ScheduledThread scheduledThread;

	/**
	 * For example, bitNumber 3 uses the mask 0b1000: OR sets the bit, and AND with the complement
	 * clears it.
	 */
	public void setDebugBit(byte bitNumber, boolean value) {
		if (value) {
			debugBits |= 1L << bitNumber;
		} else {
			debugBits &= ~(1L << bitNumber);
		}
	}

	public boolean getDebugBit(byte bitNumber) {
		return ((debugBits >>> bitNumber) & 1L) == 1;
	}

	public Breakpoint breakpointStepsAt(long ip) {
		if (steps != null && steps.isSetOnIp(ip)) {
			return steps;
		}
		return null;
	}

	public void breakpointClearSteps(long doNotRemoveIp) {
		if (steps == null) {
			return;
		}
		S3 vm = S3.INSTANCE;
		int ips = steps.locations.ips;
		int operands = steps.locations.operands;
		// Walks the locations from ipsPtr down to 0.
		int i = steps.locations.ipsPtr +1;
		long ipi;
		while (--i >= 0) {
			ipi = Memories.getLong(ips + i * 8);
			// -1 marks an empty slot, and doNotRemoveIp keeps its step in place.
			if (ipi != -1 && ipi != doNotRemoveIp) {
				Breakpoint bp = vm.breakpointAt(ipi, (Interpretor) this);
				// The original word is written back only when no VM breakpoint owns the ip;
				// otherwise the breakpoint's patch stays in code memory.
				if (bp == null) {
					Memories.intMemory[(int)ipi >> 2] = 
						Memories.intMemory[(operands + i * 4) >> 2];
				} 
				// Repeats until removeIp reports that the location is gone.
				while (!steps.locations.removeIp(ipi)) {
					// retry until the location is removed
				};
			}
		}
	}

	/**
	 * Clear only one step.
	 * @param atIp The ip where to clear the step.
	 */
	public void breakpointClearOneStep(long atIp) {
		if (steps == null) {
			return;
		}
		boolean breakpointExists = S3.INSTANCE.breakpointAt(atIp, (Interpretor) this) != null;
		// The saved operand is read before removeIp, and it is written back only if that removal
		// succeeded and no VM breakpoint remains at the ip.
		int operandAtIp = steps.operandAtIp(atIp);
		if (steps.locations.removeIp(atIp) && !breakpointExists) {
			Memories.intMemory[(int)atIp >> 2] = operandAtIp;
		}
	}


	public void breakpointSetStepsSizeAndDepth(int maxSize, int atDepth) {
		if (steps == null) {
			steps  = new BreakpointSteps((Interpretor) this);
		}
		steps.init(maxSize, atDepth);
	}

	public void breakpointAddStep(long ip) {
		breakpointAddUnresolvedStep(ip, 0);
	}

	public void breakpointAddUnresolvedStep(long ip, int resolutionMethod) {
		S3 vm = S3.INSTANCE;
		MethodInfo m = null;
		// Feature loaders are searched in order, then the kernel loader, then the debugger loader.
		// An ip that no method owns is ignored.
		for (int i = 0; i < vm.features.length; i++) {
			m = vm.features[i].loader.methodInfoWithIp(ip);
			if (m != null) {
				break;
			}
		}
		if (m == null) {
			m = vm.kernelLoader.methodInfoWithIp(ip);
		}
		if (m == null) {
			m = vm.debuggerLoader.methodInfoWithIp(ip);
		}
		if (m == null) {
			return;
		}
		// The ip must fall on an operand of the method, or no step is set.
		if (m.indexOfOperandAtIp(ip) < 0) {
				return;
		}
		Breakpoint bp = breakpointStepsAt(ip);
		BreakpointLocations locations = steps.locations;
		// When a step already exists here, only its resolution method is updated, so the saved
		// word is not overwritten with the stepping opcode.
		if (bp != null) {
			locations.setResolutionMethodAtIp(ip, resolutionMethod);
			// Already set.
			return;
		}
		int index = locations.addUnresolvedIp(ip, resolutionMethod);
		if (index > -1) {
			// write the stop on the method
			bp = vm.breakpointAt(ip, (Interpretor) this);
			int operand;
			// With a VM breakpoint at the ip, memory already holds the breakpoint's patch, so the
			// original word comes from the breakpoint instead.
			if (bp == null) {
				operand = Memories.intMemory[(int)ip >> 2];
			} else {
				operand = bp.operandAtIp(ip);
			}
			locations.setOperandAtIndex(index, operand);
			// 202 is the stepping opcode
			Memories.intMemory[(int)ip >> 2] = 202;
		} else {
			NativeInterface.internalLimitsReached(SolritroStringSupport.internString("Not memory enough to step"));
		}
		
		// When the owning type still needs initialization, the new step is marked pending for that
		// type.
		if (m.type.needsInitialization()) {
			bp = breakpointStepsAt(ip);
			bp.setPendingOnAtIp(m.type, ip);				
		}
	}

	public boolean isReturningFromBreakpoint() {
		// waitingTime values -3 to -6 are sentinels that tell why the thread is resuming.
		return waitingTime == -3L;
	}
	public boolean isReturningFromReturn() {
		return waitingTime == -6L;	
	}
	public boolean isReturningFromPendingException() {
		return waitingTime == -4L;
	}
	public boolean isReturningFromFieldAccess() {
		return waitingTime == -5L;
	}
	
	public long returningIp() {
		// Gives -1 unless the thread is returning from a breakpoint; otherwise gives the ip stored
		// in the upper 32 bits.
		if (!isReturningFromBreakpoint()) {
			return -1;
		}
		return debugBits >>> 32;
	}
	
	public void returningIp(long ip) {
		// Only the low 32 flag bits are kept, so an ip of 0x1000 becomes 0x1000<<32 OR the current
		// flags.
		long lowBits = debugBits & 0xffffffffL;
		debugBits = (ip << 32) |  lowBits;
	}
	
	public void removeFromScheduler() {
		Monitor monitor = S3Scheduler.monitorScheduler;
		// Clearing the slot, zeroing applicationThread and removing the thread happen under the
		// scheduler monitor, so other holders of that monitor never see them half done.
		monitor.enter();
		try {
			// detach the scheduled thread slot of the application thread
			Memories.intMemory[(applicationThread + 72) >> 2] = -1;
			applicationThread = 0;
			S3Scheduler.Scheduler.removeThread(this);
		} finally {
			monitor.exit();
		}
	}
	
	/* End Debug stuff
	 * **********************************
	 */
	
	/**
	 * The application thread associated
	 */
	public int applicationThread = 0;

	public boolean monitorenter__List_s3_allocator_ObjectSP_2(int o) {
		return monitorenter(o);
	}
	
	public void monitorexit__List_s3_allocator_ObjectSP_2(int o) {
		monitorexit(o);
	}
	
	public void notifyObject(int o, boolean notifyAll) {
		i2j_notify(o, notifyAll);
	}
	
	public boolean isDaemon() {
		int applicationThread = this.applicationThread;
		// 0 means no application thread is attached, for example after removeFromScheduler.
		if (applicationThread != 0) {
			return ThreadSP.isDaemonThread(applicationThread);
		} else {
			return false;
		}
	}

	public abstract boolean monitorenter(int o);
	public abstract void monitorexit(int o);
	public abstract void i2j_notify(int o, boolean notifyAll);

	/**
	 * This method is invoked by <clinit> method.
	 */
	public static void i2j_clinitCall() {
		// Long.MIN_VALUE sets only bit 63, so bits 0 to 4 all read false.
		S3InterpretedThread.NoDebugContext = Long.MIN_VALUE;
	}

}
