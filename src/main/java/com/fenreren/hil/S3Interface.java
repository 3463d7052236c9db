package com.fenreren.hil;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroArraySupport;
import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.S3;
import ist.s3.S3I2jNatives;
import ist.s3.lang.java.JavaNativesPool;
import ist.s3.load.Loader;
import ist.s3.natives.NativesResolverI2jNatives;
import ist.s3.proc.Interpretor;
import ist.s3.threads.S3Scheduler;

import java.lang.reflect.Array;
import java.util.Deque;
import java.util.LinkedList;

/**
 * Interface to bind the S3 natives to the S3 native interface.
 */
public class S3Interface {

	/* Arrays split prototype */
	private static final int ARRAYSP_HEADER_LENGTH = 76 ;

	private static final Deque<StopListener> stopListeners = new LinkedList<StopListener>();

	/**
	 * Tests if the object is immortal.
	 * @param javaObject java object
	 * @return false if the object is not allocated into S3 immortal memory.
	 */
	public static boolean isImmortal(Object javaObject) {
		// Takes the same lock that getS3ArrayPtrFromArray holds while it reads the object-to-ID
		// and object-to-handle maps.
		synchronized (NativesResolverI2jNatives.nativeResolverMonitor) {
			return (NativesResolverI2jNatives.immortalObjectToID.at(javaObject) != null);
		}
	}



	/**
	 * Refresh an array from the S3 memory heap to Java memory heap.
	 * @param arrayObject Java array to refresh
	 */
	public static void refreshContent(Object arrayObject){
		int start = 0 ;
		// Covers the whole array. A zero-length array gives an empty range and copies nothing.
		int length = java.lang.reflect.Array.getLength(arrayObject);
		S3Interface.refreshContent(arrayObject, start, length) ;
	}

	/**
	 * Refresh an array from the S3 memory heap to Java memory heap.
	 * (while an immortal array is not and will not be modified externally in Java, it can be modified inside S3,
	 * so it needs to be refreshed)
	 * @param arrayObject Java array to refresh (array must be in S3 immortal memory)
	 */
	public static void refreshImmortalContent(Object arrayObject){
		// Uses the plain path because getS3ArrayPtrFromArray picks the immortal lookup by itself.
		refreshContent(arrayObject);
	}

	/**
	 * Refresh an array from the S3 memory heap to Java memory heap.
	 * (while an immortal array is not and will not be modified externally in Java, it can be modified inside S3,
	 * so it needs to be refreshed)
	 * @param arrayObject Java array to refresh (array must be in S3 immortal memory)
	 * @param offset the index of the first element of the array to refresh
	 * @param length the number of elements to refresh
	 */
	public static void refreshImmortalContent(Object arrayObject, int offset, int length){
		refreshContent(arrayObject, offset, length);
	}

	/**
	 * Returns the s3Arraypointer from a JavaArray
	 * @param arrayObject Java array you want the S3 ID
	 * @return s3Arraypointer of the arrayobject
	 */
	private static int getS3ArrayPtrFromArray(Object arrayObject){
		int s3ArrayPtr;
		// Immortal arrays are found by ID through the allocator. Other arrays are found through
		// their handle, which is then pinned.
		if(isImmortal(arrayObject)){
			Integer h = null;
			synchronized (NativesResolverI2jNatives.nativeResolverMonitor) {
				h = (Integer) NativesResolverI2jNatives.immortalObjectToID.at(arrayObject);
				//get S3 array pointer
				synchronized (S3Scheduler.monitorGC) {
					s3ArrayPtr = S3.INSTANCE.allocator.getImmortal(h);
				}
			}
		}else{
			Integer handle = null;
			synchronized (NativesResolverI2jNatives.nativeResolverMonitor) {
				handle = (Integer) NativesResolverI2jNatives.nonImmortalObjectToHandle.get(arrayObject);
				//get S3 array pointer
				synchronized (S3Scheduler.monitorGC) {
					// If the array is in neither map, handle is null and unboxing it throws
					// NullPointerException.
					s3ArrayPtr = ist.s3.proc.NativeInterface.pinnedObject(handle);
				}
			}
		}
		return(s3ArrayPtr);
	}

	/**
	 * Refresh an array from the S3 memory heap to Java memory heap.
	 * @param arrayObject Java array to refresh
	 * @param offset start pos
	 * @param len length to refresh from start pos
	 */
	public static void refreshContent(Object arrayObject, int offset, int len) {
		final Interpretor currentInterpretor = S3Scheduler.currentThread();
		// Blocking is switched off for the check and the copy, then switched back on at the end.
		currentInterpretor.blockingOperationOff();
		// The sum check catches int overflow. Offset 2000000000 plus len 2000000000 wraps to
		// -294967296, which would pass the length test.
		if(offset < 0 || len < 0 || (offset+len) > Array.getLength(arrayObject) || offset + len < 0){
			throw new ArrayIndexOutOfBoundsException();
		}
		int s3ArrayPtr = getS3ArrayPtrFromArray(arrayObject);
		refreshContent(arrayObject, s3ArrayPtr, offset, len);
		currentInterpretor.blockingOperationOn();
	}

	/**
	 * Refresh a non immortal array from the S3 memory heap to Java memory heap.
	 * @param arrayObject Java array to refresh (array may be in S3 immortal memory)
	 * @param arrayHandle object handle
	 */
	public static void refreshNonImmortalArrayContent(Object arrayObject, int arrayHandle) {
		// Has no bounds check and no blocking toggle. It always copies the whole array, using a
		// handle the caller supplies.
		int s3ArrayPtr = ist.s3.proc.NativeInterface.pinnedObject(arrayHandle);
		refreshContent(arrayObject, s3ArrayPtr, 0, java.lang.reflect.Array.getLength(arrayObject));
	}

	/**
	 * Refresh an array from the S3 memory to Java memory
	 * @param arrayObject array object (Java)
	 * @param s3ArrayPtr array address in S3
	 * @param offset start pos in array
	 * @param len length to refresh
	 */
	private static void refreshContent(Object arrayObject, int s3ArrayPtr, int offset, int len) {
		// Element i is at s3ArrayPtr + ARRAYSP_HEADER_LENGTH + i * element size. For example, long
		// index 3 is at ptr + 76 + 24. Array types not listed, such as object arrays, are left
		// unchanged.
		final Class<?> theArrayClass = arrayObject.getClass();
		final int end = offset + len;

		if (theArrayClass.equals(boolean[].class)) {
			boolean[] _arrayObject = (boolean[])arrayObject;

			// The pre-increment visits offset through end - 1. When len is 0, the loop visits
			// nothing.
			for (int i = offset - 1; ++i < end;) {
				// Only the byte value 1 reads as true. Any other byte reads as false.
				_arrayObject[i] = Memories.byteMemory[s3ArrayPtr + ARRAYSP_HEADER_LENGTH + i] == 1;
			}

		} else if (theArrayClass.equals(byte[].class)) {
			/* No need to set at size 1 */
			System.arraycopy(Memories.byteMemory, s3ArrayPtr + ARRAYSP_HEADER_LENGTH + offset, arrayObject, offset, len);

		} else if (theArrayClass.equals(char[].class)) {
			char[] _arrayObject = (char[])arrayObject;

			for (int i = offset - 1; ++i < end;) {
				// Chars and shorts take 2 bytes each, hence i << 1.
				_arrayObject[i] = Memories.getChar(s3ArrayPtr + ARRAYSP_HEADER_LENGTH + (i << 1));
			}

		} else if (theArrayClass.equals(short[].class)) {
			short[] _arrayObject = (short[])arrayObject;

			for (int i = offset - 1; ++i < end;) {
				_arrayObject[i] = Memories.getShort(s3ArrayPtr + ARRAYSP_HEADER_LENGTH + (i << 1));
			}

		} else if (theArrayClass.equals(float[].class)) {
			float[] _arrayObject = (float[])arrayObject;

			for (int i = offset - 1; ++i < end;) {
				// intMemory is indexed by 4-byte word, so the byte address is shifted right by 2.
				// This holds for int and float, and it needs s3ArrayPtr to be 4-aligned.
				_arrayObject[i] = Float.intBitsToFloat(Memories.intMemory[(s3ArrayPtr + ARRAYSP_HEADER_LENGTH + (i << 2)) >> 2]);
			}

		} else if (theArrayClass.equals(int[].class)) {
			/* No need to set at size 4 */
			System.arraycopy(
					Memories.intMemory,
					(s3ArrayPtr + ARRAYSP_HEADER_LENGTH + (offset << 2) >> 2),
					arrayObject,
					offset,
					len);

		} else if (theArrayClass.equals(long[].class)) {
			long[] _arrayObject = (long[])arrayObject;

			for (int i = offset - 1; ++i < end;) {
				_arrayObject[i] = Memories.getLong(s3ArrayPtr + ARRAYSP_HEADER_LENGTH + (i << 3));
			}

		} else if (theArrayClass.equals(double[].class)) {
			double[] _arrayObject = (double[])arrayObject;

			for (int i = offset - 1; ++i < end;) {
				_arrayObject[i] = Double.longBitsToDouble(Memories.getLong(s3ArrayPtr + ARRAYSP_HEADER_LENGTH + (i << 3)));
			}
		}

	}

	/**
	 * Flush an array from the Java memory heap to the S3 memory heap.
	 * @param arrayObject Java array to flush (array may be in S3 immortal memory)
	 */
	public static void flushContent(Object arrayObject){
		// Flushes the whole array through the checked path.
		flushContent(arrayObject, 0, Array.getLength(arrayObject));
	}

	/**
	 * Flush an array from the Java memory heap to the S3 memory heap.
	 * @param arrayObject Java array to flush (array must be in S3 immortal memory)
	 */
	public static void flushImmortalContent(Object arrayObject){
		flushContent(arrayObject);
	}

	/**
	 * Flush an array from the Java memory heap to the S3 memory heap.
	 * @param arrayObject Java array to flush (array must be in S3 immortal memory)
	 * @param offset start position
	 * @param len length
	 */
	public static void flushImmortalContent(Object arrayObject, int offset, int len){
		flushContent(arrayObject, offset, len);
	}

	/**
	 * Flush an array from the Java memory heap to the S3 memory heap.
	 * @param arrayObject java array to flush (array may be in S3 immortal memory)
	 * @param offset start position
	 * @param len length
	 */
	public static void flushContent(Object arrayObject, int offset, int len) {
		final Interpretor currentInterpretor = S3Scheduler.currentThread();
		currentInterpretor.blockingOperationOff();
		// Uses the same range rules as refreshContent, including the overflow guard.
		if(offset < 0 || len < 0 || (offset+len) > Array.getLength(arrayObject) || offset + len < 0){
			throw new ArrayIndexOutOfBoundsException();
		}
		int s3ArrayPtr = getS3ArrayPtrFromArray(arrayObject);
		flushContent(arrayObject, s3ArrayPtr, offset, len);
		currentInterpretor.blockingOperationOn();
	}

	/**
	 * Flush a non-immortal array from the Java memory heap to the S3 memory heap.
	 * @param arrayObject java array to flush
	 * @param handle object handle
	 */
	public static void flushNonImmortalContent(Object arrayObject, int handle) {
		// Has no bounds check and no blocking toggle. It always flushes the whole array.
		int s3ArrayPtr = ist.s3.proc.NativeInterface.pinnedObject(handle);
		flushContent(arrayObject, s3ArrayPtr, 0, java.lang.reflect.Array.getLength(arrayObject));
	}

	
	
	
	
	
	/**
	 * Flush an array from the Java memory to the S3 memory heap
	 * @param arrayObject array to flush
	 * @param s3ArrayPtr start address in S3 where to flush in the S3 memory
	 * @param offset start position
	 * @param len length
	 */
	private static void flushContent(Object arrayObject, int s3ArrayPtr, int offset, int len) {
		final Class<?> theArrayClass = arrayObject.getClass();
		final int end = offset + len;

		if (theArrayClass.equals(boolean[].class)) {
			boolean[] _arrayObject = (boolean[])arrayObject;	
			for (int i = offset - 1; ++i < end;) {
				// Writes 1 or 0, which matches refreshContent, where only 1 reads back as true.
				Memories.byteMemory[s3ArrayPtr + ARRAYSP_HEADER_LENGTH + i] = (_arrayObject[i]) ? (byte) 0x01 : (byte) 0x00;
			}

		} else if (theArrayClass.equals(byte[].class)) {
			/* No need to set at size 1 */
			System.arraycopy(arrayObject, offset, Memories.byteMemory, s3ArrayPtr + ARRAYSP_HEADER_LENGTH + offset, len);

		} else if (theArrayClass.equals(char[].class)) {
			char[] _arrayObject = (char[])arrayObject;

			for (int i = offset - 1; ++i < end;) {
				Memories.setChar(s3ArrayPtr + ARRAYSP_HEADER_LENGTH + (i << 1), _arrayObject[i]);
			}

		} else if (theArrayClass.equals(short[].class)) {
			short[] _arrayObject = (short[])arrayObject;

			for (int i = offset - 1; ++i < end;) {
				Memories.setShort(s3ArrayPtr + ARRAYSP_HEADER_LENGTH + (i << 1), _arrayObject[i]);
			}

		} else if (theArrayClass.equals(float[].class)) {
			float[] _arrayObject = (float[])arrayObject;

			for (int i = offset - 1; ++i < end;) {
				// floatToIntBits collapses every NaN to one canonical bit pattern, so NaN payloads
				// are not kept.
				Memories.intMemory[(s3ArrayPtr + ARRAYSP_HEADER_LENGTH + (i << 2)) >> 2] = Float.floatToIntBits(_arrayObject[i]);
			}

		} else if (theArrayClass.equals(int[].class)) {
			/* No need to set at size 4 */
			System.arraycopy(
					arrayObject,
					offset,
					Memories.intMemory,
					(s3ArrayPtr + ARRAYSP_HEADER_LENGTH + (offset << 2) >> 2),
					len);

		} else if (theArrayClass.equals(long[].class)) {
			long[] _arrayObject = (long[])arrayObject;

			for (int i = offset - 1; ++i < end;) {
				Memories.setLong(s3ArrayPtr + ARRAYSP_HEADER_LENGTH + (i << 3), _arrayObject[i]);
			}

		} else if (theArrayClass.equals(double[].class)) {
			double[] _arrayObject = (double[])arrayObject;

			for (int i = offset - 1; ++i < end;) {
				// doubleToLongBits also collapses NaNs. Refresh decodes with longBitsToDouble.
				Memories.setLong(s3ArrayPtr + ARRAYSP_HEADER_LENGTH + (i << 3), Double.doubleToLongBits(_arrayObject[i]));
			}

		}

	}

	/**
	 * Get the content of a Resource
	 * @param resourceName Name of the resource
	 * @return Content of the resource or null on error
	 */
	public static byte[] getResourceContent(String resourceName) {
		// Remove the '/' that might be in front of the resource path
		if(resourceName.charAt(0) == '/'){
			resourceName = resourceName.substring(1);
		}
		// The slash is stripped before trim, so " /x" keeps its slash. An empty name throws
		// StringIndexOutOfBoundsException at charAt(0). getBytes() uses the platform default
		// charset.
		int ptrString = SolritroArraySupport.fromJavaToSolritroArray(resourceName.trim().getBytes());
		Interpretor currentThread = S3Scheduler.currentThread();
		Loader resourceLoader = JavaNativesPool.getResourceLoader(currentThread, ptrString);
		int sArray = resourceLoader.loadResource(ptrString);
		// The name buffer is freed before the result is checked, so it is also released when
		// nothing is found.
		SolritroRuntimeSupport.free(ptrString);
		// A result of 0 means no resource was loaded, and the caller gets null.
		if (sArray==0) {
			return null;
		}
		int length = SolritroArraySupport.length(sArray);
		try{
			byte[] javaArray = SolritroArraySupport.fromSolriTroToJavaArray(sArray, length);
			return javaArray;
		}finally{
			// Frees the S3 array whether or not the conversion throws.
			SolritroRuntimeSupport.free(sArray);
		}
	}

	public static void blockingOn(){
	}

	public static void blockingOff(){
	}

	/**
	 * Sets a stop listener
	 * @param stopListener stopListener
	 */
	public static void addStopListener(StopListener stopListener) {
		// Throws ClassCastException if the natives instance is not an S3I2jNatives.
		S3I2jNatives i2j = (S3I2jNatives) S3.INSTANCE.i2j_nativesInstance();
		i2j.addStopHook(stopListener);
	}

	public static void stopS3() {
		S3.INSTANCE.asynchronousStop();
	}



}
