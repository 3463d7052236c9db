// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
// The natives of S3's network driver (NetworkDriver_* in ist.s3.lang.java.JavaNativesPoolConstants_I2J) that the
// JDWP agent uses: sockets are known by their resource id; -1 reports a failure or the end of the connection.
package com.fenreren.drivers.network;

public final class NetworkDriver {
	private NetworkDriver() {
	}

	/** waits for a connection; @return the connected socket */
	public static native int accept(int serverSocket);

	/** @return the number of bytes that can be read without blocking */
	public static native int available(int socket);

	/** blocks until at least one byte is read; @return the number of bytes read */
	public static native int read(int socket, byte[] b, int off, int len);

	/** @return len */
	public static native int write(int socket, byte[] b, int off, int len);

	/** @return 0 */
	public static native int flush(int socket);

	public static native void closeServer(int serverSocket);

	public static native void closeSocketNative(int socket);
}
