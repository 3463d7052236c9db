// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package java.io;

public class ByteArrayInputStream extends InputStream {
	protected byte[] buf;
	protected int pos;
	protected int count;

	public ByteArrayInputStream(byte[] buf) {
		this.buf = buf;
		this.count = buf.length;
	}

	public synchronized int read() {
		return pos < count ? buf[pos++] & 0xFF : -1;
	}

	public synchronized int available() {
		return count - pos;
	}
}
