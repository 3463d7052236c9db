package com.fenreren.drivers.network;

import java.io.IOException;

/**
 * The network driver of S3, over the host's java.net sockets.
 */
public class S3NetworkSystem extends NetworkSystem {

	private static int LastRid;

	static synchronized int newRid() {
		return ++LastRid;
	}

	@Override
	public void openNetworkSystem() {
		// java.net needs no start-up
	}

	@Override
	public ServerSocket newServerSocket(int address, int port) {
		try {
			return new ServerSocket(new java.net.ServerSocket(), address, port);
		} catch (IOException e) {
			return null;
		}
	}

	public static void i2j_clinitCall() {
		LastRid = 0;
	}

}
