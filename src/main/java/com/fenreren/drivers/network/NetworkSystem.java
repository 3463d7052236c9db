package com.fenreren.drivers.network;

/**
 * The network driver: the sockets of the HIL, JTWP and debugger connections.
 */
public abstract class NetworkSystem extends solriTro.lang.Object {

	public abstract void openNetworkSystem();

	/**
	 * @param address IPv4 address to listen on, 0 for any address
	 * @return an unbound server socket, or null on failure
	 */
	public abstract ServerSocket newServerSocket(int address, int port);

}
