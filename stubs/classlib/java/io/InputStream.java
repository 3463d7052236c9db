// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.io;

public abstract class InputStream {
	public abstract int read() throws IOException;

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int i = 0;
		for (; i < len; i++) {
			int c = read();
			if (c == -1) {
				return i == 0 ? -1 : i;
			}
			b[off + i] = (byte) c;
		}
		return i;
	}

	public int available() throws IOException {
		return 0;
	}

	public void close() throws IOException {
	}
}
