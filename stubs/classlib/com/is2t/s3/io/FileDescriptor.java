// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package com.is2t.s3.io;

public final class FileDescriptor {
	// the descriptors of S3's standard streams, set by classInitialization()
	public static final FileDescriptor in = new FileDescriptor();
	public static final FileDescriptor out = new FileDescriptor();
	public static final FileDescriptor err = new FileDescriptor();

	static {
		classInitialization();
	}

	// at offset 72: the descriptor in S3's file system, -1 once closed
	int fd = -1;

	public FileDescriptor() {
	}

	private static native void classInitialization();

	public native boolean valid();
}
