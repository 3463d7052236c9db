// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package com.is2t.s3.io;

import java.io.IOException;
import java.io.OutputStream;

public class FileOutputStream extends OutputStream {
	private final FileDescriptor fd; // at offset 72, read by the natives

	public FileOutputStream(FileDescriptor fd) {
		this.fd = fd;
	}

	public FileOutputStream(String name) throws IOException {
		this(name, false);
	}

	public FileOutputStream(String name, boolean append) throws IOException {
		fd = new FileDescriptor();
		if (openNative(name.getBytes(), append) != 0) {
			throw new IOException(name);
		}
	}

	public FileOutputStream(File file) throws IOException {
		this(file.getPath(), false);
	}

	private native int openNative(byte[] path, boolean append);

	public void write(int b) throws IOException {
		writeByteNative(b, fd.fd);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || off > b.length - len) {
			throw new IndexOutOfBoundsException();
		}
		writeNative(b, off, len, fd.fd);
	}

	private native void writeByteNative(int b, int fd) throws IOException;

	private native int writeNative(byte[] b, int off, int len, int fd) throws IOException;

	public native void close() throws IOException;
}
