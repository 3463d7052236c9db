// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package com.is2t.s3.io;

// a file of the host, through S3's file system; the natives take the path as bytes
public class File {
	private final String path;

	public File(String path) {
		this.path = path;
	}

	public File(File parent, String child) {
		this(parent.path + '/' + child);
	}

	public String getPath() {
		return path;
	}

	public boolean exists() {
		return existsNative(path.getBytes()) == 1;
	}

	public boolean isFile() {
		return testNative(path.getBytes(), 0) == 1;
	}

	public boolean isDirectory() {
		return testNative(path.getBytes(), 1) == 1;
	}

	public long length() {
		return lengthNative(path.getBytes());
	}

	public boolean delete() {
		return deleteFileNative(path.getBytes()) == 1;
	}

	public boolean mkdir() {
		return mkdirNative(path.getBytes()) == 1;
	}

	// the names of the entries of this directory, null if it is not one
	public String[] list() {
		if (!isDirectory()) {
			return null;
		}
		byte[][] names = listNative(path.getBytes());
		String[] list = new String[names.length];
		for (int i = names.length; --i >= 0;) {
			list[i] = new String(names[i]);
		}
		return list;
	}

	public String toString() {
		return path;
	}

	private native int existsNative(byte[] path);

	private native int testNative(byte[] path, int test);

	private native long lengthNative(byte[] path);

	private native int deleteFileNative(byte[] path);

	private native int mkdirNative(byte[] path);

	private static native byte[][] listNative(byte[] path);
}
