package com.fenreren.hil;

/**
 * What S3 offers to the in-process mocks (-mockclasspath): copies of arrays
 * between the mock's Java arrays and S3's memory, resources and stop hooks.
 * A mock gets it with NativeInterface.getInstance().
 */
public interface NativeInterface {

	/** The interface of the S3 that runs the mock. */
	static NativeInterface getInstance() {
		return new NI();
	}

	boolean isImmortal(Object array);

	/** Copies the array from S3's memory into the Java array. */
	void refreshContent(Object array);

	void refreshContent(Object array, int start, int length);

	void refreshImmortalContent(Object array);

	void refreshImmortalContent(Object array, int start, int length);

	/** Copies the Java array into S3's memory. */
	void flushContent(Object array);

	void flushContent(Object array, int start, int length);

	void flushImmortalContent(Object array);

	void flushImmortalContent(Object array, int start, int length);

	/** @return the content of the resource of the application, null if not found */
	byte[] getResourceContent(String resourceName);

	/** The listener is told when S3 stops. */
	void addStopListener(StopListener stopListener);

	/** Stops S3. */
	void stop();

	int getCurrentJavaThreadID();

	boolean suspendCurrentJavaThread(long maxTimeMillis);

	void resumeJavaThread(int threadID);
}
