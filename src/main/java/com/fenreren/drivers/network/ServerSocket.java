package com.fenreren.drivers.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.fenreren.drivers.Resource;

/**
 * A listening TCP socket.
 */
public class ServerSocket extends Resource {

	private final java.net.ServerSocket socket;
	private final int address;
	private final int port;

	ServerSocket(java.net.ServerSocket socket, int address, int port) {
		super(S3NetworkSystem.newRid());
		this.socket = socket;
		this.address = address;
		this.port = port;
	}

	/**
	 * Binds the socket to its address and port and listens.
	 * 
	 * @return 0, or -1 on failure (address in use, ...)
	 */
	public int bind() {
		try {
			socket.setReuseAddress(true);
			InetSocketAddress endPoint;
			if (address == 0) {
				endPoint = new InetSocketAddress(port);
			} else {
				byte[] ip = { (byte) (address >>> 24), (byte) (address >>> 16), (byte) (address >>> 8), (byte) address };
				endPoint = new InetSocketAddress(InetAddress.getByAddress(ip), port);
			}
			socket.bind(endPoint);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Waits for a connection.
	 * 
	 * @return the connected socket, or null once this socket is closed or fails
	 */
	public ClientSocket accept() {
		try {
			return new ClientSocket(socket.accept());
		} catch (IOException e) {
			return null;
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
