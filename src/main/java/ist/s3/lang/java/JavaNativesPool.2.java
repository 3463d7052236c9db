package ist.s3.lang.java;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;
import ist.s3.load.NativesPool;
import ist.s3.monitoring.MonitoredThread;
import ist.s3.monitoring.ThreadMonitoring;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Monitor;
import ist.s3.threads.S3Scheduler;

public class JavaNativesPool extends NativesPool implements JavaNativesPoolConstants {

	@Override
	public void invokeNative(int nativeNumber, Interpretor interpretor) {
		switch (nativeNumber) {
		case -435:
			NativeResource_getRegisteredNativeResourcesCount(interpretor);
			break;
		case -428:
			SupportNumber_parseLong(interpretor);
			break;
		case -427:
			SupportNumber_toStringLongNative(interpretor);
			break;
		case -426:
			SupportNumber_parseInt(interpretor);
			break;
		case -425:
			SupportNumber_parseFloatNative(interpretor);
			break;
		case -424:
			SupportNumber_toStringFloat(interpretor);
			break;
		case -423:
			SupportNumber_parseDoubleNative(interpretor);
			break;
		case -422:
			SupportNumber_toStringDouble(interpretor);
			break;
		case -421:
			NativeResource_getOwner(interpretor);
			break;
		case -420:
			NativeResource_getNativeResource(interpretor);
			break;
		case -419:
			NativeResource_getDescription(interpretor);
			break;
		case -418:
			System_stackIpsForOutOfMemoryError(interpretor);
			break;
		case -417:
			Util_newArray(interpretor);
			break;
		case -416:
			Constants_getClass(interpretor);
			break;
		case -415:
			Constants_getString(interpretor);
			break;
		case -414:
			Constants_getDouble(interpretor);
			break;
		case -413:
			Constants_getFloat(interpretor);
			break;
		case -412:
			Constants_getLong(interpretor);
			break;
		case -411:
			Constants_getInt(interpretor);
			break;
		case -410:
			Constants_getShort(interpretor);
			break;
		case -409:
			Constants_getChar(interpretor);
			break;
		case -408:
			Constants_getByte(interpretor);
			break;
		case -407:
			Constants_getBoolean(interpretor);
			break;
		case -394:
			ResourceBuffer_platformReadInt32(interpretor);
			break;
		case -393:
			ResourceBuffer_platformReadInt16(interpretor);
			break;
		case -392:
			ResourceBuffer_platformReadUInt16(interpretor);
			break;
		case -391:
			ResourceBuffer_readSignedByte(interpretor);
			break;
		case -390:
			ResourceBuffer_readUnsignedByte(interpretor);
			break;
		case -389:
			ResourceBuffer_readString(interpretor);
			break;
		case -388:
			ResourceBuffer_readVarLong(interpretor);
			break;
		case -387:
			ResourceBuffer_readVarUInt(interpretor);
			break;
		case -386:
			ResourceBuffer_readVarSInt(interpretor);
			break;
		case -385:
			ResourceBuffer_close(interpretor);
			break;
		case -384:
			ResourceBuffer_open(interpretor);
			break;
		case -383:
			ByteArray_set(interpretor);
			break;
		case -382:
			ByteArray_clear(interpretor);
			break;
		case -381:
			ByteArray_writeLong_endianness(interpretor);
			break;
		case -380:
			ByteArray_writeLong(interpretor);
			break;
		case -379:
			ByteArray_writeInt_endianness(interpretor);
			break;
		case -378:
			ByteArray_writeInt(interpretor);
			break;
		case -377:
			ByteArray_writeShort_endianness(interpretor);
			break;
		case -376:
			ByteArray_writeShort(interpretor);
			break;
		case -375:
			ByteArray_readLong_endianness(interpretor);
			break;
		case -374:
			ByteArray_readLong(interpretor);
			break;
		case -373:
			ByteArray_readInt_endianness(interpretor);
			break;
		case -372:
			ByteArray_readInt(interpretor);
			break;
		case -371:
			ByteArray_readChar_endianness(interpretor);
			break;
		case -370:
			ByteArray_readChar(interpretor);
			break;
		case -369:
			ByteArray_readShort_endianness(interpretor);
			break;
		case -368:
			ByteArray_readShort(interpretor);
			break;
		case -367:
			ByteArray_readUnsignedByte(interpretor);
			break;
		case -366:
			ByteArray_isBigEndian(interpretor);
			break;
		case -335:
			SoftReference_getTimestamp(interpretor);
			break;
		case -334:
		case -38:
			Runtime_exit(interpretor);
			break;
		case -333:
			Math_scalbF(interpretor);
			break;
		case -332:
			Math_scalbD(interpretor);
			break;
		case -331:
			Math_nextAfterF(interpretor);
			break;
		case -330:
			Math_nextAfterD(interpretor);
			break;
		case -329:
			Math_copySignF(interpretor);
			break;
		case -328:
			Math_copySignD(interpretor);
			break;
		case -327:
			Thread_getId(interpretor);
			break;
		case -326:
			Thread_getStateNative(interpretor);
			break;
		case -325:
			CurrentTime_getNanos(interpretor);
			break;
		case -324:
			StackTraceElement_getMethodName(interpretor);
			break;
		case -323:
			StackTraceElement_getLineNumber(interpretor);
			break;
		case -322:
			StackTraceElement_getFileName(interpretor);
			break;
		case -321:
			StackTraceElement_getClass(interpretor);
			break;
		case -320:
			Float_floatToRawIntBits(interpretor);
			break;
		case -319:
			Double_doubleToRawLongBits(interpretor);
			break;
		case -318:
			Thread_invokeMainThread(interpretor);
			break;
		case -317:
			Thread_holdsLock(interpretor);
			break;
		case -316:
			Thread_isInterrupted(interpretor);
			break;
		case -315:
			Thread_interrupted(interpretor);
			break;
		case -314:
			File_listRootsNative(interpretor);
			break;
		case -313:
			CurrentTime_getNanos(interpretor);
			break;
		case -312:
			ComIs2tToolsArrayTools_createNewArrayFromType(interpretor);
			break;
		case -300:
			Object_originalGetClass(interpretor);
			break;
		case -279:
			String_equals(interpretor);
			break;
		case -272:
			CurrentTime_set(interpretor);
			break;
		case -271:
			CurrentTime_get(interpretor);
			break;
		case -270:
			Hashtable_getIndexOfKey0(interpretor);
			break;

			// threads functionalities
		case -268:
			ThreadInfo_initializeThreadInfo(interpretor);
			break;
		case -267:
			ThreadInfo_fillOwnedLocks(interpretor);
			break;
		case -266:
			ThreadInfo_getOwnedLocksNumber(interpretor);
			break;
		case -265:
			ThreadInfo_getLockOwner(interpretor);
			break;
		case -264:
			ThreadInfo_resetJavaStackMaxUsage(interpretor);
			break;
		case -263:
			ThreadInfo_getThreadId(interpretor);
			break;
		case -262:
			ThreadInfo_getThread(interpretor);
			break;
		case -261:
			ThreadInfo_getAllAliveThreads(interpretor);
			break;
		case -260:
			ThreadInfo_getTotalStartedThreadCount(interpretor);
			break;

		case -256:
			Object_getAOPStub(interpretor);
			break;
		case -255:
			Object_thisContext(interpretor);
			break;

			// immutable and shared memory functions
		case -249:
			ImmutablesNatives_isImmutable(interpretor);
			break;
		case -241:
			ImmutablesNatives_initialImmutableMemory(interpretor);
			break;
		case -240:
			ImmutablesNatives_get(interpretor);
			break;

		case -220:
			HeapAnalyserThread_getHeapContent(interpretor);
			break;
		case -219:
			Immortals_switchAllocationIntoImmortals(interpretor);
			break;
		case -218:
			ObjectGraphBrowser_fillArrayWithChildrenReferences(interpretor);
			break;
		case -217:
			ObjectGraphBrowser_getNbChildrenReferences(interpretor);
			break;
		case -216:
			Util_throwExceptionInThread(interpretor);
			break;
		case -213:
			Class_isInstance(interpretor);
			break;
		case -212:
			Systools_appendInteger(interpretor);
			break;
		case -211:
			Math_abs(interpretor);
			break;
		case -210:
			Math_min(interpretor);
			break;
		case -209:
			Math_max(interpretor);
			break;
		case -204:
			ImmutablesNatives_fillImmutableKeys(interpretor);
			break;
		case -203:
			ImmutablesNatives_getNbImmutableKeys(interpretor);
			break;

			// immortal memory functions
		case -202:
			Immortals_setImmortal(interpretor);
			break;
		case -201:
			Immortals_freeMemory(interpretor);
			break;
		case -200:
			Immortals_totalMemory(interpretor);
			break;
		case -199:
			Immortals_isImmortal(interpretor);
			break;

		case -198:
			Util_isInInitialization(interpretor);
			break;
		case -197:
			ThreadInfo_resetPeakThreadCount(interpretor);
			break;
		case -196:
			ThreadInfo_getPeakThreadCount(interpretor);
			break;
		case -195:
			System_hashcode(interpretor);
			break;
		case -102:
			Float_floatToIntBits(interpretor);
			break;
		case -101:
			Float_intBitsToFloat(interpretor);
			break;
		case -100:
			Double_doubleToLongBits(interpretor);
			break;
		case -99:
			Double_longBitsToDouble(interpretor);
			break;
		case -98:
			Class_isAssignableFrom(interpretor);
			break;
		case -97:
			Class_getResourceData(interpretor);
			break;
		case -96:
			Class_isPrimitive(interpretor);
			break;
		case -95:
			Class_isInterface(interpretor);
			break;
		case -94:
			Class_isArray(interpretor);
			break;
		case -93:
			Class_getModifiers(interpretor);
			break;
		case -92:
			Class_getSuperclass(interpretor);
			break;
		case -91:
			Class_newInstance(interpretor);
			break;
		case -90:
			Class_getName(interpretor);
			break;
		case -89:
			Class_forName(interpretor);
			break;
		case -88:
			Class_forSignature(interpretor);
			break;
		case -87:
			File_renameToNative(interpretor);
			break;
		case -86:
			File_touchNative(interpretor);
			break;
		case -85:
			File_mkdirNative(interpretor);
			break;
		case -84:
			File_listNative(interpretor);
			break;
		case -83:
			File_lengthNative(interpretor);
			break;
		case -82:
			File_setReadOnlyNative(interpretor);
			break;
		case -81:
			File_setLastModifiedNative(interpretor);
			break;
		case -80:
			File_lastModifiedNative(interpretor);
			break;
		case -79:
			File_testNative(interpretor);
			break;
		case -78:
			File_getCanonicalNative(interpretor);
			break;
		case -77:
			File_existsNative(interpretor);
			break;
		case -76:
			File_deleteFileNative(interpretor);
			break;
		case -75:
			File_deleteDirNative(interpretor);
			break;
		case -74:
			Thread_setPriority(interpretor);
			break;
		case -73:
			Thread_yield(interpretor);
			break;
		case -72:
			Thread_currentThread(interpretor);
			break;
		case -71:
			Thread_start(interpretor);
			break;
		case -70:
			Thread_activeCount(interpretor);
			break;
		case -69:
			Thread_sleep(interpretor);
			break;
		case -68:
			Thread_interrupt(interpretor);
			break;
		case -67:
			Thread_enumerate(interpretor);
			break;
		case -66:
			ZipFile_size(interpretor);
			break;
		case -65:
			ZipFile_getEntriesName(interpretor);
			break;
		case -64:
			ZipFile_isValidEntry(interpretor);
			break;
		case -63:
			ZipFile_getBytes(interpretor);
			break;
		case -62:
			FileOutputStream_writeByteNative(interpretor);
			break;
		case -61:
			FileOutputStream_writeNative(interpretor);
			break;
		case -60:
			FileOutputStream_openNative(interpretor);
			break;
		case -59:
			FileOutputStream_close(interpretor);
			break;
		case -58:
			FileInputStream_openNative(interpretor);
			break;
		case -57:
			FileInputStream_skip(interpretor);
			break;
		case -56:
			FileInputStream_readNative(interpretor);
			break;
		case -55:
			FileInputStream_readByteNative(interpretor);
			break;
		case -54:
			FileInputStream_available(interpretor);
			break;
		case -53:
			FileInputStream_close(interpretor);
			break;
		case -52:
			FileDescriptor_valid(interpretor);
			break;
		case -51:
			FileDescriptor_classInitialization(interpretor);
			break;
		case -50:
			System_getStackTrace(interpretor);
			break;
		case -49:
			System_toStringStackTrace(interpretor);
			break;
		case -48:
			Systools_charArrayToByteArray(interpretor);
			break;
		case -47:
			Systools_byteArrayToCharArray(interpretor);
			break;
		case -46:
			Systools_regionMatches(interpretor);
			break;
		case -45:
			String_hashCodeNative(interpretor);
			break;
		case -44:
			System_intern(interpretor);
			break;
		case -43:
			String_lastIndexOf(interpretor);
			break;
		case -42:
			String_indexOf(interpretor);
			break;
		case -41:
			Runtime_totalMemory(interpretor);
			break;
		case -40:
			Runtime_gc(interpretor);
			break;
		case -39:
			Runtime_freeMemory(interpretor);
			break;
		case -37:
			System_getOutputStream(interpretor);
			break;
		case -36:
			System_gc(interpretor);
			break;
		case -35:
			System_getPropertyNative(interpretor);
			break;
		case -34:
			System_currentTimeMillis(interpretor);
			break;
		case -33:
			Throwable_internalError(interpretor);
			break;
		case -32:
			System_arraycopy(interpretor);
			break;
		case -31:
			System_in_read(interpretor);
			break;
		case -30:
			System_out_println_int(interpretor);
			break;
		case -29:
			System_out_println(interpretor);
			break;
		case -28:
			Math_tan(interpretor);
			break;
		case -27:
			Math_sqrt(interpretor);
			break;
		case -26:
			Math_sin(interpretor);
			break;
		case -25:
			Math_rint(interpretor);
			break;
		case -24:
			XMath_pow(interpretor);
			break;
		case -23:
			Math_IEEEremainder(interpretor);
			break;
		case -22:
			Math_floor(interpretor);
			break;
		case -21:
			XMath_exp(interpretor);
			break;
		case -20:
			Math_cos(interpretor);
			break;
		case -19:
			Math_ceil(interpretor);
			break;
		case -18:
			XMath_atan2(interpretor);
			break;
		case -17:
			XMath_atan(interpretor);
			break;
		case -16:
			XMath_asin(interpretor);
			break;
		case -15:
			XMath_acos(interpretor);
			break;
		case -14:
			XMath_log(interpretor);
			break;
		case -8:
			Object_notifyAll(interpretor);
			break;
		case -7:
			Object_notify(interpretor);
			break;
		case -6:
			Object_waitNative(interpretor);
			break;
		case -5:
			Object_getClass(interpretor);
			break;
		case -2:
			Object_cloneNative(interpretor);
			break;
		case -1:
			interpretor.throwNew(interpretor.getLoader(),
					  SolritroStringSupport.internString("java/lang/UnsatisfiedLinkError"),
					  0);
			break;
		default:
			interpretor.throwNew(interpretor.getLoader(),
					  SolritroStringSupport.internString("java/lang/UnsatisfiedLinkError"),
					  0);
			break;
		}
	}


	private static void HeapAnalyserThread_getHeapContent(Interpretor interpretor) {
		@SuppressWarnings("unused")
		int arrayReference = interpretor.pop();
		interpretor.push(0);
	}

    public static void ThreadInfo_getPeakThreadCount(Interpretor interpretor){
		interpretor.push(ThreadMonitoring.MaxNbAliveThreads);
	}

    public static void ThreadInfo_resetPeakThreadCount(Interpretor interpretor){
		ThreadMonitoring.MaxNbAliveThreads = ThreadMonitoring.NbAliveThreads;
	}

    public static void ThreadInfo_getTotalStartedThreadCount(Interpretor interpretor){
		interpretor.push(ThreadMonitoring.NbLaunchedThreads);
	}

    public static void ThreadInfo_getAllAliveThreads(Interpretor interpretor){
		// get tab thread reference
    	int threads = interpretor.pop();
    	int nbThreads = 0;
    	int arrayLength = NativeInterface.getArrayLength(threads);
    	// fill it and increase nbThreads
    	Monitor monitor = ThreadMonitoring.ThreadsMonitor;
    	monitor.enter();
    	try {
    		// collection of alive threads
    		int maxOffset = ThreadMonitoring.AliveThreadsPtr;
    		MonitoredThread[] aliveThreads = ThreadMonitoring.AliveThreads;

    		for (int i = 0 ; i <= maxOffset && nbThreads < arrayLength; i++){
    			MonitoredThread thread = aliveThreads[i];
	    		if (thread != null){
	      	        NativeInterface.putIntValueIntoArrayAtIndex(threads, nbThreads, -10, thread.interpretor.applicationThread);
	        	    nbThreads++;
	    		}
	    	}
    	}
    	finally  {
    		monitor.exit();
    	}
    	interpretor.push(nbThreads);
	}


    public static void ThreadInfo_getThread(Interpretor interpretor){
    	int threadId = interpretor.pop();
    	Monitor monitor = ThreadMonitoring.ThreadsMonitor;
    	monitor.enter();
    	try {
    		if (threadId >= 0 && threadId <= ThreadMonitoring.AliveThreadsPtr){
    			MonitoredThread thread = ThreadMonitoring.AliveThreads[threadId];
    			if (thread != null){
    				interpretor.push(thread.interpretor.applicationThread);
    				return;
    			}
    	    }
    	}
    	finally {
    		monitor.exit();
    	}
		interpretor.push(0);
	}
	
	public static void ThreadInfo_getThreadId(Interpretor interpretor){
		int applicationThread = interpretor.pop();
		if (EventLogger.NeedThreadsInfo){
			Interpretor thread = S3Scheduler.getS3ThreadFromApplicationThread(applicationThread);
			if (thread != null){
				interpretor.push(thread.logId);
				return;
			}
		}
		interpretor.push(-1);
	}


    public static void ThreadInfo_resetJavaStackMaxUsage(Interpretor interpretor){
		int applicationThread = interpretor.pop();
		if (EventLogger.NeedInvokeInfo){
			Monitor monitor = ThreadMonitoring.ThreadsMonitor;
      	    monitor.enter();
      	    try {
      	        MonitoredThread thread = ThreadMonitoring.getMonitoredThreadFromApplicationThread(applicationThread);
      	        thread.maxJavaStackUsage = thread.javaStackPtr;
      	    }
      	    finally {
  		        monitor.exit();
      	    }
		}
	}

	public static void ThreadInfo_getLockOwner(Interpretor interpretor){
		int jmonitor = interpretor.pop();
		// retrieve the monitor from applicative monitor
		S3Monitor monitor = S3Scheduler.getS3MonitorFromApplicationMonitor(jmonitor);
		if (monitor != null){
		    solritro.os.Thread thread = monitor.getOwner();
			if (thread instanceof Interpretor){
				// retrieve the applicative reference from the interpretor
				Interpretor s3Thread = (Interpretor)thread;
				interpretor.push(s3Thread.applicationThread);
				return;
			}
		}
		interpretor.push(0);
	}
	
	public static void ThreadInfo_getOwnedLocksNumber(Interpretor interpretor){
		int javaThread = interpretor.pop();
		// through S3Scheduler
		int nbMonitors = S3Scheduler.getOwnedMonitorsNumber(javaThread);
		interpretor.push(nbMonitors);
	}
	
	public static void ThreadInfo_fillOwnedLocks(Interpretor interpretor){
		int monitors  = interpretor.pop();
		int javaThread = interpretor.pop();
		int nbMonitors = S3Scheduler.fillOwnedMonitorsArray(javaThread, monitors);
		interpretor.push(nbMonitors);
	}
	
	public static void ThreadInfo_initializeThreadInfo(Interpretor interpretor) {
		// pop object reference
		int javaThread = interpretor.pop();
		// pop resource reference
		int threadInfo = interpretor.pop();
		int threadInfoSP = threadInfo;
		Monitor monitor = ThreadMonitoring.ThreadsMonitor;
		monitor.enter();
		try {
			MonitoredThread thread = ThreadMonitoring.getMonitoredThreadFromApplicationThread(javaThread);
			if (thread != null) {
				// set thread info fields
				Memories.intMemory[(threadInfoSP + 72) >> 2] = 0;
				// maxJavaStack
				Memories.intMemory[(threadInfoSP + 88) >> 2] = thread.maxJavaStackUsage;
				// map the monitored thread state to the thread info state
				int threadInfoState;
				switch (thread.currentState) {
					case -1 :
						threadInfoState = 0;
						break;
					case 0 :
						threadInfoState = 1;
						break;
					case 1 :
						threadInfoState = 4;
						break;
					case 2 :
					case 3 :
					case 4 :
						threadInfoState = 3;
						break;
					case 5 :
						threadInfoState = 2;
						break;
					default :
						threadInfoState = 5;
				}
				// state
				Memories.intMemory[(threadInfoSP + 108) >> 2] = threadInfoState;
				Memories.intMemory[(threadInfoSP + 112) >> 2] =  0;
				Memories.setLong(threadInfoSP + 92, thread.allocatedSize);
				Memories.setLong(threadInfoSP + 100, thread.nbAllocatedObjects);
				
			}
		}
		finally {
			monitor.exit();
		}
	}
}
