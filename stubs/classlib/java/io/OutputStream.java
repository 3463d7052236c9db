// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.io;

public abstract class OutputStream {
	public abstract void write(int b) throws IOException;

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * Unlike Java SE, off and len are not checked before the bytes are written.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			write(b[off + i]);
		}
	}

	public void flush() throws IOException {
	}

	public void close() throws IOException {
	}
}
