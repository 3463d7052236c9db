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

	/** the handle of the Class object of a type, < 0 if none */
	static native int getClassObjectByTypeID(int typeID);

	/** the type of a Class object, -1 if it is none */
	static native int getTypeIDFromClassObject(int classObject);

	/** the handle of a new string of the application, from chars start to stop of a byte array */
	static native int createString(byte[] bytes, int start, int stop);

	static native int getStringLength(int string);

	static native int getStringChars(int string, byte[] buffer, int offset);

	static native int getArrayLength(int array);

	/** fills {tag, count, values...}: two ints per base type value, {tag, 0, handle} per object */
	static native int getArrayValues(int array, int first, int count, int[] buffer);

	/** value: a long or a double whole, any other value in the low bits */
	static native int setArrayValue(int array, int index, long value);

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

	/** value: a long or a double whole, any other value in the low bits */
	static native int setValueByStackFrame(int thread, long frame, int slot, byte tag, long value);

	/** pops the frames of a thread down to the frame, which it pops too */
	static native int popFrames(int thread, long frame);

	/** throws an exception in a thread */
	static native int throwException(int thread, int exception);

	/**
	 * calls a method of a type, on an object (0: none), in the thread; args hold tagged values as on the wire
	 * @return the tag of the result, which result[0] holds (result[1]: the exception thrown, if any), < 0 on failure
	 */
	static native int invokeMethod(int object, int thread, int typeID, int method, byte[] args, long[] result);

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

	/** fills {tag, high, low} with the value of a field of an object (0: a static field) */
	static native int getFieldValue(int object, int typeID, int field, int[] value);

	/** value: the bytes of the value from the high end, as on the wire; object 0 for a static field */
	static native int setFieldValue(int object, int typeID, int field, long value);

	static native void suspendVM();

	static native int suspendThread(int thread);

	static native void resumeVM();

	static native int resumeThread(int thread);
}
