/*
 * Adapts the NativeInterface contract to the static methods of S3Interface. The array, resource
 * and stop methods pass their arguments through unchanged and return S3Interface's result as is.
 * Locking, bounds checks and copying between S3 memory and the Java array all happen in
 * S3Interface, and NI keeps no state of its own.
 */
package com.fenreren.hil;

/**
 * S3 Native Interface.
 */
class NI implements NativeInterface {

	@Override
	public boolean isImmortal (Object array) {
		return S3Interface.isImmortal(array);
	}

	@Override
	public void refreshContent(Object array) {
		S3Interface.refreshContent(array);
	}

	@Override
	public void refreshContent(Object array, int start, int length) {
		// S3Interface throws ArrayIndexOutOfBoundsException for a negative start or length, or
		// when start + length passes the array length or overflows int.
		S3Interface.refreshContent(array, start, length);
	}

	@Override
	public void refreshImmortalContent (Object array) {
		// S3Interface handles the immortal variants exactly like refreshContent and finds the
		// array's S3 address itself.
		S3Interface.refreshImmortalContent(array);
	}

	@Override
	public void refreshImmortalContent (Object array, int start, int length) {
		S3Interface.refreshImmortalContent(array, start, length);
	}

	@Override
	public void flushContent(Object array) {
		// Copies the other way, from the Java array into S3 memory, with the same bounds rules as
		// refreshContent.
		S3Interface.flushContent(array);
	}

	@Override
	public void flushContent (Object array, int start, int length) {
		S3Interface.flushContent(array, start, length);
	}

	@Override
	public void flushImmortalContent(Object array) {
		S3Interface.flushImmortalContent(array);
	}

	@Override
	public void flushImmortalContent (Object array, int start, int length) {
		S3Interface.flushImmortalContent(array, start, length);
	}

	@Override
	public byte [] getResourceContent (String resourceName) {
		// S3Interface strips one leading '/' and returns null when the loader yields no array. An
		// empty name throws from charAt(0).
		return S3Interface.getResourceContent(resourceName);
	}

	@Override
	public void addStopListener(StopListener stopListener) {
		// The listener is registered as a stop hook on S3's natives instance.
		S3Interface.addStopListener(stopListener);
	}

	@Override
	public void stop () {
		S3Interface.stopS3();
	}

	@Override
	public int getCurrentJavaThreadID() {
		throw new RuntimeException("Not implemented yet");
	}

	@Override
	public boolean suspendCurrentJavaThread(long maxTimeMillis) {
		throw new RuntimeException("Not implemented yet");
	}

	@Override
	public void resumeJavaThread(int threadID) {
		throw new RuntimeException("Not implemented yet");
	}

}
