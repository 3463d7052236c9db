package ist.s3.lang.java;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;
import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.allocator.ObjectSP;
import ist.s3.bon.ByteArray;
import ist.s3.bon.ResourceBufferSP;
import ist.s3.load.NativesPool;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.monitoring.MonitoredThread;
import ist.s3.monitoring.ThreadMonitoring;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Monitor;
import ist.s3.threads.S3Scheduler;
import ist.s3.tool.StringUtil;

public class JavaNativesPool extends NativesPool implements JavaNativesPoolConstants {
	public static void Thread_getStateNative (Interpretor interpretor)
	{
		int jthread = interpretor.pop();
		int state;
		Monitor monitor = ThreadMonitoring.ThreadsMonitor;
		monitor.enter();
		try {
			MonitoredThread mthread =
			ThreadMonitoring. getMonitoredThreadFromApplicationThread(jthread);
			if (mthread != null) {
				// maps the monitored thread state to the Java-side state value
				switch (mthread.currentState) {
				case -1:
					state = 0;
					break;
				case 0:
					state = 1;
					break;
				case 1:
					state = 4;
					break;

				case 2:
				case 3:
				case 4:
					state = 3;
					break;

				case 5:
					state = 2;
					break;

				default:
					state = 5;
					break;
				}
			} else if (Memories.intMemory[jthread + 88 >> 2] == 1) {
				// thread not monitored: decided from a field of the Thread object
				state = 5;
			} else {
				state = 0;
			}
		} finally {
			monitor.exit();
		}
		interpretor.push(state);
	}
	public static void Thread_getId (Interpretor interpretor)
	{
		int jthread = interpretor.pop();
		Interpretor s3thread = S3Scheduler.getS3ThreadFromApplicationThread(jthread);
		if (s3thread != null) {
			interpretor.push((long)s3thread.logId);
		} else {
			interpretor.push((long)-1);
		}
	}
	public static void Thread_enumerate (Interpretor interpretor)
	{
		ThreadInfo_getAllAliveThreads (interpretor);
	}
	public static void Thread_holdsLock (Interpretor interpretor)
	{
		int jmonitor = interpretor.pop();
		S3Monitor s3monitor = S3Scheduler.getS3MonitorFromApplicationMonitor(jmonitor);
		boolean res = false;
		if (s3monitor != null) {
			solritro.os.Thread owner = s3monitor.getOwner();
			res = (owner == interpretor);
		}
		interpretor.push(res ? 1 : 0);
	}
	public static void Util_isInInitialization (Interpretor interpretor)
	{
		interpretor.push(S3.isInMission() ? 0 : 1);
	}
	public static void Util_throwExceptionInThread (Interpretor interpretor)
	{
		boolean hard = interpretor.pop() == 1;
		int jthread = interpretor.pop();
		int jex = interpretor.pop();
		if (jthread == 0 || jex == 0) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/IllegalArgumentException"),
					0
			);
			return;
		}
		int jattachedThread = Memories.intMemory[jthread + 72 >> 2];
		Interpretor s3Thread = S3Scheduler.getS3ThreadFromApplicationThread(jattachedThread);
		if (s3Thread != null) {
			// a hard exception may replace a pending soft one
			if (s3Thread.externalException == 0 ||
					(  	!s3Thread.hardExternalException
							&& hard)) {
				s3Thread.externalException = jex;
				s3Thread.hardExternalException = hard;
				s3Thread.interrupt();
			}
		}
	}
	public static void System_throwExceptionInThread (Interpretor interpretor)
	{
		int jthread = interpretor.pop();
		int jex = interpretor.pop();
		if (jthread == 0 || jex == 0) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/IllegalArgumentException"),
					0
			);
			return;
		}
		int jattachedThread = Memories.intMemory[jthread + 72 >> 2];
		Interpretor s3Thread = S3Scheduler.getS3ThreadFromApplicationThread(jattachedThread);
		if (s3Thread != null) {
			if (s3Thread.externalException == 0) {
				s3Thread.externalException = jex;
				s3Thread.interrupt();
			}
		}
	}
	public static void Immortals_isImmortal (Interpretor interpretor)
	{
		int jobject = interpretor.pop();
		if (jobject == 0) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/NullPointerException"),
					0
			);
			return;
		}
		boolean res = ObjectSP.isImmortal(jobject);
		interpretor.push(res ? 1 : 0);
	}
	public static void Immortals_totalMemory (Interpretor interpretor)
	{
		interpretor.push(MemorySimulation.MaxImmortals);
	}
	public static void Immortals_memoryNative (Interpretor interpretor)
	{
		interpretor.push(MemorySimulation.ImmortalsAllocation);
	}
	public static void Immortals_freeMemory (Interpretor interpretor)
	{
		interpretor.push((MemorySimulation.MaxImmortals)
				- MemorySimulation.ImmortalsAllocation);
	}
	public static void Immortals_setImmortal (Interpretor interpretor)
	{
		int jobject = interpretor.pop();
		Type classe = interpretor.getLoader().getTypeFromId(
				Memories.intMemory[jobject + 4 >> 2]);
		S3.INSTANCE.allocator.markImmortalIfEnoughSize(classe, jobject);
		interpretor.push(jobject);
	}
	public static void ByteArray_isBigEndian (Interpretor interpretor)
	{
		interpretor.push (S3ApplicationMode.optionsManager.isBigEndian ? 1 : 0);
	}
	private static boolean arrayAccessFails (
			Interpretor interpretor, int array, int idx, int nbByte)
	/*------------------------------------------------------------
	| Throws the matching exception and returns true when the array
	| is null or nbByte bytes at idx lie outside of it.
	 |
	 */
	{
		if (array == 0) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/NullPointerException"),
					0
			);
			return true;
		}
		int len = Memories.intMemory[array + 72 >> 2];
		if (idx < 0 || idx + nbByte > len) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/ArrayIndexOutOfBoundsException"),
					0
			);
			return true;
		}
		return false;
	}
	public static void ByteArray_readUnsignedByte (Interpretor interpretor)
	{
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 1)) {
			return;
		}
		int res = ByteArray.readByte (array, idx) & 0xFF;
		interpretor.push (res);
	}
	public static void ByteArray_readShort (Interpretor interpretor)
	{
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 2)) {
			return;
		}
		int res = ByteArray.readShort (array, idx);
		interpretor.push (res);
	}
	public static void ByteArray_readChar (Interpretor interpretor)
	{
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 2)) {
			return;
		}
		int res = ByteArray.readChar (array, idx);
		interpretor.push (res);
	}
	public static void ByteArray_readInt (Interpretor interpretor)
	{
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 4)) {
			return;
		}
		int res = ByteArray.readInt (array, idx);
		interpretor.push (res);
	}
	public static void ByteArray_readLong (Interpretor interpretor)
	{
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 8)) {
			return;
		}
		long res = ByteArray.readLong (array, idx);
		interpretor.push (res);
	}
	public static void ByteArray_readShort_endianness (Interpretor interpretor)
	{
		int isBigEndian = interpretor.pop();
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 2)) {
			return;
		}
		int res = ByteArray.readShort (array, idx, isBigEndian==1);
		interpretor.push (res);
	}
	public static void ByteArray_readChar_endianness (Interpretor interpretor)
	{
		int isBigEndian = interpretor.pop();
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 2)) {
			return;
		}
		int res = ByteArray.readChar (array, idx, isBigEndian==1);
		interpretor.push (res);
	}
	public static void ByteArray_readInt_endianness (Interpretor interpretor)
	{
		int isBigEndian = interpretor.pop();
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 4)) {
			return;
		}
		int res = ByteArray.readInt (array, idx, isBigEndian==1);
		interpretor.push (res);
	}

	public static void ByteArray_readLong_endianness (Interpretor interpretor)
	{
		int isBigEndian = interpretor.pop();
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 8)) {
			return;
		}
		long res = ByteArray.readLong (array, idx, isBigEndian==1);
		interpretor.push (res);
	}
	public static void ByteArray_writeShort (Interpretor interpretor)
	{
		int value = interpretor.pop();
		int idx   = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 2)) {
			return;
		}
		ByteArray.writeShort (array, idx, (short)value, S3ApplicationMode.optionsManager.isBigEndian);
	}
	public static void ByteArray_writeInt (Interpretor interpretor)
	{
		int value = interpretor.pop();
		int idx   = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 4)) {
			return;
		}
		ByteArray.writeInt (array, idx, value, S3ApplicationMode.optionsManager.isBigEndian);
	}
	public static void ByteArray_writeLong (Interpretor interpretor)
	{
		long value = interpretor.popLong();
		int idx   = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 8)) {
			return;
		}
		ByteArray.writeLong (array, idx, value, S3ApplicationMode.optionsManager.isBigEndian);
	}
	public static void ByteArray_writeShort_endianness (Interpretor interpretor)
	{
		int isBigEndian = interpretor.pop();
		int value = interpretor.pop();
		int idx   = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 2)) {
			return;
		}
		ByteArray.writeShort (array, idx, (short)value, isBigEndian==1);
	}
	public static void ByteArray_writeInt_endianness (Interpretor interpretor)
	{
		int isBigEndian = interpretor.pop();
		int value = interpretor.pop();
		int idx   = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 4)) {
			return;
		}
		ByteArray.writeInt (array, idx, value, isBigEndian==1);
	}
	public static void ByteArray_writeLong_endianness (Interpretor interpretor)
	{
		int isBigEndian = interpretor.pop();
		long value = interpretor.popLong();
		int idx   = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 8)) {
			return;
		}
		ByteArray.writeLong (array, idx, value, (isBigEndian==1));
	}
	public static void ByteArray_clear (Interpretor interpretor)
	{
		int len = interpretor.pop();
		int startIdx = interpretor.pop();
		int array = interpretor.pop();
		if (array == 0) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/NullPointerException"),
					0
			);
			return;
		}
		int arrayLength = Memories.intMemory[array + 72 >> 2];
		if (startIdx < 0 || len < 0 || startIdx+len > arrayLength) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/ArrayIndexOutOfBoundsException"),
					0
			);
			return;
		}
		byte filler = 0;
		ByteArray.set(array, filler, startIdx, len);
	}
	public static void ByteArray_set (Interpretor interpretor)
	{
		int len = interpretor.pop();
		int startIdx = interpretor.pop();
		int value = interpretor.pop();
		int array = interpretor.pop();
		if (array == 0) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/NullPointerException"),
					0
			);
			return;
		}
		int arrayLength = Memories.intMemory[array + 72 >> 2];
		if (startIdx < 0 || len < 0 || startIdx+len > arrayLength) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/ArrayIndexOutOfBoundsException"),
					0
			);
			return;
		}
		ByteArray.set(array, (byte)value, startIdx, len);
	}

	public static void ResourceBuffer_open (Interpretor interpretor)
	{
		int nameLength = interpretor.pop();
		int nameArray = interpretor.pop();
		int jobject = interpretor.pop();
		if (nameLength < 2) {
			interpretor.push(0); // false
			return;
		}
		char ch = (char)NativeInterface.getIntValueFromArrayAtIndex(
				nameArray, 0, -8);
		if (ch == '/') {
			nameArray++;
			nameLength--;
		}
		// the receiver stays pinned while the resource is loaded
		int jobjectPin = NativeInterface.pin(jobject);
		int res = loadResource (interpretor, nameArray, nameLength);
		jobject = NativeInterface.pinnedObject(jobjectPin);
		NativeInterface.releasePin(jobjectPin);
		if (res == 0) {
			interpretor.push(0); // false
			return;
		}
		ResourceBufferSP.init(jobject, res);
		interpretor.push(1); // true
	}
	public static void ResourceBuffer_close (Interpretor interpretor)
	{
		int jobject = interpretor.pop();
		ResourceBufferSP.close(jobject);
	}

	public static void ResourceBuffer_readVarSInt (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 1);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		if (jobject != 0) {
			int chunck = ResourceBufferSP.get8(jobject);
			int res = chunck >> 1;
			// the lowest bit of each chunk tells whether another chunk follows
			while (true) {
				if ((chunck & 1) == 0) {
					interpretor.push (res);
					return;
				}
				chunck = ResourceBufferSP.getU8(jobject);
				res = (res << 7) | (chunck >> 1);
			}
		}
	}
	public static void ResourceBuffer_readVarUInt (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 1);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		if (jobject != 0) {
			int chunck = ResourceBufferSP.getU8(jobject);
			int res = chunck >> 1;
			while (true) {
				if ((chunck & 1) == 0) {
					interpretor.push (res);
					return;
				}
				chunck = ResourceBufferSP.getU8(jobject);
				res = (res << 7) | (chunck >> 1);
			}
		}
	}
	public static void ResourceBuffer_readVarLong (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 1);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		if (jobject != 0) {
			int chunck = ResourceBufferSP.get8(jobject);
			long res = (long)(chunck >> 1);
			while (true) {
				if ((chunck & 1) == 0) {
					interpretor.push (res);
					return;
				}
				chunck = ResourceBufferSP.getU8(jobject);
				res = (res << 7) | (chunck >> 1);
			}
		}
	}
	public static void ResourceBuffer_readString (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 1);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int res = StringUtil.decodeDecompactedString(jobject);
		interpretor.push (res);
	}
	public static void ResourceBuffer_readUnsignedByte (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 1);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int res = ResourceBufferSP.getU8(jobject);
		interpretor.push (res);
	}
	public static void ResourceBuffer_readSignedByte (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 1);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int res = ResourceBufferSP.get8(jobject);
		interpretor.push (res);
	}
	public static void ResourceBuffer_platformReadUInt16 (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 2);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int data = ResourceBufferSP.getData(jobject);
		if (data == 0) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int res = ResourceBufferSP.getU16(jobject);
		interpretor.push (res);
	}
	public static void ResourceBuffer_platformReadInt16 (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 2);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int data = ResourceBufferSP.getData(jobject);
		if (data == 0) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int res = ResourceBufferSP.get16(jobject);
		interpretor.push (res);
	}
	public static void ResourceBuffer_platformReadInt32 (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 4);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int res = ResourceBufferSP.get32(jobject);
		interpretor.push (res);
	}

	private static int getResourceBuffer (Interpretor interpretor, int expectedNbBytes)
	{
		int jobject = interpretor.pop();
		ResourceBufferSP.setDataSize(jobject, expectedNbBytes);
		return jobject;
	}

	public static void ObjectGraphBrowser_getNbChildrenReferences (Interpretor interpretor)
	{
		int obj = interpretor.pop();
		int res = 0;
		if (obj != 0) {
			int cid = Memories.intMemory[obj + 4 >> 2];
			Type objClass = interpretor.getLoader().getTypeFromId(cid);
			if (objClass != null) {
				if (objClass.isClass()) {
					final Type ref = interpretor.getLoader().typeNamedNoLoad(JavaSymbols.JavaLangRefWeakReference);
					int adrRef = ((ist.s3.load.Class)objClass).referenceness;
					int count = Memories.intMemory[adrRef - 4 >> 2];
					while (--count >= 0) {
						if (Memories.byteMemory[adrRef + count] != 0) {
							res++;
						}
					}
					if (ref != null && objClass.checkcast (ref)) {
						// a weak reference does not count its referent
						res--;
					}
				} else if (objClass.isArrayOfBaseType()) {
					res = 0;
				} else {
					// objClass is an array of references
					res = Memories.intMemory[obj + 72 >> 2];
				}
			}
		}
		interpretor.push(res);
	}
}
