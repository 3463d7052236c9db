/*
 * Serves the trace frames to one viewer at a time over a server socket. start binds the socket and
 * starts an acceptor thread. For each accepted socket, the acceptor creates a JTWPConnection under
 * the monitor and waits until that connection is cleared, either by connectionClosed or by
 * dispose, before accepting the next socket. dispose closes the server and the connection, then
 * joins the acceptor. Each send method reads the connection field once and forwards its arguments,
 * so events raised while no viewer is connected are dropped.
 */
package ist.s3.monitoring.jtwp;

import com.fenreren.drivers.Resource;
import com.fenreren.drivers.network.ClientSocket;
import com.fenreren.drivers.network.ServerSocket;

import solriTro.lang.String;

import solritro.os.Monitor;
import solritro.os.OSSupport;
import solritro.os.ThreadRunMethod;

import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.lang.java.JavaNativesPool;
import ist.s3.load.Type;
import ist.s3.monitoring.MonitoredThread;
import ist.s3.monitoring.logs.MonitoredType;
import ist.s3.proc.Interpretor;

/**
 * JTWP server: S3 listens and one viewer at a time connects to receive the
 * trace frames. Each send* forwards to the connection and does nothing while no
 * viewer is connected.
 */
public class JTWPManager extends solriTro.lang.Object {

	private int ipAddress;
	private int port;
	/** The time gaps of the traces are measured from this time. */
	private long referenceTime;
	/**
	 * Read from the options in start and passed to every connection.
	 */
	private int maxFrameSize;
	private ServerSocket server;
	private solritro.os.Thread acceptor;
	/** Guards server and connection. */
	private Monitor monitor;
	private JTWPConnection connection;

	public JTWPManager(int ipAddress, int port) {
		this.ipAddress = ipAddress;
		this.port = port;
		// Gaps from getGapTimeFrom are measured from the moment this manager was built.
		referenceTime = OSSupport.currentTime();
		monitor = new Monitor();
	}

	/**
	 * Opens the server socket and starts the thread that accepts the viewers.
	 */
	public void start() {
		ServerSocket server = JavaNativesPool.networkSystem.newServerSocket(ipAddress, port);
		// A negative bind result counts as a failure; the socket is disposed and server stays
		// null, so no acceptor starts and dispose has nothing to close.
		if (server == null || server.bind() < 0) {
			if (server != null) {
				ServerSocket.dispose(server);
			}
			S3Messages.print(ServerConstants.ServerFailed);
			S3Messages.print(port);
			S3Messages.println();
			return;
		}
		this.server = server;
		maxFrameSize = S3ApplicationMode.optionsManager.jtwpMaxFrameSize;
		acceptor = new solritro.os.Thread(new ThreadRunMethod() {
			@Override
			public void call() {
				RunAcceptor();
			}
		}, false, ServerConstants.AcceptorPriority, S3Memories.MinimalStackSize);
		// Must come before start, because RunAcceptor looks this manager up through the linked
		// object as soon as the thread runs.
		acceptor.setLinkedObject(this);
		acceptor.start();
		if (S3OptionsManager.verbose(1)) {
			S3Messages.print(ServerConstants.ServerStarted);
			S3Messages.print(port);
			S3Messages.println();
		}
	}

	public static void RunAcceptor() {
		((JTWPManager) solritro.os.Thread.currentThread().getLinkedObject()).acceptLoop();
	}

	/**
	 * Accepts the viewers one at a time, until the server socket is closed.
	 */
	private void acceptLoop() {
		ServerSocket server = this.server;
		ClientSocket socket;
		// The loop ends once accept returns null.
		while ((socket = server.accept()) != null) {
			Monitor monitor = this.monitor;
			monitor.enter();
			try {
				// dispose may clear server while accept is blocked; a socket accepted then is
				// dropped and the loop ends.
				if (this.server == null) {
					Resource.dispose(socket);
					return;
				}
				connection = new JTWPConnection(socket, maxFrameSize, this);
				// Waits with the monitor until closeConnection clears the field and notifies,
				// re-checking it after each wake, so at most one viewer is served.
				while (connection != null) {
					monitor.i2j_wait();
				}
			} finally {
				monitor.exit();
			}
		}
	}

	/**
	 * Called by the connection when its socket fails or is closed.
	 */
	public void connectionClosed() {
		Monitor monitor = this.monitor;
		monitor.enter();
		try {
			// closeConnection is only called with the monitor held, here and in dispose.
			closeConnection();
		} finally {
			monitor.exit();
		}
	}

	private void closeConnection() {
		JTWPConnection connection = this.connection;
		if (connection != null) {
			// Cleared before stopping so the acceptor's wait loop sees null when it wakes.
			this.connection = null;
			connection.stop();
			connection.dispose();
			// Wakes the acceptor so it can accept the next viewer.
			monitor.i2j_notifyAll();
		}
	}

	@Override
	public void dispose() {
		Monitor monitor = this.monitor;
		monitor.enter();
		try {
			// Clearing server under the monitor makes any later accept pass drop its socket and
			// return.
			if (server != null) {
				ServerSocket.dispose(server);
				server = null;
			}
			closeConnection();
		} finally {
			monitor.exit();
		}
		// The join happens after the monitor is released, because the acceptor needs the monitor
		// to leave its wait loop and finish.
		if (acceptor != null) {
			acceptor.join();
			acceptor.dispose();
			acceptor = null;
		}
	}

	public long getGapTimeFrom(long time) {
		// For example, with referenceTime 1000, a time of 1250 gives 250.
		return time - referenceTime;
	}

	public void sendJTWPQuery(int cmdId, int flag, int threadId, long time, int familyId, int traceType, int datagram) {
		// The field is read once into a local, so the null check and the call use the same
		// connection even if another thread clears the field in between. Every send method below
		// follows this pattern.
		JTWPConnection c = connection;
		if (c != null)
			c.sendJTWPQuery(cmdId, flag, threadId, time, familyId, traceType, datagram);
	}

	public void sendStartThreadQuery(int logId, long time, long timeStamp, int id, String name) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendStartThreadQuery(logId, time, timeStamp, id, name);
	}

	public void sendStopThreadQuery(int logId, long time, long timeStamp, int id) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendStopThreadQuery(logId, time, timeStamp, id);
	}

	public void sendReleaseMonitorQuery(int logId, long time, long timeStamp, int id) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendReleaseMonitorQuery(logId, time, timeStamp, id);
	}

	public void sendVmEndQuery(int logId, long time, long timeStamp, int vmState) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendVmEndQuery(logId, time, timeStamp, vmState);
	}

	public void sendAliveThreadsQuery(int logId, long time, long timeStamp, int nbAliveThread, int maxAliveThread,
			int totalStartedThread, MonitoredThread[] threads, int end) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendAliveThreadsQuery(logId, time, timeStamp, nbAliveThread, maxAliveThread, totalStartedThread,
					threads, end);
	}

	public void sendScheduling(int logId, long time, long timeStamp, int id, long scheduledAt) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendScheduling(logId, time, timeStamp, id, scheduledAt);
	}

	public void sendMonitoringQuery(int logId, long time, long timeStamp, int nbThread, MonitoredThread[] threads,
			int end, long currentTime) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendMonitoringQuery(logId, time, timeStamp, nbThread, threads, end, currentTime);
	}

	public void sendWaitQuery(int logId, long time, long timeStamp, int id, String monitorDesc) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendWaitQuery(logId, time, timeStamp, id, monitorDesc);
	}

	public void sendMonitorEnterQuery(int logId, long time, long timeStamp, int id, String monitorDesc) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendMonitorEnterQuery(logId, time, timeStamp, id, monitorDesc);
	}

	public void sendMonitorExitQuery(int logId, long time, long timeStamp, int id, String monitorDesc) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendMonitorExitQuery(logId, time, timeStamp, id, monitorDesc);
	}

	public void sendSleepEnterQuery(int logId, long time, long timeStamp, int id, long timeToSleep) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendSleepEnterQuery(logId, time, timeStamp, id, timeToSleep);
	}

	public void sendNotifyQuery(int logId, long time, long timeStamp, String monitorDesc, boolean notifyAll) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendNotifyQuery(logId, time, timeStamp, monitorDesc, notifyAll);
	}

	public void sendStopGCQuery(int logId, long time, long timeStamp, long heapUsage, long stackUsage) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendStopGCQuery(logId, time, timeStamp, heapUsage, stackUsage);
	}

	public void sendAcquireMonitor(int logId, long time, long timeStamp, int id, String monitorDesc,
			int nbLockedThreads, Interpretor[] queue) {
		// Forwards to sendAcquireMonitorQuery, the one connection method whose name differs from
		// its caller's.
		JTWPConnection c = connection;
		if (c != null)
			c.sendAcquireMonitorQuery(logId, time, timeStamp, id, monitorDesc, nbLockedThreads, queue);
	}

	public void sendStopThreadMonitoringQuery(int logId, long time, long timeStamp, int id, long timeRunning,
			long timeWaiting, long timeInQueue) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendStopThreadMonitoringQuery(logId, time, timeStamp, id, timeRunning, timeWaiting, timeInQueue);
	}

	public void sendStartGCQuery(int logId, long time, long timeStamp) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendStartGCQuery(logId, time, timeStamp);
	}

	public void sendHeapsSize(int logId, long time, long timeStamp, long heap, long immortals) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendHeapsSize(logId, time, timeStamp, heap, immortals);
	}

	public void sendLoadType(int logId, long time, long timeStamp, int typeName, int size) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendLoadType(logId, time, timeStamp, typeName, size);
	}

	public void sendMarkImmortal(int logId, long time, long timeStamp, Type type, int typeName, long objectSize) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendMarkImmortal(logId, time, timeStamp, type, typeName, objectSize);
	}

	public void sendMemoryQuery(int logId, long time, long timeStamp, long heapUsage, long immortalsHeapUsage,
			MonitoredType[] types) {
		JTWPConnection c = connection;
		if (c != null)
			c.sendMemoryQuery(logId, time, timeStamp, heapUsage, immortalsHeapUsage, types);
	}

}
