package com.fenreren.drivers.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import solriTro.lang.Memories;

import com.fenreren.drivers.Resource;

/**
 * A connected TCP socket. Reads and writes report a failure or the end of the
 * connection as -1. All reads block until data arrives (the blocking flags are
 * true at every call).
 */
public class ClientSocket extends Resource {

	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;

	ClientSocket(Socket socket) throws IOException {
		super(S3NetworkSystem.newRid());
		this.socket = socket;
		socket.setTcpNoDelay(true);
		in = new BufferedInputStream(socket.getInputStream());
		out = new BufferedOutputStream(socket.getOutputStream());
	}

	/**
	 * @return the next byte (0..255), or -1
	 */
	public int read(boolean blocking) {
		try {
			return in.read();
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Reads at most length bytes into the byte array bytes, from offset.
	 * 
	 * @return the number of bytes read, or -1
	 */
	public int read___3BIIZ(int bytes, int offset, int length, boolean blocking) {
		try {
			return in.read(Memories.byteMemory, bytes + offset, length);
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Writes length bytes of the byte array bytes, from offset.
	 * 
	 * @return length, or -1
	 */
	public int write___3BIIZ(int bytes, int offset, int length, boolean blocking) {
		try {
			out.write(Memories.byteMemory, bytes + offset, length);
			return length;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * @return the number of bytes that can be read without blocking, -1 once the connection is closed
	 */
	public int available() {
		try {
			int n = in.available();
			if (n > 0) {
				return n;
			}
			in.mark(1);
			socket.setSoTimeout(1);
			try {
				if (in.read() < 0) {
					return -1;
				}
				in.reset();
				return 1;
			} catch (java.net.SocketTimeoutException e) {
				return 0;
			} finally {
				socket.setSoTimeout(0);
			}
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * @return 0, or -1
	 */
	public int flush() {
		try {
			out.flush();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public void dispose() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

}
