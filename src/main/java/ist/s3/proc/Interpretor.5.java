package ist.s3.proc;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;
import solritro.os.OS;
import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ArraySP;
import ist.s3.load.ArrayS3;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Monitor;
import ist.s3.threads.S3Scheduler;

public class Interpretor extends S3InterpretedThread {

	public boolean allocateImmortals;
	public int nbMonitorsTaken;
	public int exceptionObject;
	public long ip;
	public long sp;

	public void invokevirtual() {

		int offsetsAndArgsize = Memories.intMemory[(int) (ip + 8) >> 2];
		int vtblOffset = offsetsAndArgsize >>> 21;
		int counterPartVTableOffset = (offsetsAndArgsize >>> 10) & 0x7ff;
		int argumentsSize = offsetsAndArgsize & 0x3ff;
		int receiver = Memories.intMemory[(int) sp + (1 - argumentsSize) * 4 >> 2];
		if (receiver == 0) {
			throwNew(getLoader(),
					SolritroStringSupport.internString("java/lang/NullPointerException"),
					0);
			throwJavaException();
			return;
		}
		int receiverObj = receiver;

		int clazzIndex = Memories.intMemory[receiverObj + 4 >> 2];
		Type clazz = NativeInterface.getTypeFromId(clazzIndex);
		long method = Memories.getLong(clazz.vtable + vtblOffset * 8);

		if (checkDeallocated__List_s3_allocator_ObjectSP_2(receiverObj)) {
			throwJavaException();
			return;
		}

		invokeMethod(method);
	}

	public static boolean isCastableTo(int receiver, int classId) {
		int receiverClassId = Memories.intMemory[receiver + 4 >> 2];

		Type receiverType = NativeInterface.getTypeFromIdOrNull(receiverClassId);

		if (receiverType == null) {
			return false;
		}

		Type t = NativeInterface.getLoaderFromId(classId).getTypeFromId(classId);

		return receiverType.checkcast(t);
	}

	public void l2i() {
		sp -= 4;
		Memories.intMemory[(int) sp >> 2] = (int) Memories.getLong((int) sp);
	}

	// Get long from array
	public void laload() {
		int index = (int) Memories.intMemory[(int) sp >> 2];

		int refInStack = (int) sp - 4;
		int array = Memories.intMemory[refInStack >> 2];

		if (checkarray(array, index)) {
			Memories.setLong((int) sp - 4, Memories.getLong(array + 76 + 8 * index));
			ip += 4;
		} else {
			// Bad reference
			throwJavaException();
		}
	}

	// Put long into array
	public void lastore() {
		long value = Memories.getLong((int) sp - 4);

		int index = Memories.intMemory[(int) sp - 8 >> 2];

		int refInStack = (int) sp - 12;
		int array = Memories.intMemory[refInStack >> 2];

		if (checkarray(array, index)) {
			// Immutable arrays are silently left unchanged
			if (!ArraySP.isImmutable__List_s3_allocator_ObjectSP_2(array)) {
				Memories.setLong(array + 76 + index * 8, value);
			}

			sp -= 16;
			ip += 4;

			return;
		} else {
			// Bad reference
			throwJavaException();
			return;
		}
	}

	public void lcmp() {
		sp -= 12;
		long value1 = Memories.getLong((int) sp);
		long value2 = Memories.getLong((int) sp + 8);

		if (value1 > value2) {
			Memories.intMemory[(int) sp >> 2] = 1;
		} else if (value1 < value2) {
			Memories.intMemory[(int) sp >> 2] = -1;
		} else {
			Memories.intMemory[(int) sp >> 2] = 0;
		}
	}

	public void ulcmp() {
		sp -= 12;
		long value1 = Memories.getLong((int) sp);
		long value2 = Memories.getLong((int) sp + 8);

		Memories.intMemory[(int) sp >> 2] = processor().ulcmp(value1, value2);
	}

	public void uicmp() {
		sp -= 4;
		long value1 = (Memories.intMemory[(int) sp >> 2]) & 0xffffffffL;
		long value2 = (Memories.intMemory[(int) sp + 4 >> 2]) & 0xffffffffL;

		if (value1 > value2) {
			Memories.intMemory[(int) sp >> 2] = 1;
		} else if (value1 < value2) {
			Memories.intMemory[(int) sp >> 2] = -1;
		} else {
			Memories.intMemory[(int) sp >> 2] = 0;
		}
	}

	public void lookupswitch() {
		int tag;
		int npairs;
		long left, right;

		tag = Memories.intMemory[(int) sp >> 2];
		sp -= 4;

		npairs = Memories.intMemory[(int) ip + 8 >> 2];

		// Binary search over the sorted match keys
		left = ip + 12;
		right = ip + (3 + npairs - 1) * 4;
		while (left < right) {
			long testPair = left + (right - left) / 2;
			testPair &= ~3;
			long test = Memories.intMemory[(int) testPair >> 2];
			if (test == tag) {
				ip = S3Memories.securePtr(Memories.intMemory[npairs * 4
						+ (int) testPair >> 2]);
				return;
			} else if (test < tag) {
				left = testPair + 4;
			} else {
				right = testPair - 4;
			}
		}

		int test = Memories.intMemory[(int) left >> 2];
		if (test == tag) {
			ip = S3Memories.securePtr(Memories.intMemory[npairs * 4 + (int) left >> 2]);
		} else {
			ip = S3Memories.securePtr(Memories.intMemory[(int) ip + 4 >> 2]);
		}
	}

	public void monitorenter() {
		int receiver = Memories.intMemory[(int) sp >> 2];

		if (receiver == 0) {
			throwNew(getLoader(),
					SolritroStringSupport.internString("java/lang/NullPointerException"),
					0);
			throwJavaException();
			return;
		}

		if (checkDeallocated(receiver)) {
			throwJavaException();
			return;
		}

		if (monitorenter(receiver)) {
			sp -= 4;
			ip = ip + 8;
		}
	}

	@Override
	public boolean monitorenter(int receiver) {
		// Deallocation looks for 1st word referencecount=0,
		// prevent deallocation while waiting to enter monitor
		OS.suspendOSPreemption();
		S3Monitor monitor = S3Scheduler.getS3MonitorFromApplicationMonitor(receiver);
		monitor.referenceCount++;
		OS.resumeOSPreemption();

		if (EventLogger.NeedThreadsInfo)
			EventLogger.triesToEnterMonitor(this, monitor);

		monitor.enter(this);

		nbMonitorsTaken++;

		if (EventLogger.NeedThreadsInfo)
			EventLogger.entersMonitor(this, monitor);

		OS.suspendOSPreemption();
		monitor.referenceCount--;
		OS.resumeOSPreemption();
		return true;
	}

	public void monitorexit() {
		int receiver = Memories.intMemory[(int) sp >> 2];

		if (receiver == 0) {
			throwNew(getLoader(),
					SolritroStringSupport.internString("java/lang/NullPointerException"),
					0);
			throwJavaException();
			return;
		}

		if (checkDeallocated(receiver)) {
			throwJavaException();
			return;
		}

		boolean doExit = true;

		if (doExit) {
			monitorexit(receiver, true);
		}

		sp -= 4;
		ip = ip + 4;
	}

	public boolean monitorexit(int receiver, boolean mayThrowException) {
		S3Monitor monitor = S3Scheduler.getS3MonitorFromApplicationMonitor(receiver);
		// 2: the current thread does not own the monitor
		if (monitor.exit(this) == 2) {
			if (mayThrowException) {
				throwNew(getLoader(),
						SolritroStringSupport.internString("java/lang/IllegalMonitorStateException"),
						0);
				throwJavaException();
			}
			return false;
		} else {
			nbMonitorsTaken--;
			if (EventLogger.NeedThreadsInfo)
				EventLogger.exitsMonitor(this, monitor);
		}
		return true;
	}

	@Override
	public void monitorexit(int receiver) {
		monitorexit(receiver, false);
	}

	@Override
	public void i2j_notify(int receiver, boolean all) {
		S3Monitor monitor = S3Scheduler.getS3MonitorFromApplicationMonitor(receiver);

		int result = 0;

		if (EventLogger.LogMonitorsUse) {
			EventLogger.notifies(monitor, all, this);
		}
		if (all) {
			result = monitor.i2j_notifyAll(this);
		} else {
			result = monitor.i2j_notify(this);
		}

		if (result == 2) {
			throwNew(getLoader(),
					SolritroStringSupport.internString("java/lang/IllegalMonitorStateException"),
					0);
			return;
		}
	}

	public void multianewarray() {
		int dimensions = Memories.intMemory[(int) ip + 8 >> 2];
		int classId = Memories.intMemory[(int) ip + 4 >> 2];

		int fullSize = 0;

		sp += (1 - dimensions) * 4;

		int nb = 1;
		long tmpSp = sp;

		int currentArrayId = classId;

		int i = dimensions;
		while (--i >= 0) {
			int arraySize = Memories.intMemory[(int) tmpSp >> 2];

			if (arraySize < 0) {
				throwNew(getLoader(),
						SolritroStringSupport.internString("java/lang/NegativeArraySizeException"),
						0);
				throwJavaException();
				return;
			}

			Type type = NativeInterface.getLoaderFromId(classId).getTypeFromId(
					currentArrayId);

			int eltId = 0;
			if (type.isArray()) {
				eltId = ((ArrayS3) type).elementsTypeId;
			}

			fullSize += nb * (NativeInterface.compactedLength(eltId, arraySize) + 76);
			nb *= arraySize;
			currentArrayId = eltId;
			tmpSp += 4;
		}

		int length = Memories.intMemory[(int) sp >> 2];

		Type type = NativeInterface.getLoaderFromId(classId).getTypeFromId(classId);
		int elementsId = ((ArrayS3) type).elementsTypeId;

		int array = allocateArray(classId, elementsId, length,
				allocateImmortals ? 2 : 1);

		if (array == 0) {
			throwJavaException();
			return;
		}

		Memories.intMemory[array + 72 >> 2] = length;

		int arrayHandle = NativeInterface.pin__List_s3_allocator_ObjectSP_2(array);

		if (dimensions > 1) {
			multianewarrayFill(arrayHandle, length, elementsId,
					Memories.intMemory[(int) sp + 4 >> 2], 2, dimensions);
		}

		if (exceptionCheck()) {
			NativeInterface.releasePin(arrayHandle);
			throwJavaException();
			return;
		}

		Memories.intMemory[(int) sp >> 2] = NativeInterface.pinnedObject(arrayHandle);
		NativeInterface.releasePin(arrayHandle);
		ip += 16;
	}

	public int allocateArray(int arrayId, int eltId, int length, int area) {
		return allocateArray(arrayId, eltId, length, area, true);
	}

	public int allocateArray(int arrayId, int eltId, int length, int area,
			boolean simulatedSize) {
		Allocator allocator = S3.INSTANCE.allocator;
		int arrayAddr = allocator.allocateArray(arrayId, eltId, length, area,
				simulatedSize);
		int array = arrayAddr;
		if (array == 0)
			return 0;
		if (area == 2)
			allocator.markImmortal(array);
		return array;
	}

	public int allocateObject(int size, int clazz, int allocationArea) {
		Allocator allocator = S3.INSTANCE.allocator;
		int object = allocator.allocateObject(size, clazz, allocationArea);
		if (object == 0)
			return 0;
		if (allocationArea == 2)
			allocator.markImmortal(object);
		return object;
	}

	public int allocateObject(int size, int clazz) {
		return (allocateObject(size, clazz, 1));
	}

	private void multianewarrayFill(int arrayHandle, int length, int elementOfArrayId,
			int elementLength, int dimension, int dimensions) {
		if (dimension <= dimensions) {
			Type type = NativeInterface.getLoaderFromId(elementOfArrayId).getTypeFromId(
					elementOfArrayId);

			int id = 0;
			if (type.isArray()) {
				id = ((ArrayS3) type).elementsTypeId;
			}

			int i = -1;
			while (++i < length) {

				int elt;
				if (id != -7 && id != -11) {
					elt = NativeInterface.newArray(getLoader(), id, elementLength, 0,
							allocateImmortals ? 2 : 1);
				} else {
					elt = NativeInterface.newArray(getLoader(), id, elementLength, 0L,
							allocateImmortals ? 2 : 1);

				}

				if (exceptionCheck()) {
					return;
				}

				NativeInterface.putIntValueIntoArrayAtIndex(
						NativeInterface.pinnedObject(arrayHandle), i, -10, elt);

				if (dimension < dimensions) {
					int newLength = Memories.intMemory[(int) sp + dimension * 4 >> 2];

					int eltHandle = NativeInterface.pin(elt);

					multianewarrayFill(eltHandle, elementLength, id, newLength,
							dimension + 1, dimensions);
					NativeInterface.releasePin(eltHandle);

					if (exceptionCheck()) {
						return;
					}
				}
			}
		}
	}

	public int nbStackFrame(long fromBp) {
		int nb = 0;
		long currentBp = fromBp;
		while (currentBp != 0) {
			nb++;
			currentBp = Memories.getLong((int) currentBp + 4);
			if (currentBp < 0)
				currentBp = -currentBp;
		}
		return nb;
	}

	public void new_() {
		int classId = Memories.intMemory[(int) ip + 4 >> 2];

		Type clazz = (Type) NativeInterface.getLoaderFromId(classId).getTypeFromId(classId);
		if (clazz.needsInitialization()) {
			classInitialize(clazz);
			if (exceptionObject != 0) {
				throwJavaException();
				return;
			}
		}

		sp += 4;
		int obj = allocateObject(((ist.s3.load.Class) clazz).size, classId,
				allocateImmortals ? 2 : 1);
		Memories.intMemory[(int) sp >> 2] = obj;
		if (exceptionObject != 0) {
			throwJavaException();
			return;
		}
		ip += 12;
	}

	public int pop() {
		sp -= 4;
		return (int) Memories.intMemory[(int) sp + 4 >> 2];
	}

	public long popLong() {
		sp -= 8;
		return (long) Memories.getLong((int) sp + 4);
	}

	public int popObject() {
		return pop();
	}

	private void printIPsMethodNames(int ips) {

		S3Messages.errFree(toStringStackTrace(ips));
	}

	public solriTro.lang.String toStringStackTrace(int ips) {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		solriTro.lang.StringBuilder stringBuilder = new solriTro.lang.StringBuilder();

		if (ips == 0) {
			return (solriTro.lang.String) SolritroRuntimeSupport.i2j_return(new solriTro.lang.String(
					SolritroStringSupport.internString("No Stack description\n")),
					allocaPtr);
		}

		int MAX_MethodName_Description = S3Memories.getPropertyInt(
				SolritroStringSupport.internString("S3."),
				SolritroStringSupport.internString("StackTraceLineNbChars"), 256);
		int buffer = solritro.os.Thread.currentThread()
				.allocateArrayNoInit(MAX_MethodName_Description, 2);

		Loader loader = getLoader();
		SymbolsTable symbols = loader.symbols;

		int lengthIPs = Memories.intMemory[ips - 4 >> 2];
		if (lengthIPs > 100) {
			lengthIPs = 100; /* Heuristic, avoid showing too many lines */
		}

		int ip = -1;
		while (++ip < lengthIPs) {
			long currentIp = Memories.getLong(ips + ip * 8);

			MethodInfo m = S3.INSTANCE.getMethodInfoWithIp(currentIp);
			if (m == null) {
				stringBuilder
						.append(SolritroStringSupport.internString("\tat <Unknown method> (current ip="));
				stringBuilder.append(currentIp);
				stringBuilder.append(SolritroStringSupport.internString(")\n"));
				continue;
			}

			stringBuilder.append(SolritroStringSupport.internString("\tat "));

			int length = symbols.charsLength(m.type.name);
			if (length > MAX_MethodName_Description)
				length = MAX_MethodName_Description;

			symbols.chars__I_3C(m.type.name, buffer);

			int start = MAX_MethodName_Description - length - 1;
			int i = start;
			while (++i < MAX_MethodName_Description) {
				char c = (char) Memories.getChar(buffer + i * 2);
				if (c == '/') {
					c = '.';
				}
				stringBuilder.append(c);
			}
			if (start == 0) {
				stringBuilder.append(SolritroStringSupport.internString("..."));
			}

			stringBuilder.append(SolritroStringSupport.internString("."));

			length = symbols.charsLength(m.name);
			if (length > MAX_MethodName_Description)
				length = MAX_MethodName_Description;

			symbols.chars__I_3C(m.name, buffer);

			start = MAX_MethodName_Description - length - 1;
			i = start;
			while (++i < MAX_MethodName_Description) {
				stringBuilder.append((char) Memories.getChar(buffer + i * 2));
			}
			if (start == 0) {
				stringBuilder.append(SolritroStringSupport.internString("..."));
			}

			stringBuilder.append(SolritroStringSupport.internString("("));

			int srcType = m.type.getSourceFile();
			if (srcType != -1) {
				length = symbols.charsLength(srcType);
				if (length > MAX_MethodName_Description)
					length = MAX_MethodName_Description;

				symbols.chars__I_3C(srcType, buffer);

				start = MAX_MethodName_Description - length - 1;
				i = start;
				while (++i < MAX_MethodName_Description) {
					stringBuilder.append((char) Memories.getChar(buffer + i * 2));
				}
				if (start == 0) {
					stringBuilder.append(SolritroStringSupport.internString("..."));
				}

			} else {
				stringBuilder.append(SolritroStringSupport.internString("<unknown source file>"));
			}

			long lineNumber = getLineNumerAtIP(currentIp);

			stringBuilder.append(SolritroStringSupport.internString(":"));
			if (lineNumber == -1) {
				stringBuilder.append(SolritroStringSupport.internString("<unknown line number>"));
			} else {
				stringBuilder.append(lineNumber);
			}

			stringBuilder.append(SolritroStringSupport.internString(")"));

			stringBuilder.append('\n');
		}

		return (solriTro.lang.String) SolritroRuntimeSupport.i2j_return(stringBuilder.toStringAndFree(),
				allocaPtr);
	}

	public long getLineNumerAtIP(long ip) {
		MethodInfo m = S3.INSTANCE.getMethodInfoWithIp(ip);
		if (m == null) {
			return -1;
		}

		// Table of (start ip, line number) pairs
		int noLines = m.getLineNumberTableLength() * 2;
		int table = SolritroRuntimeSupport.allocateArrayNoInit(noLines, 8);

		m.initializeLineNumberTable(table);

		long lineNumber = -1;
		int j = Memories.intMemory[table - 4 >> 2];
		while (--j > 0) {
			j--;
			if (ip >= Memories.getLong(table + j * 8)) {
				lineNumber = Memories.getLong(table + (j + 1) * 8);
				break;
			}
		}

		if (lineNumber == -1 && noLines > 0 && ip >= Memories.getLong(table + 0))
			lineNumber = Memories.getLong(table + 8);

		SolritroRuntimeSupport.free(table);

		return lineNumber;
	}
}
