package ist.s3.proc;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;
import ist.s3.S3;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ArraySP;
import ist.s3.debug.DebugInterface;
import ist.s3.debug.breakpoint.Breakpoint;
import ist.s3.load.FieldInfo;
import ist.s3.load.LocalRangeInfo;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Scheduler;

public class Interpretor extends S3InterpretedThread {
	public boolean checkDeadObjects;
	public boolean mayNotFireEvents;
	public int exceptionObject;
	public long ip;
	public long sp;

	private int fastCastInvoke(long methodAddress, int opcodesStack, int opcodesDependence, int stackPtr) {
		MethodInfo method = getLoader().methodInfoWithIp(Memories.intMemory[(int) methodAddress + 20 >> 2],
				methodAddress);
		int nbArguments = Memories.intMemory[(int) methodAddress + 12 >> 2];
		stackPtr = fastCastPop__I_3I_3II(stackPtr, opcodesStack, opcodesDependence, nbArguments);
		if (method.returness != 0) {
			Memories.intMemory[opcodesDependence + (stackPtr << 2) >> 2] = 0;
			Memories.intMemory[opcodesStack + (stackPtr++ << 2) >> 2] = -1;
			// two-slot return values take a second stack entry
			if (method.returness == 2) {
				Memories.intMemory[opcodesDependence + (stackPtr << 2) >> 2] = 0;
				Memories.intMemory[opcodesStack + (stackPtr++ << 2) >> 2] = -1;
			}
		}
		return stackPtr;
	}

	private int fastCastPop__I_3I_3II(int stackPtr, int opcodesStack, int opcodesDependence, int nbPop) {
		while (--nbPop >= 0) {
			if (Memories.intMemory[opcodesStack + ((--stackPtr) << 2) >> 2] != -1) {
				nbPop += Memories.intMemory[opcodesDependence + (stackPtr << 2) >> 2];
			}
		}
		return stackPtr;
	}

	private int fastCastPop__I_3I_3III(int stackPtr, int opcodesStack, int opcodesDependence, int nbPop, int cast) {
		while (--nbPop >= 0) {
			if (Memories.intMemory[opcodesStack + ((--stackPtr) << 2) >> 2] != -1) {
				Memories.intMemory[Memories.intMemory[opcodesStack + (stackPtr << 2) >> 2] + 4 >> 2] = cast;
				nbPop += Memories.intMemory[opcodesDependence + (stackPtr << 2) >> 2];
			}
		}
		return stackPtr;
	}

	private void fastCastSwitch(long ip, long topIp, int opcodesStack, int opcodesDependence, int stackPtr,
			int opcodesVisitedLocal, int opcodesVisitedGlobal, long insn) {
		while (ip <= topIp) {
			int newOpcodesStack = SolritroRuntimeSupport.allocateArrayNoInit(
					Memories.intMemory[opcodesStack - 4 >> 2], 4);
			int newOpcodesDependence = SolritroRuntimeSupport.allocateArrayNoInit(
					Memories.intMemory[opcodesDependence - 4 >> 2], 4);
			int newOpcodesVisitedLocal = SolritroRuntimeSupport.allocateArrayNoInit(
					Memories.intMemory[opcodesVisitedLocal - 4 >> 2], 1);
			Array.copy32Bits(opcodesStack, 0, newOpcodesStack, 0, stackPtr);
			Array.copy32Bits(opcodesDependence, 0, newOpcodesDependence, 0, stackPtr);
			Array.copy8Bits(opcodesVisitedLocal, 0, newOpcodesVisitedLocal, 0,
					Memories.intMemory[opcodesVisitedLocal - 4 >> 2]);
			fastCastBytecodes(Memories.intMemory[(int) ip >> 2], newOpcodesStack, newOpcodesDependence, stackPtr,
					opcodesVisitedLocal, opcodesVisitedGlobal, insn);
			SolritroRuntimeSupport.free(newOpcodesStack);
			SolritroRuntimeSupport.free(newOpcodesDependence);
			SolritroRuntimeSupport.free(newOpcodesVisitedLocal);
			ip += 4;
		}
	}

	public static int u1(int bytesAddress, int offset) {
		return Memories.byteMemory[bytesAddress + offset] & 255;
	}

	public static int u2(int bytesAddress, int offset) {
		return ((Memories.byteMemory[bytesAddress + offset] & 255) << 8)
				+ (Memories.byteMemory[bytesAddress + offset + 1] & 255);
	}

	public void undefinedOPcode(int opcode) {
		S3Messages.print(SolritroStringSupport.internString("Wrong opcode: "));
		S3Messages.print(opcode);
		NativeInterface.internalLimitsReached(SolritroStringSupport.internString(""));
	}

	private long switchEndianness(long value, int type) {
		int temp, temp1;
		byte b0, b1, b2, b3;
		byte b4, b5, b6, b7;

		switch (type) {
		case -9:
		case -5:
			temp = (int) value;
			b0 = SolritroRuntimeSupport.low(SolritroRuntimeSupport.low(temp));
			b1 = SolritroRuntimeSupport.high(SolritroRuntimeSupport.low(temp));
			temp = ((b0 & 0xFF) << 8) + (b1 & 0xFF);
			value = temp;
			break;
		case -10:
		case -6:
			temp = (int) value;
			b0 = SolritroRuntimeSupport.low(SolritroRuntimeSupport.low(temp));
			b1 = SolritroRuntimeSupport.high(SolritroRuntimeSupport.low(temp));
			b2 = SolritroRuntimeSupport.low(SolritroRuntimeSupport.high(temp));
			b3 = SolritroRuntimeSupport.high(SolritroRuntimeSupport.high(temp));
			temp = ((b0) << 24) + ((b1 & 0xFF) << 16) + ((b2 & 0xFF) << 8) + (b3 & 0xFF);
			value = temp;
			break;
		case -11:
		case -7:
			temp = (int) value;
			temp1 = (int) (value >> 32);
			b0 = SolritroRuntimeSupport.low(SolritroRuntimeSupport.low(temp));
			b1 = SolritroRuntimeSupport.high(SolritroRuntimeSupport.low(temp));
			b2 = SolritroRuntimeSupport.low(SolritroRuntimeSupport.high(temp));
			b3 = SolritroRuntimeSupport.high(SolritroRuntimeSupport.high(temp));
			b4 = SolritroRuntimeSupport.low(SolritroRuntimeSupport.low(temp1));
			b5 = SolritroRuntimeSupport.high(SolritroRuntimeSupport.low(temp1));
			b6 = SolritroRuntimeSupport.low(SolritroRuntimeSupport.high(temp1));
			b7 = SolritroRuntimeSupport.high(SolritroRuntimeSupport.high(temp1));
			value = (((long) b0) << 56) + (((long) (b1 & 0xFF)) << 48) + (((long) (b2 & 0xFF)) << 40)
					+ (((long) (b3 & 0xFF)) << 32) + (((long) (b4 & 0xFF)) << 24) + (((long) (b5 & 0xFF)) << 16)
					+ (((long) (b6 & 0xFF)) << 8) + (((long) (b7 & 0xFF)));
			break;
		}

		return value;
	}

	public boolean valueInRange(int localIndex, int currentIndex, long value) {

		MethodInfo currentMethodInfo = currentMethodInfo(0);
		LocalRangeInfo rangeInfo = currentMethodInfo.findRightRangeInfo(localIndex, currentIndex
				- currentMethodInfo.codeStart);

		return rangeInfo.valueInTheRange(value);
	}

	public boolean isStruct(int objAddr) {
		Type jt = NativeInterface.getTypeFromId(Memories.intMemory[objAddr + 4 >> 2]);
		return jt.isStructSubclass();
	}

	public void put_ranged_field() {
		int obj = Memories.intMemory[(int) sp - 4 >> 2];

		// Handling null pointer:
		if (obj == 0) {
			throwNew(getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
			throwJavaException();
			return;
		}
		if (checkDeallocated(obj)) {
			throwJavaException();
			return;
		}
		if (S3.debugIface != null && fireJdwpEvent(256)) {
			return;
		}

		int offset = Memories.intMemory[(int) ip + 4 >> 2];
		int min = Memories.intMemory[(int) ip + 8 >> 2];
		int max = Memories.intMemory[(int) ip + 12 >> 2];
		int value = Memories.intMemory[(int) sp >> 2];
		if (value < min || value > max) {
			throwNew(getLoader(), SolritroStringSupport.internString("solriTro/lang/ValueOutOfRangeException"), 0);
			throwJavaException();
			return;
		}
		if (!ArraySP.isImmutable(obj)) {
			Memories.intMemory[obj + offset >> 2] = value;
		}
		sp -= 8;
		ip += 24;
	}

	public void put_ranged_field2() {
		int obj = Memories.intMemory[(int) sp - 8 >> 2];

		// Handling null pointer:
		if (obj == 0) {
			throwNew(getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
			throwJavaException();
			return;
		}
		if (checkDeallocated(obj)) {
			throwJavaException();
			return;
		}

		if (S3.debugIface != null && fireJdwpEvent(257)) {
			return;
		}

		int offset = Memories.intMemory[(int) ip + 4 >> 2];
		long min = Memories.getLong((int) ip + 8);
		long max = Memories.getLong((int) ip + 16);
		long value = Memories.getLong((int) sp - 4);
		if (value < min || value > max) {
			throwNew(getLoader(), SolritroStringSupport.internString("solriTro/lang/ValueOutOfRangeException"), 0);
			throwJavaException();
			return;
		}
		if (!ArraySP.isImmutable(obj)) {
			Memories.setLong(obj + offset, value);
		}
		sp -= 12;
		ip += 24;
	}

	public void return_alloca(long bp) {
		if (!checkDeadObjects) {
			return;
		}
		int obj = Memories.intMemory[(int) bp + 32 >> 2];
		if (obj == 0) {
			return;
		}
		int previous = exceptionoccurred();
		exceptionClear();
		checkDeadObjects = false; // No sense to check for the allocation of the dead object.
		int ex = NativeInterface.newObject__List_s3_load_Class_2List_s3_load_MethodInfo_2_3I_3Z(
				getLoader().getDeadObjectClazz(), getLoader().getDeadObjectInit(), 0, 0);
		checkDeadObjects = true;
		if (ex == 0) {
			return;
		}

		throw_(previous);

		int next;
		while (obj != 0) {
			Memories.intMemory[obj + 12 >> 2] = ex;
			next = Memories.intMemory[obj + 16 >> 2];
			Memories.intMemory[obj + 16 >> 2] = 0; // unlink from the list
			S3.INSTANCE.allocator.handles.freeObject(obj);
			obj = next;
		}
	}

	public void waitForGCEnd() {
		if (!Allocator.gcIsRunning) return;
		Monitor gcMonitor = S3Scheduler.monitorGC;
		gcMonitor.enter();
		try {
			while (Allocator.gcIsRunning) {
				isWaitingForGC = true;
				S3Scheduler.monitorGC.i2j_wait();
			}
			isWaitingForGC = false;
		} finally {
			gcMonitor.exit();
		}
	}

	public void synchronizationPoint() {
		S3Scheduler.Scheduler.checkSchedule(this);
		waitForGCEnd();
	}

	public boolean fireJdwpEvent(int opcode) {
		if (mayNotFireEvents) {
			return false;
		}

		switch (opcode) {
		case 177:
			if (isReturningFromReturn()) {
				waitingTime = -2L;
				setDebugBit((byte) 4, false);
				return false;
			}
			if (!S3.debugIface.eventFilter.produceMethodExitEvent(this, ip)) return false;
			setDebugBit((byte) 4, true);
			return true;

		case 178:
		case 180:
		case 181:
		case 256:
		case 257:
		case 258:
		case 260:
		case 261:
		case 262:
		case 263:
			if (isReturningFromFieldAccess()) {
				waitingTime = -2L;
				setDebugBit((byte) 2, false);
				return false;
			}
			if (!S3.debugIface.eventFilter.isRequestedEventKind(6)) break;
			int classID = Memories.intMemory[(int) ip + 4 >> 2];
			int fieldAddr = Memories.intMemory[(int) ip + 8 >> 2];
			FieldInfo finfo = null;
			int fieldIndex = -1;
			Type fieldType = NativeInterface.getLoaderFromId(classID).getTypeFromId(classID);
			FieldInfo[] fields = fieldType.fields;
			for (int i = fieldType.fields.length; --i >= 0;) {
				finfo = fields[i];
				if (finfo.addr == fieldAddr) {
					fieldIndex = i;
					break;
				}
			}
			if (fieldIndex == -1) {
				return false;
			}
			boolean result = S3.debugIface.eventFilter.produceFieldAccessEvent(0, this, ip,
					finfo.type.id, fieldIndex);
			setDebugBit((byte) 2, result);
			return result;

		case 179:
		case 259:
			if (isReturningFromFieldAccess()) {
				waitingTime = -2L;
				setDebugBit((byte) 2, false);
				return false;
			}
			if (!S3.debugIface.eventFilter.isRequestedEventKind(7)) break;
			classID = Memories.intMemory[(int) ip + 4 >> 2];
			fieldAddr = Memories.intMemory[(int) ip + 8 >> 2];
			finfo = null;
			fieldIndex = -1;
			fieldType = NativeInterface.getLoaderFromId(classID).getTypeFromId(classID);
			fields = fieldType.fields;
			for (int i = fieldType.fields.length; --i >= 0;) {
				finfo = fields[i];
				if (finfo.addr == fieldAddr) {
					fieldIndex = i;
					break;
				}
			}
			if (fieldIndex == -1) {
				return false;
			}
			long valueToBe;
			if (opcode == 179) {
				valueToBe = Memories.intMemory[(int) sp >> 2];
			} else {
				valueToBe = Memories.getLong((int) sp - 4);
			}
			result = S3.debugIface.eventFilter.produceFieldModificationEvent(0, this, ip, finfo.type.id,
					fieldIndex, valueToBe);
			setDebugBit((byte) 2, result);
			return result;

		case 191: {
			int newPotentialContext = SolritroRuntimeSupport.allocateArrayNoInit(5, 8);
			int exceptionObject = this.exceptionObject;
			boolean isExceptionNull = exceptionObject == 0;
			if (isExceptionNull) {
				exceptionObject = Memories.intMemory[(int) sp >> 2];
				if (exceptionObject == 0) {
					SolritroRuntimeSupport.free(newPotentialContext);
					break;
				}
				this.exceptionObject = exceptionObject;
			}
			CatchLocation step = exceptionComputeHandlerForGT(newPotentialContext);
			long catchBp = Memories.getLong(newPotentialContext + 0);
			SolritroRuntimeSupport.free(newPotentialContext);
			if (isExceptionNull)
				this.exceptionObject = 0;
			if (getDebugBit((byte) 1) && step.ip != 0L && catchBp <= this.steps.bp) {
				long adjustedCatchIp = step.ip;
				// skip the store opcode at the start of the handler
				switch (Memories.intMemory[(int) step.ip >> 2]) {
				case 58:
				case 75:
				case 76:
				case 77:
				case 78:
					adjustedCatchIp += (long) (OpcodesConstantes.internalOperandSize(
							Memories.intMemory[(int) step.ip >> 2]) * 4);
					break;
				default:
				}
				Breakpoint steps = breakpointStepsAt(adjustedCatchIp);
				if (steps == null) {
					breakpointAddStep(adjustedCatchIp);
				}
			}
			if (isReturningFromPendingException()) {
				waitingTime = -2L;
				return false;
			}
			Type clazz = NativeInterface.getLoaderFromId(Memories.intMemory[exceptionObject + 4 >> 2]).getTypeFromId(
					Memories.intMemory[exceptionObject + 4 >> 2]);
			if (clazz.name() != NativeInterface
					.getLoaderFromId(Memories.intMemory[exceptionObject + 4 >> 2]).langThreadDeathName()) {
				return S3.debugIface.eventFilter.produceExceptionEvent(this, exceptionObject, ip, step);
			}
			step.dispose();
			break;
		}

		default:
		}
		return false;
	}

	public void breakpointProceed(long ip) {
		waitingTime = -3L;
		returningIp(ip);
		setDebugBit((byte) 0, false);
	}

	public void breakpointReturn() {
		waitingTime = -2L;
		returningIp(-1L);
		setDebugBit((byte) 0, false);
	}

	public void breakpointResolve(Breakpoint breakpoint) {
		breakpoint.resolve(this, this);
		breakpointSwitch(Memories.intMemory[(int) ip >> 2]);
		if (isReturningFromBreakpoint()) {
			breakpointReturn();
		}
		return;
	}

	private void breakpoint() {
		S3 vm = S3.INSTANCE;
		long ip = this.ip;
		Breakpoint breakpoint = breakpointStepsAt(ip);
		Breakpoint normalBreakpoint = vm.breakpointAt(ip, this);
		if (breakpoint == null) {
			breakpoint = normalBreakpoint;
		}
		if (breakpoint == null) {
			return;
		}

		boolean returning = isReturningFromBreakpoint();

		if (!breakpoint.mayStop(this) && !returning) {
			breakpointSwitch(breakpoint.operandAtIp(ip));
			return;
		}
		if (breakpoint.isUnresolvedAtIp(ip)) {
			breakpointResolve(breakpoint);
			return;
		}
		if (returning && ip != returningIp()) {
			breakpointReturn();
			return;
		}
		if (S3OptionsManager.verbose(6)) {
			S3Messages.print(SolritroStringSupport.internString("Breakpoint hit["));
			S3Messages.print(ip);
			S3Messages.print(SolritroStringSupport.internString("]: "));
			S3Messages.printlnFree(breakpoint.i2j_toString());
		}
		if (DebugInterface.isDebuggable(this) && !returning) { //jdwp
			if (breakpoint.execute(this)) {
				if (S3.debugIface != null) {
					if (breakpoint.isStep()) {
						breakpointClearSteps(ip);
						S3.debugIface.eventFilter.produceSingleStepEvent(this, ip);
						if (normalBreakpoint != null && !normalBreakpoint.isStep()) {
							S3.debugIface.eventFilter.produceBreakpointEvent(this, ip);
						}
						fireJdwpEvent(breakpoint.operandAtIp(ip));
					} else {
						boolean bpEventFired = S3.debugIface.eventFilter.produceBreakpointEvent(this, ip);
						if (!bpEventFired) {
							breakpointProceed(ip);
						} else {
							fireJdwpEvent(breakpoint.operandAtIp(ip));
						}
					}
				}
			}
			if (S3.debugIface == null) {
				breakpointProceed(ip);
			}
			return;
		}
		if (returning) {
			breakpointReturn();
			if (S3OptionsManager.verbose(6)) {
				S3Messages.print(SolritroStringSupport.internString("==>returning from ip "));
				S3Messages.print(ip);
				S3Messages.println();
			}
		}

		// suppress events while the original opcode runs, except for athrow
		if (breakpoint.operandAtIp(ip) != 191) {
			this.mayNotFireEvents = true;
		}
		breakpointSwitch(breakpoint.operandAtIp(ip));
		this.mayNotFireEvents = false;
		if (breakpoint.isStep()) {
			breakpointClearOneStep(ip);
		}
		return;
	}

}
