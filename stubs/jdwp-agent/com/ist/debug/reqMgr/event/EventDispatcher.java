/*
 * Stands in for com.ist.debug.reqMgr.event.EventDispatcher of S3's JDWP agent, outside code that is
 * not in the repository. Its natives (ist.s3.lang.java.JavaNativesPoolDebug) set and clear S3's
 * event requests; S3 calls back its produce*Event methods (ist.s3.debug.DebugInterface looks them up
 * by name and descriptor) from produceEvents, and each sends one JDWP Event.Composite packet (none
 * for a step that the agent goes on with, DebugThread.stepsOn).
 */
package com.ist.debug.reqMgr.event;

import com.ist.debug.DebugThread;

public class EventDispatcher {
	/** thread of the VMStart event: S3 reports its start again, which must not resume the VM */
	private int vmStartThread;

	/** @return the internal id of the new request, to which modifiers are added */
	public static native int eventRequest(int reqID, byte eventKind, byte suspendPolicy);

	public static native void clearRequest(int reqID, byte eventKind);

	/** -1: all kinds */
	public static native void clearAllRequests(int eventKind);

	public static native int addCountModifier(int evReqID, int count);

	public static native int addThreadOnlyModifier(int evReqID, int thread);

	public static native int addClassOnlyModifier(int evReqID, int typeID);

	public static native int addClassMatchModifier(int evReqID, String pattern);

	public static native int addClassExcludeModifier(int evReqID, String pattern);

	public static native int addLocationOnlyModifier(int evReqID, byte typeTag, int classID, int realMethodClassID,
			int methodID, long index);

	public static native int addExceptionOnlyModifier(int evReqID, int typeID, boolean caught, boolean uncaught);

	public static native int addFieldOnlyModifier(int evReqID, int typeID, int fieldID);

	public static native int addStepModifier(int evReqID, int thread, int size, int depth);

	public static native int addInstanceOnlyModifier(int evReqID, int object);

	/** @return the JDWP error of the request, 0 if none */
	public static native int finalizeEventRequest(int evReqID);

	/** calls back this dispatcher for each event to send */
	public static native void produceEvents(EventDispatcher dispatcher);

	public void produceVMStartEvent(int reqID, int thread, int suspendPolicy) {
		vmStartThread = thread;
		// with -Xdebug, S3 suspends the VM at start
		begin(2, 90, reqID, thread);
		DebugThread.send();
	}

	public void produceVMDeathEvent(int reqID, int suspendPolicy) {
		begin(suspendPolicy, 99, reqID, 0);
		DebugThread.send();
	}

	public void produceThreadStartEvent(int reqID, int thread, int suspendPolicy) {
		begin(thread == vmStartThread ? 0 : suspendPolicy, 6, reqID, thread);
		DebugThread.send();
	}

	public void produceThreadDeathEvent(int reqID, int thread, int suspendPolicy) {
		begin(suspendPolicy, 7, reqID, thread);
		DebugThread.send();
	}

	public void produceClassUnloadEvent(int reqID, int signature, int suspendPolicy) {
		begin(suspendPolicy, 9, reqID, 0);
		DebugThread.writeUtf(new byte[0]);
		DebugThread.send();
	}

	public void produceClassPrepareEvent(int reqID, int thread, byte typeTag, int typeID, int name, int status,
			int suspendPolicy) {
		begin(suspendPolicy, 8, reqID, thread);
		DebugThread.writeType(typeTag, typeID);
		DebugThread.writeUtf(DebugThread.signature(typeID));
		DebugThread.w4(status);
		DebugThread.send();
	}

	/** ClassPrepare of a type that S3 loaded for a request of the debugger: the VM goes on as it is */
	public void prepared(int reqID, byte typeTag, int typeID, int status) {
		produceClassPrepareEvent(reqID, vmStartThread, typeTag, typeID, 0, status, 0);
	}

	public void produceSingleStepEvent(int reqID, int thread, byte tag, int classID, int realMethodClassID,
			int methodID, long index, int suspendPolicy) {
		if (DebugThread.stepsOn(reqID, classID, methodID, index)) {
			return;
		}
		located(suspendPolicy, 1, reqID, thread, tag, classID, realMethodClassID, methodID, index);
		DebugThread.send();
	}

	public void produceBreakpointEvent(int reqID, int thread, byte tag, int classID, int realMethodClassID,
			int methodID, long index, int suspendPolicy) {
		located(suspendPolicy, 2, reqID, thread, tag, classID, realMethodClassID, methodID, index);
		DebugThread.send();
	}

	public void produceMethodEntryEvent(int reqID, int thread, byte tag, int classID, int realMethodClassID,
			int methodID, long index, int suspendPolicy) {
		located(suspendPolicy, 40, reqID, thread, tag, classID, realMethodClassID, methodID, index);
		DebugThread.send();
	}

	public void produceMethodExitEvent(int reqID, int thread, byte tag, int classID, int realMethodClassID,
			int methodID, long index, int suspendPolicy) {
		located(suspendPolicy, 41, reqID, thread, tag, classID, realMethodClassID, methodID, index);
		DebugThread.send();
	}

	public void produceExceptionEvent(int reqID, int thread, byte tag, int classID, int realMethodClassID,
			int methodID, long index, byte exceptionTag, int exception, byte catchTag, int catchClassID,
			int catchRealMethodClassID, int catchMethodID, long catchIndex, int suspendPolicy) {
		located(suspendPolicy, 4, reqID, thread, tag, classID, realMethodClassID, methodID, index);
		DebugThread.w1(exceptionTag);
		DebugThread.w4(exception);
		DebugThread.writeLocation(catchTag, catchClassID, catchRealMethodClassID, catchMethodID, catchIndex);
		DebugThread.send();
	}

	public void produceFieldAccessEvent(int reqID, int thread, byte tag, int classID, int realMethodClassID,
			int methodID, long index, byte refTypeTag, int typeID, int fieldID, byte objectTag, int object,
			int suspendPolicy) {
		field(suspendPolicy, 20, reqID, thread, tag, classID, realMethodClassID, methodID, index, refTypeTag, typeID,
				fieldID, objectTag, object);
		DebugThread.send();
	}

	public void produceFieldModificationEvent(int reqID, int thread, byte tag, int classID, int realMethodClassID,
			int methodID, long index, byte refTypeTag, int typeID, int fieldID, byte objectTag, int object,
			byte valueTag, long value, int suspendPolicy) {
		field(suspendPolicy, 21, reqID, thread, tag, classID, realMethodClassID, methodID, index, refTypeTag, typeID,
				fieldID, objectTag, object);
		DebugThread.writeValue(valueTag, (int) (value >>> 32), (int) value);
		DebugThread.send();
	}

	private void field(int suspendPolicy, int kind, int reqID, int thread, byte tag, int classID,
			int realMethodClassID, int methodID, long index, byte refTypeTag, int typeID, int fieldID,
			byte objectTag, int object) {
		located(suspendPolicy, kind, reqID, thread, tag, classID, realMethodClassID, methodID, index);
		DebugThread.w1(refTypeTag);
		DebugThread.w4(typeID);
		DebugThread.w8(((long) typeID << 32) | (fieldID & 0xFFFFFFFFL));
		DebugThread.w1(objectTag);
		DebugThread.w4(object);
	}

	private void located(int suspendPolicy, int kind, int reqID, int thread, byte tag, int classID,
			int realMethodClassID, int methodID, long index) {
		begin(suspendPolicy, kind, reqID, thread);
		DebugThread.writeLocation(tag, classID, realMethodClassID, methodID, index);
	}

	/** starts an Event.Composite command of one event (VMDeath and ClassUnload events have no thread) */
	private void begin(int suspendPolicy, int kind, int reqID, int thread) {
		DebugThread.command(64, 100);
		DebugThread.w1(suspendPolicy);
		DebugThread.w4(1);
		DebugThread.w1(kind);
		DebugThread.w4(reqID);
		if (kind != 99 && kind != 9) {
			DebugThread.w4(thread);
		}
	}
}
