// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package com.is2t.s3.io;

import java.io.IOException;
import java.io.InputStream;

public class FileInputStream extends InputStream {
	private final FileDescriptor fd; // at offset 72, read by the natives

	public FileInputStream(FileDescriptor fd) {
		this.fd = fd;
	}

	public FileInputStream(String name) throws IOException {
		fd = new FileDescriptor();
		if (openNative(name.getBytes()) != 0) {
			throw new IOException(name);
		}
	}

	public FileInputStream(File file) throws IOException {
		this(file.getPath());
	}

	private native int openNative(byte[] path);

	public int read() throws IOException {
		int b = readByteNative(fd.fd);
		return b == -1 ? -1 : b & 0xFF;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || off > b.length - len) {
			throw new IndexOutOfBoundsException();
		}
		return len == 0 ? 0 : readNative(b, off, len, fd.fd);
	}

	private native int readByteNative(int fd) throws IOException;

	private native int readNative(byte[] b, int off, int len, int fd) throws IOException;

	public native int available() throws IOException;

	public native long skip(long n) throws IOException;

	public native void close() throws IOException;
}
