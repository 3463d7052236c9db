/*
 * Stands in for com.ist.debug.DebugThread of S3's JDWP agent, outside code that is not in the
 * repository. With -Xdebug [addr:]port, S3 loads the agent from the boot class path and runs this
 * class's initializer (S3.initializeDebug), which starts the agent's thread. The agent listens on
 * addr:port, does the JDWP handshake with the debugger, tells S3 (handshakeDone), then serves the
 * JDWP commands that the JDK's jdb uses and sends the events that S3 produces (EventDispatcher).
 * S3 can't skip a step that ends in a class that the step request excludes: the agent keeps the
 * class filters of a step request to itself and steps on out of such a class (stepsOn).
 * It runs inside S3 as interpreted code: it reaches S3 through the natives of
 * ist.s3.lang.java.JavaNativesPoolDebug (bound by class and method name), and the debugger through
 * those of the class library's NetworkDriver.
 * Wire ids: objects, threads and strings are S3 debugger handles (4 bytes), reference types are S3
 * type ids (4 bytes), a method or a field is its declaring type id << 32 | its index in the type,
 * a frame is its frame pointer, a location index is an S3 instruction address.
 */
package com.ist.debug;

import com.fenreren.drivers.network.NetworkDriver;
import com.ist.debug.reqMgr.event.EventDispatcher;
import com.ist.debug.support.Tools;

public class DebugThread extends Thread {
	static native int getBindPort();

	static native int getBindAddress();

	/** flags: 1 debugger thread (not debuggable), 2 may run the classes the VM is initializing */
	static native void setDebugThread(Thread thread, int flags);

	static native void handshakeDone();

	/** @return the server socket, < 0 on failure */
	static native int createServerSocket(int address, int port);

	/** the only thread group: S3 has none */
	private static final int GROUP = 0x7FFFFFF0;

	private static int socket;

	private static EventDispatcher dispatcher;

	/** received packet and read position */
	private static byte[] in = new byte[1024];
	private static int inPos;

	/** packet being written */
	private static byte[] out = new byte[4096];
	private static int outLen;

	private static int nextPacket = 1;
	private static int nextRequest;

	/** ClassPrepare events for a request, sent after its reply */
	private static int preparedRequest;
	private static int[] preparedTypes;

	private static int exitCode = -1;

	/** the types that the debugger was told of */
	private static int[] reported = new int[256];
	private static int reportedCount;

	/**
	 * The listener waits for the debugger (S3 waits while it lives), then a daemon thread serves the
	 * debugger, so that the VM ends with the application.
	 */
	private final boolean listener;

	static {
		start(true);
	}

	private static void start(boolean listener) {
		DebugThread t = new DebugThread(listener);
		setDebugThread(t, 3);
		t.setDaemon(!listener);
		t.start();
	}

	private DebugThread(boolean listener) {
		super("JDWP");
		this.listener = listener;
	}

	public void run() {
		if (listener) {
			if (connect()) {
				start(false);
			}
			return;
		}
		serve();
		EventDispatcher.clearAllRequests(-1);
		EventAndRequestState.resumeVM();
		NetworkDriver.closeSocketNative(socket);
	}

	/** @return true once the debugger has connected and S3 knows it */
	private static boolean connect() {
		int server = createServerSocket(getBindAddress(), getBindPort());
		if (server < 0 || (socket = NetworkDriver.accept(server)) < 0) {
			System.err.println("JDWP: cannot listen on port " + getBindPort());
			return false;
		}
		NetworkDriver.closeServer(server);
		byte[] handshake = Tools.getUTFBytes("JDWP-Handshake"), received = new byte[14];
		if (!readFully(received, 0, 14)) {
			return false;
		}
		for (int i = 0; i < 14; i++) {
			if (received[i] != handshake[i]) {
				return false;
			}
		}
		NetworkDriver.write(socket, handshake, 0, 14);
		NetworkDriver.flush(socket);
		dispatcher = new EventDispatcher();
		handshakeDone();
		EventAndRequestState.holdEvents(false);
		return true;
	}

	/** serves the debugger until it disposes of the VM or goes away */
	private static void serve() {
		while (true) {
			int available = NetworkDriver.available(socket);
			if (available < 0) {
				return;
			}
			if (available == 0) {
				EventDispatcher.produceEvents(dispatcher);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			if (!readFully(in, 0, 11)) {
				return;
			}
			int length = i4(in, 0);
			if (length > in.length) {
				byte[] b = new byte[length];
				System.arraycopy(in, 0, b, 0, 11);
				in = b;
			}
			if (!readFully(in, 11, length - 11)) {
				return;
			}
			if ((in[8] & 0x80) != 0) {
				continue; // a reply: the agent sends no command that needs one
			}
			int set = in[9] & 0xFF, cmd = in[10] & 0xFF;
			inPos = 11;
			outLen = 11;
			int error = handle(set, cmd);
			if (error != 0) {
				outLen = 11;
			}
			w4(4, i4(in, 4));
			out[8] = (byte) 0x80;
			out[9] = (byte) (error >> 8);
			out[10] = (byte) error;
			send();
			if (preparedTypes != null) {
				for (int i = 0; i < preparedTypes.length; i++) {
					int t = preparedTypes[i];
					if (!reported(t)) { // else the debugger knows the type already
						dispatcher.prepared(preparedRequest, (byte) EventAndRequestState.getTypeTag(t), t,
								EventAndRequestState.getInitializationStatus(t));
					}
				}
				preparedTypes = null;
			}
			if (exitCode >= 0) {
				System.exit(exitCode);
			}
			if (set == 1 && cmd == 6) {
				return; // Dispose
			}
			EventDispatcher.produceEvents(dispatcher);
		}
	}

	private static boolean readFully(byte[] b, int off, int len) {
		while (len > 0) {
			int n = NetworkDriver.read(socket, b, off, len);
			if (n < 0) {
				return false;
			}
			off += n;
			len -= n;
		}
		return true;
	}

	/** @return the JDWP error code, 0 once the reply data is written */
	private static int handle(int set, int cmd) {
		switch (set << 8 | cmd) {
		case 0x0101: // VirtualMachine.Version
			writeString("S3 JDWP agent");
			w4(1);
			w4(4);
			writeString("1.4");
			writeString("S3");
			return 0;
		case 0x0102: // VirtualMachine.ClassesBySignature
			return classesBySignature();
		case 0x0103: // VirtualMachine.AllClasses
			return allClasses(false);
		case 0x0114: // VirtualMachine.AllClassesWithGeneric
			return allClasses(true);
		case 0x0104: // VirtualMachine.AllThreads
			writeIds(EventAndRequestState.allThreadsIds());
			return 0;
		case 0x0105: // VirtualMachine.TopLevelThreadGroups
			w4(1);
			w4(GROUP);
			return 0;
		case 0x0106: // VirtualMachine.Dispose
			return 0;
		case 0x0107: // VirtualMachine.IDSizes: field, method, object, reference type, frame
			w4(8);
			w4(8);
			w4(4);
			w4(4);
			w4(8);
			return 0;
		case 0x0108: // VirtualMachine.Suspend
			EventAndRequestState.suspendVM();
			return 0;
		case 0x0109: // VirtualMachine.Resume
			EventAndRequestState.resumeVM();
			return 0;
		case 0x010A: // VirtualMachine.Exit
			exitCode = r4();
			return 0;
		case 0x010B: // VirtualMachine.CreateString
			byte[] utf = rBytes();
			w4(EventAndRequestState.createString(utf, 0, utf.length));
			return 0;
		case 0x010C: // VirtualMachine.Capabilities
			return capabilities(7);
		case 0x0111: // VirtualMachine.CapabilitiesNew
			return capabilities(32);
		case 0x010D: // VirtualMachine.ClassPaths
			writeString("");
			w4(0);
			w4(0);
			return 0;
		case 0x010E: // VirtualMachine.DisposeObjects
			return 0;
		case 0x010F: // VirtualMachine.HoldEvents
		case 0x0110: // VirtualMachine.ReleaseEvents
			EventAndRequestState.holdEvents(cmd == 0x0F);
			return 0;
		case 0x0201: // ReferenceType.Signature
		case 0x020D: // ReferenceType.SignatureWithGeneric
			byte[] signature = signature(r4());
			if (signature == null) {
				return 21;
			}
			writeUtf(signature);
			if (cmd == 0x0D) {
				writeString("");
			}
			return 0;
		case 0x0202: // ReferenceType.ClassLoader
			w4(0);
			return 0;
		case 0x0203: // ReferenceType.Modifiers
			return intOrError(EventAndRequestState.getTypeModBits(r4()), 21);
		case 0x0204: // ReferenceType.Fields
		case 0x020E: // ReferenceType.FieldsWithGeneric
			return members(false, cmd == 0x0E);
		case 0x0205: // ReferenceType.Methods
		case 0x020F: // ReferenceType.MethodsWithGeneric
			return members(true, cmd == 0x0F);
		case 0x0206: // ReferenceType.GetValues: the field ids tell their types
			r4();
			return fieldValues(0);
		case 0x0207: // ReferenceType.SourceFile
			return sourceFile(r4());
		case 0x0209: // ReferenceType.Status
			return intOrError(EventAndRequestState.getInitializationStatus(r4()), 21);
		case 0x020A: // ReferenceType.Interfaces
			int[] interfaces = EventAndRequestState.getInterfacesLocally(r4());
			if (interfaces == null) {
				return 21;
			}
			writeIds(interfaces);
			return 0;
		case 0x020B: // ReferenceType.ClassObject
			return intOrError(EventAndRequestState.getClassObjectByTypeID(r4()), 21);
		case 0x0301: // ClassType.Superclass
			int superclass = EventAndRequestState.getSuperClass(r4());
			return intOrError(superclass == -1 ? 0 : superclass, 21);
		case 0x0302: // ClassType.SetValues
			r4();
			return setFields(0);
		case 0x0303: // ClassType.InvokeMethod
		case 0x0304: // ClassType.NewInstance
			r4(); // the method id tells its type
			return invoke(0, r4());
		case 0x0601: // Method.LineTable
			return lineTable(r4(), (int) r8());
		case 0x0602: // Method.VariableTable
		case 0x0605: // Method.VariableTableWithGeneric
			return variableTable(r4(), (int) r8(), cmd == 5);
		case 0x0604: // Method.IsObsolete
			w1(0);
			return 0;
		case 0x0901: // ObjectReference.ReferenceType
			int type = EventAndRequestState.getType(r4());
			if (type == -1) {
				return 20;
			}
			writeType(type);
			return 0;
		case 0x0902: // ObjectReference.GetValues
			return fieldValues(r4());
		case 0x0903: // ObjectReference.SetValues
			return setFields(r4());
		case 0x0906: // ObjectReference.InvokeMethod
			int object = r4(), invoker = r4();
			r4(); // the method id tells its type
			return invoke(object, invoker);
		case 0x0907: // ObjectReference.DisableCollection
		case 0x0908: // ObjectReference.EnableCollection
			return 0;
		case 0x0909: // ObjectReference.IsCollected
			w1(0);
			return 0;
		case 0x0A01: // StringReference.Value
			byte[] value = stringBytes(r4());
			if (value == null) {
				return 20;
			}
			writeUtf(value);
			return 0;
		case 0x0B01: // ThreadReference.Name
			int name = EventAndRequestState.getThreadNameID(r4());
			if (name == -1) {
				return 10;
			}
			writeUtf(stringBytes(name));
			return 0;
		case 0x0B02: // ThreadReference.Suspend
			return EventAndRequestState.suspendThread(r4()) < 0 ? 10 : 0;
		case 0x0B03: // ThreadReference.Resume
			return EventAndRequestState.resumeThread(r4()) <= 0 ? 10 : 0;
		case 0x0B04: // ThreadReference.Status
			int status = EventAndRequestState.getThreadStatus(r4());
			if (status == -1) {
				return 10;
			}
			w4(status & 7);
			w4((status & 8) != 0 ? 1 : 0);
			return 0;
		case 0x0B05: // ThreadReference.ThreadGroup
			w4(GROUP);
			return 0;
		case 0x0B06: // ThreadReference.Frames
			return frames(r4(), r4(), r4());
		case 0x0B07: // ThreadReference.FrameCount
			return intOrError(EventAndRequestState.getNbStackFrames(r4()), 10);
		case 0x0B0A: // ThreadReference.Stop
			return EventAndRequestState.throwException(r4(), r4()) < 0 ? 20 : 0;
		case 0x0B0C: // ThreadReference.SuspendCount
			return intOrError(EventAndRequestState.getSuspendCount(r4()), 10);
		case 0x0C01: // ThreadGroupReference.Name
			writeString("main");
			return 0;
		case 0x0C02: // ThreadGroupReference.Parent
			w4(0);
			return 0;
		case 0x0C03: // ThreadGroupReference.Children: the threads, no group
			writeIds(EventAndRequestState.allThreadsIds());
			w4(0);
			return 0;
		case 0x0D01: // ArrayReference.Length
			return intOrError(EventAndRequestState.getArrayLength(r4()), 508);
		case 0x0D02: // ArrayReference.GetValues
			return arrayValues(r4(), r4(), r4());
		case 0x0D03: // ArrayReference.SetValues
			return setArrayValues(r4(), r4(), r4());
		case 0x0F01: // EventRequest.Set
			return setRequest();
		case 0x0F02: // EventRequest.Clear
			int kind = r1(), reqID = r4();
			if (istKind(kind) >= 0) {
				EventDispatcher.clearRequest(reqID, (byte) kind);
			}
			return 0;
		case 0x0F03: // EventRequest.ClearAllBreakpoints
			EventDispatcher.clearAllRequests(2);
			return 0;
		case 0x1001: // StackFrame.GetValues
			return frameValues(r4(), r8(), r4());
		case 0x1002: // StackFrame.SetValues
			return setFrameValues(r4(), r8(), r4());
		case 0x1003: // StackFrame.ThisObject
			int[] v = new int[3];
			int error = frameError(EventAndRequestState.getValueByStackFrame(r4(), r8(), 0, 'L', true, v));
			if (error == 0) {
				writeValue(v[0] == 0 ? 'L' : v[0], 0, v[2]);
			}
			return error;
		case 0x1004: // StackFrame.PopFrames
			return frameError(EventAndRequestState.popFrames(r4(), r8()));
		case 0x1101: // ClassObjectReference.ReflectedType
			int reflected = EventAndRequestState.getTypeIDFromClassObject(r4());
			if (reflected == -1) {
				return 20;
			}
			writeType(reflected);
			return 0;
		default:
			return 99; // NOT_IMPLEMENTED
		}
	}

	private static int intOrError(int value, int error) {
		if (value < 0) {
			return error;
		}
		w4(value);
		return 0;
	}

	private static int capabilities(int count) {
		for (int i = 0; i < count; i++) {
			w1(i < 2 || count == 32 && i == 10 ? 1 : 0); // canWatchFieldModification and Access, canPopFrames (11th new)
		}
		return 0;
	}

	private static int classesBySignature() {
		byte[] signature = rBytes();
		int n = signature.length, from = 0;
		if (n > 1 && signature[0] == 'L') {
			from = 1;
			n -= 2;
		}
		int[] ids = null;
		if (n > 1) {
			char[] name = new char[n];
			for (int i = 0; i < n; i++) {
				name[i] = (char) (signature[from + i] & 0xFF);
			}
			ids = EventAndRequestState.getTypeIDFromName(name);
		}
		n = ids == null ? 0 : ids.length;
		w4(n);
		for (int i = 0; i < n; i++) {
			writeType(ids[i]);
			w4(EventAndRequestState.getInitializationStatus(ids[i]));
		}
		return 0;
	}

	private static int allClasses(boolean generic) {
		int[] ids = EventAndRequestState.allClassesIds();
		int count = 0, countAt = outLen;
		w4(0);
		for (int i = 0; i < ids.length; i++) {
			int tag = EventAndRequestState.getTypeTag(ids[i]);
			byte[] signature = tag < 0 ? null : EventAndRequestState.getTypeSignatureByTypeID(ids[i]);
			if (signature != null) {
				writeType(tag, ids[i]);
				writeUtf(signature);
				if (generic) {
					writeString("");
				}
				w4(EventAndRequestState.getInitializationStatus(ids[i]));
				count++;
			}
		}
		w4(countAt, count);
		return 0;
	}

	/** methods or fields declared by a type */
	private static int members(boolean methods, boolean generic) {
		int type = r4();
		int n = methods ? EventAndRequestState.getNbMethodsLocally(type)
				: EventAndRequestState.getNbFieldsLocally(type);
		if (n == -1) {
			return 21;
		}
		n = n < 0 ? 0 : n;
		w4(n);
		for (int i = 0; i < n; i++) {
			w8((long) type << 32 | i);
			if (methods) {
				writeUtf(EventAndRequestState.getMethodName(type, i));
				writeUtf(EventAndRequestState.getMethodSignature(type, i));
			} else {
				writeUtf(EventAndRequestState.getFieldName(type, i));
				writeUtf(EventAndRequestState.getFieldSignature(type, i));
			}
			if (generic) {
				writeString("");
			}
			w4((methods ? EventAndRequestState.getMethodModBits(type, i)
					: EventAndRequestState.getFieldModBits(type, i)) & 0xFFFF);
		}
		return 0;
	}

	private static int sourceFile(int type) {
		int tag = EventAndRequestState.getTypeTag(type);
		if (tag < 0) {
			return 21;
		}
		int file = tag == 3 ? -1 : EventAndRequestState.sourceFile(type); // arrays have no class file
		if (file == -1) {
			return 101; // ABSENT_INFORMATION
		}
		writeString(EventAndRequestState.getInternalName(file));
		return 0;
	}

	private static int lineTable(int type, int method) {
		int n = EventAndRequestState.nbLines(type, method);
		if (n < 0) { // with no line, the table still gives the first and last index
			return n == -2 ? 511 : 23;
		}
		long[] t = new long[2 + 2 * n];
		EventAndRequestState.lineTable(type, method, t);
		// the debugger maps an index to the line of the closest entry before it: sort by index
		for (int i = 3; i < t.length; i += 2) {
			long index = t[i - 1], line = t[i];
			int j = i;
			for (; j > 3 && t[j - 3] > index; j -= 2) {
				t[j - 1] = t[j - 3];
				t[j] = t[j - 2];
			}
			t[j - 1] = index;
			t[j] = line;
		}
		w8(t[0]);
		w8(t[1]);
		w4(n);
		for (int i = 2; i < t.length; i += 2) {
			w8(t[i]);
			w4((int) t[i + 1]);
		}
		return 0;
	}

	private static int variableTable(int type, int method, boolean generic) {
		if (EventAndRequestState.getMethodModBits(type, method) == -1) {
			return 23;
		}
		long[] t = EventAndRequestState.variableTable(type, method);
		if (t == null || t.length == 0) {
			return 101; // ABSENT_INFORMATION
		}
		w4(EventAndRequestState.getSlotsAndArgsInfosByMethod(type, method)[0]);
		w4(t.length / 5);
		for (int i = 0; i < t.length; i += 5) {
			w8(t[i]);
			writeString(EventAndRequestState.getInternalName((int) t[i + 1]));
			writeString(EventAndRequestState.getInternalName((int) t[i + 2]));
			if (generic) {
				writeString("");
			}
			w4((int) t[i + 3]);
			w4((int) t[i + 4]);
		}
		return 0;
	}

	private static int frames(int thread, int start, int length) {
		int n = EventAndRequestState.getNbStackFrames(thread);
		if (n < 0) {
			return 10;
		}
		if (length == -1) {
			length = n - start;
		}
		if (start < 0 || length < 0 || start + length > n) {
			return 504; // INVALID_LENGTH
		}
		long[] f = new long[6 * length];
		n = length == 0 ? 0 : EventAndRequestState.getFrames(thread, f, start, length);
		if (n < 0) {
			return 13; // THREAD_NOT_SUSPENDED
		}
		w4(n);
		for (int i = 0; i < 6 * n; i += 6) {
			w8(f[i]);
			writeLocation((byte) f[i + 1], (int) f[i + 2], (int) f[i + 3], (int) f[i + 4], f[i + 5]);
		}
		return 0;
	}

	private static int frameValues(int thread, long frame, int n) {
		w4(n);
		int[] v = new int[3];
		for (int i = 0; i < n; i++) {
			int slot = r4(), tag = r1();
			v[0] = 0;
			int error = frameError(EventAndRequestState.getValueByStackFrame(thread, frame, slot, tag, false, v));
			if (error != 0) {
				return error;
			}
			writeValue(v[0], v[1], v[2]);
		}
		return 0;
	}

	private static int frameError(int result) {
		return result == 0 ? 0 : result == -1 ? 10 : result == -3 ? 35 : result == -4 ? 34 : 30;
	}

	private static int setFrameValues(int thread, long frame, int n) {
		for (int i = 0; i < n; i++) {
			int slot = r4(), tag = r1();
			int error = frameError(
					EventAndRequestState.setValueByStackFrame(thread, frame, slot, (byte) tag, rValue(tag)));
			if (error != 0) {
				return error;
			}
		}
		return 0;
	}

	/** values of fields of an object, or static ones (object 0) */
	private static int fieldValues(int object) {
		int n = r4();
		w4(n);
		int[] v = new int[3];
		for (int i = 0; i < n; i++) {
			long field = r8();
			int result = EventAndRequestState.getFieldValue(object, (int) (field >>> 32), (int) field, v);
			if (result < 0) {
				return result == -1 ? 25 : 20;
			}
			writeValue(v[0], v[1], v[2]);
		}
		return 0;
	}

	/** sets fields of an object, or static ones (object 0) */
	private static int setFields(int object) {
		for (int n = r4(); --n >= 0;) {
			long field = r8();
			byte[] signature = EventAndRequestState.getFieldSignature((int) (field >>> 32), (int) field);
			if (signature == null) {
				return 25;
			}
			int result = EventAndRequestState.setFieldValue(object, (int) (field >>> 32), (int) field,
					rValue(signature[0]) << 64 - 8 * valueSize(signature[0]));
			if (result < 0) {
				return result == -1 ? 25 : 20;
			}
		}
		return 0;
	}

	/** calls the method that comes next in the packet, with its arguments, on an object (0: none) */
	private static int invoke(int object, int thread) {
		long method = r8();
		int from = inPos + 4;
		for (int n = r4(); --n >= 0;) {
			int size = valueSize(r1()); // not inPos += valueSize(r1()), which loses the move of r1
			inPos += size;
		}
		byte[] args = new byte[inPos - from];
		System.arraycopy(in, from, args, 0, args.length);
		long[] result = new long[2];
		int tag = EventAndRequestState.invokeMethod(object, thread, (int) (method >>> 32), (int) method, args, result);
		if (tag < 0) {
			return tag == -3 ? 23 : tag == -8 ? 34 : 20;
		}
		writeValue(tag, (int) (result[0] >>> 32), (int) result[0]);
		writeValue('L', 0, (int) result[1]);
		return 0;
	}

	private static int setArrayValues(int array, int first, int n) {
		byte[] signature = signature(EventAndRequestState.getType(array));
		if (signature == null) {
			return 508;
		}
		for (int i = 0; i < n; i++) {
			int result = EventAndRequestState.setArrayValue(array, first + i, rValue(signature[1]));
			if (result < 0) {
				return result == -2 ? 503 : 508;
			}
		}
		return 0;
	}

	private static int arrayValues(int array, int first, int length) {
		int[] b = new int[2 + 3 * length];
		int result = EventAndRequestState.getArrayValues(array, first, length, b);
		if (result < 0) {
			return result == -1 ? 504 : 508;
		}
		int tag = b[0];
		w1(tag);
		w4(length);
		boolean primitive = tag != 'L' && tag != 's' && tag != 't' && tag != 'c' && tag != '[';
		for (int i = 0; i < length; i++) {
			if (primitive) {
				writeUntagged(tag, b[2 + 2 * i], b[3 + 2 * i]);
			} else {
				writeValue(b[2 + 3 * i], 0, b[4 + 3 * i]);
			}
		}
		return 0;
	}

	/** @return the IST kind of a JDWP event kind (as ist.jdwp.EventTools), -1 if none */
	private static int istKind(int kind) {
		switch (kind) {
		case 90: return 0;
		case 99: return 1;
		case 6: return 2;
		case 7: return 3;
		case 8: return 4;
		case 9: return 5;
		case 20: return 6;
		case 21: return 7;
		case 4: return 8;
		case 2: return 9;
		case 1: return 10;
		case 40: return 11;
		case 41: return 12;
		default: return -1;
		}
	}

	private static int setRequest() {
		int kind = r1(), policy = r1(), count = r4();
		int ist = istKind(kind);
		if (ist < 0) {
			return 102; // INVALID_EVENT_TYPE
		}
		// request ids carry the IST kind (EventFilter.removeDiplicates reads it back)
		int reqID = ist << 28 | ++nextRequest & 0xFFFFFFF;
		int modifiers = inPos;
		String prepared = modifiers(0, count, false, null);
		// S3 reports a ClassPrepare only to a request that names classes: keep the others here
		if (kind != 8 || prepared != null) {
			int evReqID = EventDispatcher.eventRequest(reqID, (byte) kind, (byte) policy);
			inPos = modifiers;
			String[] kept = kind == 1 ? new String[count] : null;
			modifiers(evReqID, count, true, kept);
			int error = modifierError != 0 ? modifierError : EventDispatcher.finalizeEventRequest(evReqID);
			if (error != 0) {
				EventDispatcher.clearRequest(reqID, (byte) kind);
				return error < 0 ? 103 : error;
			}
			if (kind == 1) {
				stepRequest = reqID;
				stepPolicy = policy;
				stepClasses = kept;
				steppingOut = false;
			}
			if (kind == 8 && prepared.length() > 0) {
				// S3 loads the class named by the request: report it, the debugger sets its deferred breakpoints
				char[] name = new char[prepared.length()];
				for (int i = 0; i < name.length; i++) {
					char c = prepared.charAt(i);
					name[i] = c == '.' ? '/' : c;
				}
				preparedRequest = reqID;
				preparedTypes = EventAndRequestState.getTypeIDFromName(name);
			}
		}
		w4(reqID);
		return 0;
	}

	private static int modifierError;

	/**
	 * Reads the modifiers of a request and, when apply, adds them to S3's request evReqID, but the class filters of
	 * a step, which go to kept instead ('+' pattern: match, '-' pattern: exclude).
	 * @return for a request that names classes, the class that it names exactly or "", else null
	 */
	private static String modifiers(int evReqID, int count, boolean apply, String[] kept) {
		String classes = null;
		modifierError = 0;
		for (int i = 0; i < count; i++) {
			int error = 0, kind = r1();
			switch (kind) {
			case 1: { // Count
				int n = r4();
				if (apply) {
					error = EventDispatcher.addCountModifier(evReqID, n);
				}
				break;
			}
			case 2: // Conditional: not supported, ignored
				r4();
				break;
			case 3: { // ThreadOnly
				int thread = r4();
				if (apply) {
					error = EventDispatcher.addThreadOnlyModifier(evReqID, thread);
				}
				break;
			}
			case 4: { // ClassOnly
				int type = r4();
				classes = classes == null ? "" : classes;
				if (apply) {
					error = EventDispatcher.addClassOnlyModifier(evReqID, type);
				}
				break;
			}
			case 5: // ClassMatch
			case 6: { // ClassExclude
				String pattern = rString();
				int n = pattern.length();
				if (kind == 5 && n > 0 && pattern.charAt(0) != '*' && pattern.charAt(n - 1) != '*') {
					classes = pattern;
				} else {
					classes = classes == null ? "" : classes;
				}
				if (kept != null) {
					kept[i] = (kind == 5 ? "+" : "-") + pattern;
				} else if (apply) {
					error = kind == 5 ? EventDispatcher.addClassMatchModifier(evReqID, pattern)
							: EventDispatcher.addClassExcludeModifier(evReqID, pattern);
				}
				break;
			}
			case 7: { // LocationOnly
				int tag = r1(), type = r4();
				long method = r8(), index = r8();
				if (apply) {
					error = EventDispatcher.addLocationOnlyModifier(evReqID, (byte) tag, type, (int) (method >>> 32),
							(int) method, index);
				}
				break;
			}
			case 8: { // ExceptionOnly
				int type = r4(), caught = r1(), uncaught = r1();
				if (apply) {
					error = EventDispatcher.addExceptionOnlyModifier(evReqID, type, caught != 0, uncaught != 0);
				}
				break;
			}
			case 9: { // FieldOnly
				int type = r4();
				long field = r8();
				if (apply) {
					error = EventDispatcher.addFieldOnlyModifier(evReqID, type, (int) field);
				}
				break;
			}
			case 10: { // Step
				int thread = r4(), size = r4(), depth = r4();
				if (apply) {
					error = EventDispatcher.addStepModifier(evReqID, thread, size, depth);
					stepThread = thread;
					stepSize = size;
					stepDepth = depth;
				}
				break;
			}
			case 11: { // InstanceOnly
				int object = r4();
				if (apply) {
					error = EventDispatcher.addInstanceOnlyModifier(evReqID, object);
				}
				break;
			}
			default: // SourceNameMatch (12): not supported, ignored
				rBytes();
				break;
			}
			if (error != 0 && modifierError == 0) {
				modifierError = error;
			}
		}
		return classes;
	}

	/** the last step request: its id, suspend policy, thread, size, depth and kept class filters */
	private static int stepRequest, stepPolicy, stepThread, stepSize, stepDepth;
	private static String[] stepClasses;

	/** whether S3 steps out of a class that the step excludes */
	private static boolean steppingOut;

	/**
	 * A step that ends in a class that the step request excludes is not reported (S3 can't skip it): as a JVM, the
	 * agent steps on out of the class, then, back in the middle of a line, on as the request asks, until the step
	 * ends in a class that the request allows, where a line starts (or anywhere for a step out), or the thread ends.
	 * @return true if the step goes on, false if its event is to be sent
	 */
	public static boolean stepsOn(int reqID, int type, int method, long index) {
		if (reqID != stepRequest) {
			return false;
		}
		boolean out = excluded(type);
		if (!out && (!steppingOut || stepDepth == 2 || lineStart(type, method, index))) {
			return false;
		}
		steppingOut = out;
		int evReqID = EventDispatcher.eventRequest(reqID, (byte) 1, (byte) stepPolicy);
		EventDispatcher.addCountModifier(evReqID, 1);
		EventDispatcher.addStepModifier(evReqID, stepThread, stepSize, out ? 2 : stepDepth); // 2: out
		EventDispatcher.finalizeEventRequest(evReqID);
		if (stepPolicy == 2) {
			EventAndRequestState.resumeVM();
		} else if (stepPolicy == 1) {
			EventAndRequestState.resumeThread(stepThread);
		}
		return true;
	}

	/** @return whether the step request excludes the type (patterns: exact, or with '*' first or last) */
	private static boolean excluded(int type) {
		byte[] signature = signature(type);
		char[] name = new char[signature.length - 2];
		for (int i = 0; i < name.length; i++) {
			char c = (char) signature[i + 1];
			name[i] = c == '/' ? '.' : c;
		}
		String s = new String(name);
		for (int i = 0; i < stepClasses.length; i++) {
			String p = stepClasses[i];
			if (p != null) {
				boolean exclude = p.charAt(0) == '-';
				p = p.substring(1);
				boolean match = p.startsWith("*") ? s.endsWith(p.substring(1))
						: p.endsWith("*") ? s.startsWith(p.substring(0, p.length() - 1)) : s.equals(p);
				if (match == exclude) {
					return true;
				}
			}
		}
		return false;
	}

	/** @return whether a line of the method starts at index */
	private static boolean lineStart(int type, int method, long index) {
		int n = EventAndRequestState.nbLines(type, method);
		if (n <= 0) {
			return false;
		}
		long[] t = new long[2 + 2 * n];
		EventAndRequestState.lineTable(type, method, t);
		for (int i = 2; i < t.length; i += 2) {
			if (t[i] == index) {
				return true;
			}
		}
		return false;
	}

	// ------ values and ids written for EventDispatcher too

	/** @return the JVM signature of a type, null if there is no such type */
	public static byte[] signature(int type) {
		return EventAndRequestState.getTypeSignatureByTypeID(type);
	}

	/** writes a reference type tag and id */
	public static void writeType(int type) {
		writeType(EventAndRequestState.getTypeTag(type), type);
	}

	public static void writeType(int tag, int type) {
		if (!reported(type)) {
			if (reportedCount == reported.length) {
				int[] r = new int[2 * reportedCount];
				System.arraycopy(reported, 0, r, 0, reportedCount);
				reported = r;
			}
			reported[reportedCount++] = type;
		}
		w1(tag);
		w4(type);
	}

	private static boolean reported(int type) {
		for (int i = 0; i < reportedCount; i++) {
			if (reported[i] == type) {
				return true;
			}
		}
		return false;
	}

	public static void writeLocation(byte tag, int classID, int realMethodClassID, int methodID, long index) {
		w1(tag);
		w4(classID);
		w8((long) realMethodClassID << 32 | methodID & 0xFFFFFFFFL);
		w8(index);
	}

	/** writes a tagged value; high and low hold a long or a double, low any other value */
	public static void writeValue(int tag, int high, int low) {
		w1(tag);
		writeUntagged(tag, high, low);
	}

	/** @return the size of an untagged value on the wire */
	private static int valueSize(int tag) {
		return tag == 'V' ? 0 : tag == 'B' || tag == 'Z' ? 1 : tag == 'C' || tag == 'S' ? 2
				: tag == 'J' || tag == 'D' ? 8 : 4;
	}

	private static void writeUntagged(int tag, int high, int low) {
		switch (tag) {
		case 'V':
			break;
		case 'B':
		case 'Z':
			w1(low);
			break;
		case 'C':
		case 'S':
			w1(low >> 8);
			w1(low);
			break;
		case 'J':
		case 'D':
			w4(high);
			w4(low);
			break;
		default:
			w4(low);
			break;
		}
	}

	private static void writeIds(int[] ids) {
		w4(ids.length);
		for (int i = 0; i < ids.length; i++) {
			w4(ids[i]);
		}
	}

	/** @return the UTF-8 bytes of a string of the application, null if there is no such string */
	private static byte[] stringBytes(int string) {
		int n = EventAndRequestState.getStringLength(string);
		if (n < 0) {
			return null;
		}
		byte[] b = new byte[n];
		return EventAndRequestState.getStringChars(string, b, 0) == 0 ? null : b;
	}

	// ------ packets

	/** starts a command packet */
	public static void command(int set, int cmd) {
		outLen = 11;
		w4(4, nextPacket++);
		out[8] = 0;
		out[9] = (byte) set;
		out[10] = (byte) cmd;
	}

	/** sends the packet written */
	public static void send() {
		w4(0, outLen);
		NetworkDriver.write(socket, out, 0, outLen);
		NetworkDriver.flush(socket);
	}

	public static void w1(int v) {
		if (outLen == out.length) {
			byte[] b = new byte[2 * outLen];
			System.arraycopy(out, 0, b, 0, outLen);
			out = b;
		}
		out[outLen++] = (byte) v;
	}

	public static void w4(int v) {
		w1(v >> 24);
		w1(v >> 16);
		w1(v >> 8);
		w1(v);
	}

	public static void w8(long v) {
		w4((int) (v >>> 32));
		w4((int) v);
	}

	private static void w4(int at, int v) {
		out[at] = (byte) (v >> 24);
		out[at + 1] = (byte) (v >> 16);
		out[at + 2] = (byte) (v >> 8);
		out[at + 3] = (byte) v;
	}

	/** writes a JDWP string (null: empty) */
	public static void writeUtf(byte[] b) {
		int n = b == null ? 0 : b.length;
		w4(n);
		for (int i = 0; i < n; i++) {
			w1(b[i]);
		}
	}

	private static void writeString(String s) {
		writeUtf(s == null ? null : Tools.getUTFBytes(s));
	}

	private static int i4(byte[] b, int at) {
		return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | b[at + 3] & 0xFF;
	}

	private static int r1() {
		return in[inPos++] & 0xFF;
	}

	private static int r4() {
		inPos += 4;
		return i4(in, inPos - 4);
	}

	private static long r8() {
		long high = r4();
		return high << 32 | r4() & 0xFFFFFFFFL;
	}

	/** reads an untagged value: a long or a double whole, any other value in the low bits */
	private static long rValue(int tag) {
		long v = 0;
		for (int n = valueSize(tag); --n >= 0;) {
			v = v << 8 | r1();
		}
		return tag == 'B' ? (byte) v : tag == 'S' ? (short) v : v;
	}

	private static byte[] rBytes() {
		byte[] b = new byte[r4()];
		System.arraycopy(in, inPos, b, 0, b.length);
		inPos += b.length;
		return b;
	}

	/** reads a JDWP string (UTF-8) */
	private static String rString() {
		byte[] b = rBytes();
		char[] c = new char[b.length];
		int n = 0;
		for (int i = 0; i < b.length; i++) {
			int x = b[i] & 0xFF;
			if (x >= 0xE0) {
				x = (x & 0x0F) << 12 | (b[++i] & 0x3F) << 6 | b[++i] & 0x3F;
			} else if (x >= 0xC0) {
				x = (x & 0x1F) << 6 | b[++i] & 0x3F;
			}
			c[n++] = (char) x;
		}
		return new String(c, 0, n);
	}
}
