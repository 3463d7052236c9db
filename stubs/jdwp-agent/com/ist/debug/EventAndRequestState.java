/*
 * Stands in for com.ist.debug.EventAndRequestState of S3's JDWP agent, outside code that is not in
 * the repository: the natives through which the agent reads and drives the simulated VM. S3 binds
 * them by class and method name (ist.s3.lang.java.JavaNativesPoolDebug); the descriptors follow
 * what each native pops and pushes. Ids: object, thread and string ids are S3 debugger handles,
 * type ids are S3 type ids, methods and fields are indexes in their type.
 */
package com.ist.debug;

public class EventAndRequestState {
	static native int[] allThreadsIds();

	static native int[] allClassesIds();

	/** ids of the types named name ('/' form; loads them) */
	static native int[] getTypeIDFromName(char[] name);

	static native byte[] getTypeSignatureByTypeID(int typeID);

	static native int getTypeTag(int typeID);

	static native int getTypeModBits(int typeID);

	static native int getInitializationStatus(int typeID);

	static native int getSuperClass(int typeID);

	static native int[] getInterfacesLocally(int typeID);

	/** symbol of the source file, -1 if none */
	static native int sourceFile(int typeID);

	/** the string of a symbol (name, descriptor, source file) */
	static native String getInternalName(int symbol);

	static native int getType(int object);

	static native int getStringLength(int string);

	static native int getStringChars(int string, byte[] buffer, int offset);

	static native int getArrayLength(int array);

	/** fills {tag, count, values...}: two ints per base type value, {tag, 0, handle} per object */
	static native int getArrayValues(int array, int first, int count, int[] buffer);

	static native void holdEvents(boolean hold);

	static native int getThreadNameID(int thread);

	/** JDWP thread status, | 8 when suspended */
	static native int getThreadStatus(int thread);

	static native int getSuspendCount(int thread);

	static native int getNbStackFrames(int thread);

	/** fills 6 longs per frame: frame id, type tag, class, declaring class, method, index */
	static native int getFrames(int thread, long[] buffer, int start, int length);

	/** fills {tag, high, low} */
	static native int getValueByStackFrame(int thread, long frame, int slot, int tag, boolean isReceiver, int[] value);

	static native int getNbMethodsLocally(int typeID);

	static native byte[] getMethodName(int typeID, int method);

	static native byte[] getMethodSignature(int typeID, int method);

	static native int getMethodModBits(int typeID, int method);

	/** {number of argument slots, number of local variables} */
	static native int[] getSlotsAndArgsInfosByMethod(int typeID, int method);

	/** 5 longs per variable: start, name symbol, descriptor symbol, length, slot */
	static native long[] variableTable(int typeID, int method);

	static native int nbLines(int typeID, int method);

	/** fills {start, end, then index and line per line} */
	static native int lineTable(int typeID, int method, long[] table);

	static native int getNbFieldsLocally(int typeID);

	static native byte[] getFieldName(int typeID, int field);

	static native byte[] getFieldSignature(int typeID, int field);

	static native int getFieldModBits(int typeID, int field);

	static native void suspendVM();

	static native int suspendThread(int thread);

	static native void resumeVM();

	static native int resumeThread(int thread);
}
