package ist.s3.hil;

import com.fenreren.drivers.Resource;
import com.fenreren.drivers.network.ClientSocket;
import com.fenreren.drivers.network.ServerSocket;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;
import solritro.os.OSSupport;
import solritro.os.Thread;
import solritro.os.ThreadRunMethod;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.lang.java.JavaNativesPool;
import ist.s3.load.Loader;
import ist.s3.proc.Interpretor;
import ist.s3.symbols.SymbolsTable;
import ist.tools.IntToObjectTable;

/**
 * HIL server: the mock engines connect to S3 and serve the static natives that
 * no natives pool nor in-process mock binds. Each client gets a HILConnection
 * and a uid; a native is linked to the first client that knows its class.
 */
public class HILManager extends solriTro.lang.Object {

	/** Request slots of a connection. */
	private static final int MaxPendingRequests = 32;
	private static final int AcceptorPriority = 5;
	/** The uid answered by a client for an unknown type or method. */
	private static final int UnknownUID = 0xFFFF;

	private final S3 s3;
	/** Milliseconds to wait for a client that implements a native. */
	private final int timeout;
	private final int maxFrameSize;
	private ServerSocket server;
	private Thread acceptor;
	/**
	 * Guards the connections, the methods cache and handshakeSocket; notified
	 * when a client connects.
	 */
	private Monitor monitor;
	/** The connected clients, by increasing uid. */
	private HILConnection[] connections;
	private int nbConnections;
	/** The broken clients, disposed with the manager. */
	private HILConnection[] closedConnections;
	private int nbClosedConnections;
	private int lastUid;
	/** The socket of the client being handshaken, closed by dispose. */
	private ClientSocket handshakeSocket;
	private boolean disposed;
	/** method -> RemoteMethodInfos */
	private IntToObjectTable methods;

	public HILManager(S3 s3, int ipAddress, int port, int timeout) {
		this.s3 = s3;
		this.timeout = timeout;
		this.maxFrameSize = S3ApplicationMode.optionsManager.hilMaxFrameSize;
		this.monitor = new Monitor();
		this.connections = new HILConnection[4];
		this.closedConnections = new HILConnection[4];
		this.methods = new IntToObjectTable();
		ServerSocket server = JavaNativesPool.networkSystem.newServerSocket(ipAddress, port);
		if (server == null || server.bind() < 0) {
			if (server != null) {
				ServerSocket.dispose(server);
			}
			// no client can connect: the remote natives time out
			if (S3OptionsManager.verbose(1)) {
				S3Messages.print(SolritroStringSupport.internString("[HIL] Unable to open the server socket on port "));
				S3Messages.print(port);
				S3Messages.println();
			}
			return;
		}
		this.server = server;
		this.acceptor = new Thread(new ThreadRunMethod() {
			@Override
			public void call() {
				RunAcceptor();
			}
		}, false, AcceptorPriority, S3Memories.MinimalStackSize);
		this.acceptor.setLinkedObject(this);
		this.acceptor.start();
	}

	public static void RunAcceptor() {
		((HILManager) Thread.currentThread().getLinkedObject()).acceptLoop();
	}

	/**
	 * Accepts the clients until the server socket is closed. A client is used
	 * once it answered the handshake.
	 */
	private void acceptLoop() {
		ServerSocket server = this.server;
		ClientSocket socket;
		while ((socket = server.accept()) != null) {
			HILConnection connection;
			Monitor monitor = this.monitor;
			monitor.enter();
			try {
				if (this.disposed) {
					Resource.dispose(socket);
					return;
				}
				connection = new HILConnection(this.s3, ++this.lastUid, socket, MaxPendingRequests, this.maxFrameSize);
				this.handshakeSocket = socket;
			} finally {
				monitor.exit();
			}
			boolean accepted;
			try {
				accepted = connection.handshake();
			} catch (HILException e) {
				accepted = false;
			}
			monitor.enter();
			try {
				this.handshakeSocket = null;
				if (accepted && !this.disposed) {
					this.connections = append(this.connections, this.nbConnections++, connection);
					connection = null;
					monitor.i2j_notifyAll();
				}
			} finally {
				monitor.exit();
			}
			if (connection != null) {
				connection.dispose();
			}
		}
	}

	private static HILConnection[] append(HILConnection[] array, int length, HILConnection connection) {
		if (length == array.length) {
			HILConnection[] newArray = new HILConnection[length * 2];
			System.arraycopy(array, 0, newArray, 0, length);
			array = newArray;
		}
		array[length] = connection;
		return array;
	}

	/**
	 * Runs a static native on the client that implements it, waiting at most
	 * the HIL timeout for such a client. The thread is left in blocking
	 * operation.
	 */
	public void invokeMethod(Interpretor interpretor, int methodIndex) {
		RemoteMethodInfos infos = getInfos(interpretor, methodIndex);
		interpretor.blockingOperationOn();
		HILConnection connection = getLinkedConnection(infos);
		if (connection == null) {
			connection = link(interpretor, infos);
		}
		try {
			connection.invokeMethod(interpretor, infos);
		} catch (HILException e) {
			if (e == HILException.BrokenConnection) {
				closeConnection(connection);
			}
			throw e;
		}
	}

	/**
	 * @return the cached infos of the method, computed at its first call
	 */
	private RemoteMethodInfos getInfos(Interpretor interpretor, int method) {
		Monitor monitor = this.monitor;
		monitor.enter();
		try {
			RemoteMethodInfos infos = (RemoteMethodInfos) this.methods.at(method);
			if (infos == null) {
				int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
				Loader loader = interpretor.getLoader();
				SymbolsTable symbols = loader.symbols;
				infos = new RemoteMethodInfos();
				infos.className = symbolBytes(symbols, loader.getTypeFromId(Memories.intMemory[method + 20 >> 2]).name);
				infos.methodName = symbolBytes(symbols, Memories.intMemory[method + 40 >> 2]);
				infos.descriptor = symbolBytes(symbols, Memories.intMemory[method + 44 >> 2]);
				int sizes = Thread.currentThread().allocateArray(8, 1);
				computeTotalArgsSize(infos.descriptor, sizes);
				infos.totalArgsSize = Memories.intMemory[sizes >> 2];
				infos.nbArguments = Memories.intMemory[sizes + 4 >> 2];
				Thread.currentThread().freeAllocaObjects(allocaPtr);
				this.methods.atPut(method, infos);
			}
			return infos;
		} finally {
			monitor.exit();
		}
	}

	private static int symbolBytes(SymbolsTable symbols, int symbol) {
		int bytes = SolritroRuntimeSupport.allocateArray(symbols.charsLength(symbol), 1);
		symbols.bytes__I_3B(symbol, bytes);
		return bytes;
	}

	/**
	 * Writes int[2] {totalArgsSize, nbArguments} of a method descriptor (byte
	 * array): the number of arguments and their size in bytes on the stack.
	 */
	public static void computeTotalArgsSize(int descriptor, int infos) {
		int totalArgsSize = 0;
		int nbArguments = 0;
		int i = 1;
		byte desc;
		while ((desc = Memories.byteMemory[descriptor + i]) != 41) { // ')'
			nbArguments++;
			if (desc == 74 || desc == 68) { // J, D
				totalArgsSize += 8;
			} else {
				totalArgsSize += 4;
				while (desc == 91) { // [
					desc = Memories.byteMemory[descriptor + ++i];
				}
				if (desc == 76) { // L...;
					while (Memories.byteMemory[descriptor + ++i] != 59);
				}
			}
			i++;
		}
		Memories.intMemory[infos >> 2] = totalArgsSize;
		Memories.intMemory[infos + 4 >> 2] = nbArguments;
	}

	/**
	 * @return the connected client the method is linked to, null if none
	 */
	private HILConnection getLinkedConnection(RemoteMethodInfos infos) {
		Monitor monitor = this.monitor;
		monitor.enter();
		try {
			HILConnection connection = infos.connection;
			for (int i = this.nbConnections; --i >= 0;) {
				if (this.connections[i] == connection) {
					return connection;
				}
			}
			return null;
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Asks each client in turn, the new ones included, for the method.
	 * 
	 * @return the first client that implements it
	 * @throws InvokeRemoteMethodException NoSuchMethod when the clients asked
	 *             know the class but none the method, MethodLinkageTimeout when
	 *             no client knows the class within the timeout
	 */
	private HILConnection link(Interpretor interpretor, RemoteMethodInfos infos) {
		long end = OSSupport.currentTime() + this.timeout;
		boolean typeFound = false;
		int askedUid = 0; // the clients up to this uid were asked
		while (true) {
			HILConnection connection = null;
			Monitor monitor = this.monitor;
			monitor.enter();
			try {
				for (int i = 0; i < this.nbConnections; i++) {
					if (this.connections[i].getUid() > askedUid) {
						connection = this.connections[i];
						break;
					}
				}
				if (connection == null) {
					if (typeFound) {
						throw InvokeRemoteMethodException.NoSuchMethod;
					}
					long remaining = end - OSSupport.currentTime();
					if (this.disposed || remaining <= 0) {
						throw InvokeRemoteMethodException.MethodLinkageTimeout;
					}
					if (monitor.i2j_wait(remaining) == 1) {
						Thread.currentThread().interrupt();
						throw InvokeRemoteMethodException.MethodLinkageTimeout;
					}
					continue;
				}
			} finally {
				monitor.exit();
			}
			askedUid = connection.getUid();
			try {
				int typeUID = connection.getTypeUID(infos.className);
				if (typeUID != UnknownUID) {
					typeFound = true;
					int methodUID = connection.getMethodId(typeUID, infos.methodName, infos.descriptor, interpretor);
					if (methodUID != UnknownUID) {
						monitor.enter();
						try {
							infos.methodUID = methodUID;
							infos.connection = connection;
						} finally {
							monitor.exit();
						}
						return connection;
					}
				}
			} catch (HILException e) {
				if (e != HILException.BrokenConnection) {
					throw e;
				}
				closeConnection(connection);
			}
		}
	}

	/**
	 * Stops using a broken client. It is disposed with the manager, as other
	 * threads may still be using it.
	 */
	private void closeConnection(HILConnection connection) {
		Monitor monitor = this.monitor;
		monitor.enter();
		try {
			for (int i = this.nbConnections; --i >= 0;) {
				if (this.connections[i] == connection) {
					System.arraycopy(this.connections, i + 1, this.connections, i, --this.nbConnections - i);
					this.connections[this.nbConnections] = null;
					this.closedConnections = append(this.closedConnections, this.nbClosedConnections++, connection);
					return;
				}
			}
		} finally {
			monitor.exit();
		}
	}

	/**
	 * @return the connected client of the given uid, null if none
	 */
	public HILConnection getConnection(int uid) {
		Monitor monitor = this.monitor;
		monitor.enter();
		try {
			for (int i = this.nbConnections; --i >= 0;) {
				if (this.connections[i].getUid() == uid) {
					return this.connections[i];
				}
			}
			return null;
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Tells each client that S3 stops; waits for their answers when thread is
	 * not null.
	 */
	public void stopAllConnections(boolean evalLimit, Interpretor thread) {
		HILConnection[] connections;
		int nb;
		Monitor monitor = this.monitor;
		monitor.enter();
		try {
			nb = this.nbConnections;
			connections = new HILConnection[nb];
			System.arraycopy(this.connections, 0, connections, 0, nb);
		} finally {
			monitor.exit();
		}
		for (int i = 0; i < nb; i++) {
			try {
				connections[i].stopConnection(evalLimit, thread);
			} catch (HILException e) {
				// broken client: nothing to stop
			}
		}
	}

	@Override
	public void dispose() {
		Monitor monitor = this.monitor;
		monitor.enter();
		try {
			this.disposed = true;
			if (this.server != null) {
				ServerSocket.dispose(this.server);
				this.server = null;
			}
			if (this.handshakeSocket != null) {
				Resource.dispose(this.handshakeSocket);
			}
			// wakes the threads waiting for a client
			monitor.i2j_notifyAll();
		} finally {
			monitor.exit();
		}
		if (this.acceptor != null) {
			this.acceptor.join();
			this.acceptor.dispose();
			this.acceptor = null;
		}
		HILConnection[] connections;
		int nb;
		HILConnection[] closedConnections;
		int nbClosed;
		monitor.enter();
		try {
			connections = this.connections;
			nb = this.nbConnections;
			this.nbConnections = 0;
			closedConnections = this.closedConnections;
			nbClosed = this.nbClosedConnections;
			this.nbClosedConnections = 0;
		} finally {
			monitor.exit();
		}
		while (--nb >= 0) {
			connections[nb].dispose();
		}
		while (--nbClosed >= 0) {
			closedConnections[nbClosed].dispose();
		}
		solriTro.lang.Object[] infos = this.methods.values();
		for (int i = infos.length; --i >= 0;) {
			if (infos[i] != null) {
				infos[i].dispose();
			}
		}
		SolritroRuntimeSupport.free(infos);
		this.methods.dispose();
	}
}
