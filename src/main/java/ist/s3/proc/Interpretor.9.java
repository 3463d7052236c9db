package ist.s3.proc;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.FatalError;
import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.allocator.ArraySP;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.Classfile;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.monitoring.ThreadMonitoring;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.tool.StackInspector;

public class Interpretor extends S3InterpretedThread {
	
	StackInspector stackInspector;

	public boolean overflow;

	public int max_locals;
	
	public int exceptionObject;
	
	public long lastGcIp;

	
	public long ip;
	
	public long bp;
	
	public long sp;
	
	
	
	private static MethodInfo ErrorMethod;

	public static int methodsPtr;
	
	protected void postRun() {
		if (bp == 0 && deadOnZeroBP) {
			if (exceptionCheck()) {
				int exception = exceptionoccurred();
				Type clazz = NativeInterface.getObjectClass(exception);
				if (clazz.name != getLoader().langThreadDeathName()) {
					exceptionDescribe(exceptionoccurred());
				}
			}
			if (S3.debugIface!=null)
				S3.debugIface.eventFilter.produceThreadDeathEvent(this);
			if (EventLogger.NeedThreadsInfo)
				EventLogger.beforeEnds(this);
			ThreadMonitoring.ends(this);
			if (EventLogger.NeedThreadsInfo)
				EventLogger.afterEnds(this);
		}
	}
	
	private final boolean callJavaPrintStackTrace(int exceptionAddr) {
		Type throwableClass = NativeInterface.findClass(getLoader(), JavaSymbols.JavaLangThrowable);
		if (throwableClass == null || exceptionCheck()) {
			return false;
		}
		MethodInfo m = NativeInterface.getMethodLocally(throwableClass, InternalSymbols.printStackTrace, InternalSymbols._V);
		if (m != null && !exceptionCheck()) {
			int ptrHandle = NativeInterface.pin(exceptionAddr);
			push(exceptionAddr);
			NativeInterface.releasePin(ptrHandle);
			NativeInterface.callMethod(m.addr);
			return ! exceptionCheck();
		} else {
			return false;
		}
	}

	public static int s1(int bytes, int index) {
		return Memories.byteMemory[bytes + (index * 1)];
	}


	public static int s2(int bytes, int index) {
		return (Memories.byteMemory[bytes + (index * 1)] << 8) + (Memories.byteMemory[bytes + ((index + 1) * 1)] & 0xFF);
	}
	public static int s4(int bytes, int index) {
		return ((Memories.byteMemory[bytes + (index * 1)] << 24)) | ((Memories.byteMemory[bytes + ((index + 1) * 1)] & 0xFF) << 16) | ((Memories.byteMemory[bytes + ((index + 2) * 1)] & 0xFF) << 8) | (Memories.byteMemory[bytes + ((index + 3) * 1)] & 0xFF);
	}

	public void saload() {
		int index = Memories.intMemory[ (int)sp >> 2];
		int arrayRefInStack = (int) sp - 4;
		int array = Memories.intMemory[ arrayRefInStack >> 2];
		if (checkarray(array, index)) {
			sp -= 4;
			// array elements start 76 bytes after the array header
			Memories.intMemory[(int)sp >> 2] = Memories.getShort(array + 76 + index * 2);
			ip += 4;
		}
		else {
			throwJavaException();
		}
	}

	public void sastore() {
		int v = Memories.intMemory[ (int)sp >> 2];
		int index = Memories.intMemory[ (int)(sp - 4) >> 2];
		int refInStack = (int) sp - 8;	
		int array = Memories.intMemory[ refInStack >> 2];
		if (checkarray(array, index)) {
			if (!ArraySP.isImmutable__List_s3_allocator_ObjectSP_2(array))
				Memories.setShort(array + 76 + index * 2, (short)v);
			sp -= 12;
			ip += 4;
		}
		else {
			throwJavaException();
		}
	}

	public void setMaxLocals(int ml) {
		max_locals = ml;
	}
	
	public SymbolsTable symbols() {
		return  S3.INSTANCE.symbols;
	}
	
	
	public void tableswitch() {
		int index = Memories.intMemory[ (int)sp >> 2];
		sp -= 4;
		int low = (Memories.intMemory[ (int)ip + 8 >> 2]);
		int high = (Memories.intMemory[ (int)ip + 12 >> 2]);
		if (index >= low && index <= high) {
			ip = S3Memories.securePtr(Memories.intMemory[ (int)ip + ((index - low + 4) * 4) >> 2]);
			return;
		}
		// out of range: jump to the default target
		ip = S3Memories.securePtr(Memories.intMemory[ (int)ip + 4 >> 2]);
	}
	
	public void throwNewAndThrow(Loader loader, solriTro.lang.String exceptionName, int javaStringMsg) {
		throwNew(loader, exceptionName, javaStringMsg);
		throwJavaException();
	}
	
	public void throwJavaException() {
		int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr(); 
		if (S3.debugIface != null && fireJdwpEvent(191 )){
			solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
			return;
		}
		int newContext = solritro.os.Thread.currentThread().allocateArrayNoInit(4,8);
		long stepIp = exceptionComputeHandler(newContext);
		if (stepIp != 0 && Memories.getLong(newContext + (0)) >= 0) {
			exceptionProceed(Memories.getLong(newContext + (0)), (int) Memories.getLong(newContext + (8)), Memories.getLong(newContext + (16)), (int)Memories.getLong(newContext + (24)));
		}
		else {
			bp = Memories.getLong(newContext + (0));
		}
		overflow = false;
		solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
	}
	
	
	// Walks the frames looking for a handler of the pending exception; the found
	// context (bp, exception, handler ip, max locals) is written to newContext.
	public long exceptionComputeHandler(int newContext) {
		final int classId = Memories.intMemory[exceptionObject + 4 >> 2];
		final Loader loader = NativeInterface.getLoaderFromId(classId);
		final Type clazz = loader.getTypeFromId(classId);
		long walkingBp = bp;
		long currentIP = ip;
		int currentMax_locals = max_locals;
		boolean allowSwitchContext = true;
		long catchIp = 0;
		long exBp = 0;
		long exIp = 0;
		int exMax_locals = 0;
		
		int conventionCallSP = 0;
		
		Loop1:
			while (walkingBp != 0) {
				if (walkingBp < 0) {
					if (allowSwitchContext) {
						exBp = walkingBp;
						allowSwitchContext = false;
					}
					walkingBp = - walkingBp;
				}
				final long addr = Memories.getLong((int) walkingBp + 24); 
				int handlerPtr = Memories.intMemory[((int)addr) + 16 >> 2];
				if (handlerPtr != 0) {
					int length = Memories.intMemory[handlerPtr + 0 >> 2];
					handlerPtr += 4;
					for (int i = 0 ; i < length ; i++) {
						final int handlerSP = handlerPtr;
						int hId = Memories.intMemory[handlerSP + 24 >> 2];
						final long start_pc = Memories.getLong(handlerSP + 0);
						final long end_pc = Memories.getLong(handlerSP + 8);
						if (start_pc <= currentIP && currentIP < end_pc) {
							final Loader hl = NativeInterface.getLoaderFromId(hId);
							final Type h = hl.getTypeFromId(hId);
							if (clazz.checkcast(h) && clazz.name() != (getLoader().langThreadDeathName())) {
								catchIp = Memories.getLong(handlerSP + 16);
								if (allowSwitchContext) {
									exBp = walkingBp;
									exIp = catchIp;
									exMax_locals = currentMax_locals;
									allowSwitchContext = false;
								}	
								break Loop1;
							}
						}
						handlerPtr += 28;
					}
				}
				if (S3.INSTANCE.microJvm.areMethodsSizeInitialized)
					MemorySimulation.returnFromMethod(this, addr);
				conventionCallSP = (int)walkingBp;
				currentIP = Memories.getLong(conventionCallSP + 12);
				currentMax_locals = Memories.intMemory[ (int)conventionCallSP + 20 >> 2] & 0xffff;
				walkingBp = Memories.getLong(conventionCallSP + 4);
			}
		Memories.setLong(newContext + (0), exBp);
		Memories.setLong(newContext + (8), S3Memories.securePtr(exceptionObject));
		Memories.setLong(newContext + (16), exIp);
		Memories.setLong(newContext + (24), S3Memories.securePtr(exMax_locals));
		return catchIp;
	}
	private CatchLocation exceptionComputeHandlerForGT(int newContext) {
		Type clazz = NativeInterface.getTypeFromId(Memories.intMemory[(int)exceptionObject + 4 >> 2]);
		long walkingBp = bp;
		long currentIP = ip;
		int currentMax_locals = max_locals;
		boolean allowSwitchContext = true;
		CatchLocation catchHandler = null;
		long exBp = 0;
		long exIp = 0;
		int exMax_locals = 0;
		
		int conventionCallSP = 0;
		
		Loop1:
			while (walkingBp != 0) {
				if (walkingBp < 0) {
					if (allowSwitchContext) {
						exBp = walkingBp;
						allowSwitchContext = false;
					}
					walkingBp = - walkingBp;
				}
				final long addr = Memories.getLong((int) walkingBp + 24); 
				int handlerPtr = Memories.intMemory[((int)addr) + 16 >> 2];
				if (handlerPtr != 0) {
					int length = Memories.intMemory[handlerPtr + 0 >> 2];
					handlerPtr += 4;
					for (int i = 0 ; i < length ; i++) {
						final int handlerSP = handlerPtr;
						final int hId = Memories.intMemory[(int)handlerSP + 24 >> 2];
						final long start_pc = Memories.getLong((int)handlerSP + 0);
						final long end_pc = Memories.getLong((int)handlerSP + 8);
						if (start_pc <= currentIP && currentIP < end_pc) {
							final Type h = NativeInterface.getTypeFromId(hId);
							if (clazz.checkcast(h) && clazz.name() != (getLoader().langThreadDeathName())) {
								catchHandler = new CatchLocation(Memories.getLong((int)handlerSP + 16), addr);
								if (allowSwitchContext) {
									exBp = walkingBp;
									exIp = catchHandler.ip;
									exMax_locals = currentMax_locals;
									allowSwitchContext = false;
								}	
								break Loop1;
							}
						}
						handlerPtr += 28;
					}
				}
				conventionCallSP = (int)walkingBp;
				currentIP = Memories.getLong(conventionCallSP + 12);
				currentMax_locals = Memories.intMemory[ (int)conventionCallSP + 20 >> 2] & 0xffff;
				walkingBp = Memories.getLong(conventionCallSP + 4);
			}
		Memories.setLong(newContext + (0), exBp);
		Memories.setLong(newContext + (8), S3Memories.securePtr(exceptionObject));
		Memories.setLong(newContext + (16), exIp);
		Memories.setLong(newContext + (24), S3Memories.securePtr(exMax_locals));
		return catchHandler;
	}

	
	// Unwinds the frames down to exBp, releasing monitors of synchronized methods,
	// then resumes at the handler with the exception on the stack.
	private void exceptionProceed(long exBp, int exObject, long catchIp, int exMax_locals) {
		long walkingBp = bp;
		int currentMax_locals = max_locals;
		exceptionObject = 0;
		while (walkingBp > exBp) {
			if (walkingBp < 0) {
				bp = 0;
				return;
			}
			final long addr = Memories.getLong((int) walkingBp + 24); 
			final int accessFlag = Memories.intMemory[ (int)addr + 0 >> 2];
			if ((accessFlag & Classfile.AccSynchronized) != 0) {
				int rec;
				if ((accessFlag & 8) != 0) {
					int classId = Memories.intMemory[ (int)(addr + 20) >> 2];
					final Type jt = getLoader().getTypeFromId(classId);
					rec = jt.reifiedJavaType();
					if (exceptionObject != 0) {
						return;
					}
				}
				else {
					rec =  Memories.intMemory[(int)walkingBp - currentMax_locals * 4 >> 2];
						
				}
				monitorexit(rec, false);
			}
			return_alloca(walkingBp);
			int conventionCallSP = (int) walkingBp;
			currentMax_locals = Memories.intMemory[ (int)conventionCallSP + 20 >> 2] & 0xffff;
			walkingBp = Memories.getLong(conventionCallSP + 4); 
			if (codeCoverageEnabled()) {
				popMethod();
			}
		}
		ip = catchIp;
		bp = exBp;
		sp = exBp + 11*4;
		Memories.intMemory[ (int)sp >> 2] = exObject;
		max_locals = exMax_locals;
	}
	
	@Override
    public String toString() {
		return SolritroStringSupport.toStringAndFree(i2j_toString());
	}
	
	@Override
	public solriTro.lang.String i2j_toString() {
		solriTro.lang.StringBuilder stream = new solriTro.lang.StringBuilder();
		stream.append(toStringMinimal());
		stream.append(SolritroStringSupport.internString(" max_local="));
		stream.append(max_locals);
		stream.append(SolritroStringSupport.internString("\n\n"));
		stream.append(stackToString());
		stream.append(SolritroStringSupport.internString("\n----["));
		stream.append(stack);
		stream.append(SolritroStringSupport.internString("..."));
		stream.append(stack+S3Memories.ThreadStackSize);
		stream.append(SolritroStringSupport.internString("]----\n\n"));
		int nb_ips = nbStackFrame(bp);
		int ips = SolritroRuntimeSupport.allocateArray(nb_ips, 8);
		grabIPs___3J(ips);
		for (int i = 0 ; i < nb_ips ; i++) {
			stream.append(new solriTro.lang.StringBuilder().append(SolritroStringSupport.internString("\n\n-------------[currently at ")).append(Memories.getLong(ips + i * 8)).append(SolritroStringSupport.internString("]-------------------\n")).toStringAndFree() );
			MethodInfo m = S3.INSTANCE.getMethodInfoWithIp(Memories.getLong(ips + i*8));
			if (m != null) {
				stream.append(m.i2j_toString());
			}
		}
		SolritroRuntimeSupport.free(ips);
		ips = 0;
		return stream.toStringAndFree();
	}
	
	public solriTro.lang.String stackToString() {
		if (stackInspector == null)
			 stackInspector = new StackInspector();
		stackInspector.initialize(stack, sp, bp < 0 ? -bp : bp);
		stackInspector.computeFrames();
		return stackInspector.i2j_toString();
	}
	
	public solriTro.lang.String  toStringMinimal() {
		solriTro.lang.StringBuilder stream = new solriTro.lang.StringBuilder(); 
		
		stream.append(SolritroStringSupport.internString("java thread="));
		stream.append(applicationThread);
		printThreadState(stream);
		stream.append(SolritroStringSupport.internString("\nip at last GC="));
		stream.append( lastGcIp);
		stream.append(SolritroStringSupport.internString("("));
		MethodInfo m = S3.INSTANCE.getMethodInfoWithIp(lastGcIp);
		if (m != null) {
			MethodInfo.toString(m, stream);
		}
		stream.append(SolritroStringSupport.internString("\nip="));
		stream.append(ip);
		stream.append(SolritroStringSupport.internString("("));
		m = S3.INSTANCE.getMethodInfoWithIp(ip);
		if (m != null) {
			MethodInfo.toString(m, stream);
			stream.append(SolritroStringSupport.internString(")["));
			stream.append(m.addr);
			stream.append(SolritroStringSupport.internString(".."));
			stream.append(m.addrEnd());
			stream.append(SolritroStringSupport.internString("]"));
			stream.append(SolritroStringSupport.internString("\n---internal relative ip="));
			final long internalRelativeIp = ip - (m.addr + 40L);
			stream.append(internalRelativeIp);
			if (m.internalIPs != 0 && (ip - (m.addr + 40L)) >= 0) {
				stream.append(SolritroStringSupport.internString("    ---external relative ip="));
				stream.append(m.externalRelativeIpForAbsoluteIp(ip));
			}
		}
		else {
			stream.append(SolritroStringSupport.internString("unknown method ip="));
			stream.append(ip);
			stream.append(SolritroStringSupport.internString(")"));
		}
		
		stream.append(SolritroStringSupport.internString("\n"));
		stream.append(S3.INSTANCE.allocator.i2j_toString());
	
		stream.append(SolritroStringSupport.internString("\nsp="));
		stream.append(sp);
		stream.append(SolritroStringSupport.internString(" bp="));
		stream.append(bp);
		return stream.toStringAndFree();
	}
	
	private void printThreadState(solriTro.lang.StringBuilder sb){
		sb.append(SolritroStringSupport.internString("\nstate="));
		switch (getState()) {
		case 1:
			sb.append(SolritroStringSupport.internString("ready"));
			break;
		case 2:
			sb.append(SolritroStringSupport.internString("running"));
			break;
		case 3:
			sb.append(SolritroStringSupport.internString("waiting"));
			break;
		case 4:
			sb.append(SolritroStringSupport.internString("monitor queued"));
			break;
		case 5:
			sb.append(SolritroStringSupport.internString("suspended"));
			break;
		case 6:
			sb.append(SolritroStringSupport.internString("terminated"));
			break;
		default:
			sb.append(SolritroStringSupport.internString("unkown"));
			break;
		}
 	}

	public static MethodInfo GetErrorMethod(Loader loader) {
		if (ErrorMethod == null) {
			final Type myErrorHandler = loader.lookForTypeNamed(JavaSymbols.JavaLangNoSuchMethodError, 0, true);
			if (((Interpretor)currentThread()).exceptionCheck() || myErrorHandler == null) {
				S3Messages.errCannotLocate(JavaSymbols.JavaLangNoSuchMethodError);
				throw FatalError.FatalError;
			}
			if (myErrorHandler != null) {
				ErrorMethod = myErrorHandler.lookForMethod(JavaSymbols.throwNotLinkedMethodError, JavaSymbols.EmptyDescriptor);
				if (ErrorMethod == null) {
					S3Messages.errCannotLocate(JavaSymbols.throwNotLinkedMethodError);
					throw FatalError.FatalError;
				}
			}
		}
		return ErrorMethod;
	}
	
	public void addFastCastToBytecodesFrom(MethodInfo m) {
		if (m.isAbstract() || m.isNative() || m.isJavaUpper()) return;
		long methodsPtr = m.addr + 40L;
		int opcodesStack = SolritroRuntimeSupport.allocateArray(20, 4);
		int opcodesDependence = SolritroRuntimeSupport.allocateArray(20, 4);
		final int opcodesVisitedLocal = SolritroRuntimeSupport.allocateArray(m.internalLength, 1);
		final int opcodesVisitedGlobal = SolritroRuntimeSupport.allocateArray(m.internalLength, 1);
		fastCastBytecodes(methodsPtr, opcodesStack,
				opcodesDependence, 0,
				opcodesVisitedLocal, opcodesVisitedGlobal ,
				methodsPtr
				);
		SolritroRuntimeSupport.free(opcodesStack);
		SolritroRuntimeSupport.free(opcodesDependence);
		SolritroRuntimeSupport.free(opcodesVisitedLocal);
		SolritroRuntimeSupport.free(opcodesVisitedGlobal);
	}

}
