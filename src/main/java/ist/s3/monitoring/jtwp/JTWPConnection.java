/*
 * Maintains one JTWP client connection over a socket. The constructor starts a reader thread that
 * parses incoming frames and answers handshakes, while the send methods serialise monitoring
 * events into one shared send buffer and write them out. Every frame starts with a 6-byte header
 * (4-byte payload length, command byte, flag byte) built by addJTWPHeader. Trace events add a
 * 14-byte trace header (thread id, gap time, family, trace type) from addJTWPTraceHeader, followed
 * by event-specific fields. Every builder holds sendFrameMonitor while filling sendFrameContent
 * and calling send, so two events cannot be built in the buffer at once. Fixed-size events compute
 * the payload length up front; variable-size ones write 0xffffffff as a placeholder and patch
 * offset 0 with the final frame size minus 6.
 */
package ist.s3.monitoring.jtwp;

import com.fenreren.drivers.Resource;
import com.fenreren.drivers.network.ClientSocket;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;
import solritro.os.ThreadRunMethod;

import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.load.Type;
import ist.s3.monitoring.MonitoredThread;
import ist.s3.monitoring.jtwp.tools.ByteReadWrite;
import ist.s3.monitoring.logs.MonitoredType;
import ist.s3.proc.Interpretor;
import ist.s3.symbols.SymbolsTable;

/**
 * Owns the socket and two raw byte buffers, one for received frames and one for outgoing frames;
 * both are sized once in the constructor and reused for every frame.
 */
public class JTWPConnection extends solriTro.lang.Object {

	private JTWPManager jtwpManager;
	private boolean running;
	/**
	 * Address of the receive buffer; only the reader thread fills it, and a handshake payload
	 * longer than it is drained instead of stored.
	 */
	private int receiveframeContent;
	/**
	 * Address of the single outgoing frame buffer, shared by every send method and written only
	 * while sendFrameMonitor is held.
	 */
	private int sendFrameContent;
	private Monitor sendFrameMonitor;
	private ClientSocket socket;
	/**
	 * Floor for maxFrameSize: a request of 256, for example, is raised to 1024 for both buffers.
	 */
	private static final int MinSendFrameContentSize = 1024;
	private static final int ReaderPriority = 5;

	/**
	 * Allocates both buffers, then starts the reader thread; setLinkedObject must run before start
	 * so that the parameterless RunReader can find this connection from the current thread.
	 */
	public JTWPConnection(ClientSocket socket, int maxFrameSize, JTWPManager jtwpManager) {
		this.socket = socket;
		sendFrameMonitor = new Monitor();
		if (maxFrameSize < MinSendFrameContentSize) {
			maxFrameSize = MinSendFrameContentSize;
		}
		sendFrameContent = SolritroRuntimeSupport.allocateArrayNoInit(maxFrameSize, 1);
		receiveframeContent = SolritroRuntimeSupport.allocateArrayNoInit(maxFrameSize, 1);
		this.jtwpManager = jtwpManager;
		solritro.os.Thread reader = new solritro.os.Thread(new ThreadRunMethod() {
			@Override
			public void call() {
				RunReader();
			}
		}, false, ReaderPriority, S3Memories.MinimalStackSize);
		reader.setLinkedObject(this);
		reader.start();
		if (S3OptionsManager.verbose(1))
			S3Messages.println(SolritroStringSupport.internString("[JTWP] Connection established."));
	}

	/**
	 * Static entry point of the reader thread; it casts the thread's linked object back to the
	 * connection and runs its loop.
	 */
	public static void RunReader() {
		((JTWPConnection) solritro.os.Thread.currentThread().getLinkedObject()).readLoop();
	}

	/**
	 * Each pass reads one frame header (4-byte length, command byte, flag byte) and hands the
	 * payload to a handler. That handler must consume exactly dataLength bytes so the next pass
	 * starts on a header.
	 */
	private void readLoop() {
		running = true;
		try {
			// The flag is checked only between frames, so stop takes effect after the current
			// frame has been handled.
			while (running) {
				int dataLength = ByteReadWrite.readU4(socket);
				int cmdId = ByteReadWrite.readU1(socket);
				int flag = ByteReadWrite.readU1(socket);
				switch (cmdId) {
				// Command 0 is the handshake; every other command is drained and ignored.
				case 0:
					readHandshakeCommand(socket, cmdId, dataLength, flag);
					break;
				default:
					readUnknownCommand(socket, cmdId, dataLength);
					break;
				}
			}
		} catch (JTWPException ex) {
			running = false;
			jtwpManager.connectionClosed();
		}

	}

	private void readHandshakeCommand(ClientSocket s, int cmdId, int dataLength, int flag) {
		int content = receiveframeContent;
		// The word four bytes before a buffer's address is read throughout as that buffer's
		// length; a payload longer than the receive buffer is drained as an unknown command rather
		// than read into it.
		if (dataLength > Memories.intMemory[(content - 4) >> 2]) {
			readUnknownCommand(s, cmdId, dataLength);
			return;
		}
		try {
			ByteReadWrite.read(socket, content, 0, dataLength);
			// Flag 0 marks a request, which is echoed back as an answer; with any other flag the
			// payload is read and dropped.
			if (flag == 0) {
				sendHandshakeAnswer(content, 0, dataLength);
			}
		} catch (JTWPException ex) {
			if (S3OptionsManager.verbose(1))
				S3Messages.println(SolritroStringSupport.internString("[JTWP] Handshake command failed."));
			jtwpManager.connectionClosed();
		}
	}

	private void readUnknownCommand(ClientSocket s, int cmdId, int dataLength) {
		try {
			// The payload is read into a temporary buffer of its exact size and freed, which only
			// skips those bytes in the stream; e.g. a 40-byte payload of command 7 is consumed,
			// dropped and then named in a verbose message.
			int tmp = SolritroRuntimeSupport.allocateArray(dataLength, 1);
			ByteReadWrite.read(socket, tmp, 0, dataLength);
			SolritroRuntimeSupport.free(tmp);
			if (S3OptionsManager.verbose(1))
				S3Messages.unknownReadCommand(cmdId);
		} catch (JTWPException ex) {
			if (S3OptionsManager.verbose(1))
				S3Messages.println(SolritroStringSupport.internString("[JTWP] Query listener unrecoverable error."));
			jtwpManager.connectionClosed();
		}

	}

	public void stop() {
		running = false;
	}

	@Override
	public void dispose() {
		if (socket != null) {
			Resource.dispose(socket);
			socket = null;
			if (S3OptionsManager.verbose(1))
				S3Messages.println(SolritroStringSupport.internString("[JTWP] Connection disposed."));
		}
	}

	/**
	 * Writes the given frame bytes to the socket, if still open, and flushes
	 * it.
	 */
	public void send(int query, int offset, int datagramLength) {
		// Takes the same monitor the builders already hold, so the buffer is not refilled before
		// this write and flush are done; after dispose the frame is silently dropped.
		Monitor monitor = sendFrameMonitor;
		monitor.enter();
		try {
			if (socket != null) {
				socket.write___3BIIZ(query, offset, datagramLength, true);
				socket.flush(); // send data directly
			}
		} finally {
			monitor.exit();
		}
	}

	public void sendJTWPQuery(int cmdId, int flag, int threadId, long time, int familyId, int traceType, int datagram) {
		// Payload length is the 14-byte trace header plus the datagram's length; e.g. a 50-byte
		// datagram gives dataLength 64 and a 70-byte frame.
		int dataLength = 14 + Memories.intMemory[(datagram - 4) >> 2];
		int content = sendFrameContent;

		Monitor monitor = sendFrameMonitor;
		monitor.enter();
		try {
			int offset = addJTWPHeader(content, dataLength, cmdId, flag);
			offset = addJTWPTraceHeader(content, offset, threadId, time, familyId, traceType);
			ByteReadWrite.writeBytes___3BI_3B(content, offset, datagram);
			// offset is 20 here (6 + 14), so the frame size is 20 plus the datagram length.
			int datagramLength = offset + Memories.intMemory[(datagram - 4) >> 2];
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Answers with command 0 and flag 1, echoing the received payload; a 10-byte payload yields a
	 * 16-byte frame whose length field holds 10.
	 */
	public void sendHandshakeAnswer(int data, int dataOffset, int dataLength) {
		int content = sendFrameContent;
		Monitor monitor = sendFrameMonitor;
		monitor.enter();
		try {
			int offset = addJTWPHeader(content, dataLength, 0, 1);
			ByteReadWrite.writeBytes___3BI_3B(content, offset, data);
			int datagramLength = offset + dataLength;
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Writes the 6-byte frame header at the start of the buffer and returns 6, where the payload
	 * begins.
	 */
	private int addJTWPHeader(int buffer, int dataLength, int commandID, int flag) {
		int offset = 0;
		ByteReadWrite.writeU4(buffer, offset, dataLength);
		offset += 4;
		ByteReadWrite.writeU1(buffer, offset, commandID);
		offset += 1;
		ByteReadWrite.writeU1(buffer, offset, flag);
		offset += 1;
		return offset;
	}

	/**
	 * The time written is the manager's gap from the given time, not the raw value; after
	 * addJTWPHeader the returned offset is 20.
	 */
	private int addJTWPTraceHeader(int buffer, int offset, int threadId, long time, int familyId, int traceType) {
		ByteReadWrite.writeU4(buffer, offset, threadId);
		offset += 4;
		ByteReadWrite.writeU8(buffer, offset, jtwpManager.getGapTimeFrom(time));
		offset += 8;
		ByteReadWrite.writeU1(buffer, offset, familyId);
		offset += 1;
		ByteReadWrite.writeU1(buffer, offset, traceType);
		offset += 1;
		return offset;
	}

	/**
	 * 26 covers the trace header (14), timestamp (8) and name-length field (4); for a 4-character
	 * name the payload is 30 and the frame 36 bytes. Like the other event senders it uses command
	 * 1 with flag 2.
	 */
	public void sendStartThreadQuery(int logId, long time, long timeStamp, int id, solriTro.lang.String name) {
		int nameLength = name.length();
		int dataLength = 26 + nameLength;
		int content = sendFrameContent;

		Monitor monitor = sendFrameMonitor;
		monitor.enter();
		try {
			int offset = addJTWPHeader(content, dataLength, 1, 2);
			offset = addJTWPTraceHeader(content, offset, id, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			ByteReadWrite.writeU4(content, offset, nameLength);
			offset += 4;
			ByteReadWrite.writeBytes___3BILiceTea_lang_String_2(content, offset, name);
			int datagramLength = offset + nameLength;
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Payload is only the trace header and timestamp, 14 + 8 = 22 bytes, giving a 28-byte frame.
	 */
	public void sendStopThreadQuery(int logId, long time, long timeStamp, int id) {

		int content = sendFrameContent;
		Monitor monitor = sendFrameMonitor;
		monitor.enter();
		try {
			int dataLength = 22;
			int offset = addJTWPHeader(content, dataLength, 1, 2);
			offset = addJTWPTraceHeader(content, offset, id, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			int datagramLength = offset;
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Reuses the stop-thread layout, so the receiver tells the two apart only by the logId sent as
	 * trace type.
	 */
	public void sendReleaseMonitorQuery(int logId, long time, long timeStamp, int id) {
		sendStopThreadQuery(logId, time, timeStamp, id);
	}

	/**
	 * Thread id 0xffffffff (-1) marks an event not tied to a thread; the payload is 22 plus the
	 * 4-byte VM state, 26.
	 */
	public void sendVmEndQuery(int logId, long time, long timeStamp, int vmState) {

		int dataLength = 26;
		int content = sendFrameContent;
		Monitor monitor = sendFrameMonitor;
		monitor.enter();
		try {
			int offset = addJTWPHeader(content, dataLength, 1, 2);
			offset = addJTWPTraceHeader(content, offset, (int) 0xffffffff, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			ByteReadWrite.writeU4(content, offset, vmState);
			int datagramLength = offset + 4;
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Same layout as sendVmEndQuery, with the free memory in the last 4 bytes.
	 */
	public void sendStopGCFreeSpaceQuery(int logId, long time, long timeStamp, int freeMemory) {

		int dataLength = 26;
		int content = sendFrameContent;
		Monitor monitor = sendFrameMonitor;
		monitor.enter();
		try {
			int offset = addJTWPHeader(content, dataLength, 1, 2);
			offset = addJTWPTraceHeader(content, offset, (int) 0xffffffff, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			ByteReadWrite.writeU4(content, offset, freeMemory);
			int datagramLength = offset + 4;
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * The frame length depends on how many slots are filled and on each state string, so the
	 * header gets the placeholder length and is patched once the records are written.
	 */
	public void sendAliveThreadsQuery(int logId, long time, long timeStamp, int nbAliveThread, int maxAliveThread,
			int totalStartedThread, MonitoredThread[] threads, int end) {
		int content = sendFrameContent;

		Monitor monitor = sendFrameMonitor;

		monitor.enter();
		try {
			// Write JTWP command header
			int offset = addJTWPHeader(content, (int) 0xffffffff, 1, 2);
			// Write JTWP trace header
			offset = addJTWPTraceHeader(content, offset, -1, time, 0, logId);
			// Add time stamp in the frame content
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			// Add 3 values : nbAlive, max alive, total started
			ByteReadWrite.writeU4(content, offset, nbAliveThread);
			offset += 4;
			ByteReadWrite.writeU4(content, offset, maxAliveThread);
			offset += 4;
			ByteReadWrite.writeU4(content, offset, totalStartedThread);
			offset += 4;
			// Add id, state, allocations and stack usage of each alive thread
			int i = -1;
			// Scans indices 0 to end inclusive and skips null slots; each record is 30 bytes plus
			// the state length, e.g. 37 for a 7-character state.
			while (++i <= end) {
				MonitoredThread thread = threads[i];
				if (thread != null) {
					int stackUse, maxStackUse;
					// Stack figures are reported as -1 until method sizes have been initialised.
					if (S3.INSTANCE.microJvm.areMethodsSizeInitialized) {
						stackUse = thread.javaStackPtr;
						maxStackUse = thread.maxJavaStackUsage;
					} else {
						stackUse = maxStackUse = -1;
					}
					solriTro.lang.String state = thread.getStateString();
					int stateSize = state.length();
					// In this method the native flag is the character '0', written as one byte.
					char isNativeValue = '0';
					// write threadId
					ByteReadWrite.writeU4(content, offset, thread.interpretor.uuid);
					offset += 4;
					// write native flag
					ByteReadWrite.writeU1(content, offset, isNativeValue);
					offset++;
					// write thread state
					ByteReadWrite.writeU1(content, offset, stateSize);
					offset++;
					ByteReadWrite.writeBytes___3BILiceTea_lang_String_2(content, offset, state);
					offset += stateSize;
					// write thread allocation counts
					ByteReadWrite.writeU8(content, offset, thread.nbAllocatedObjects);
					offset += 8;
					ByteReadWrite.writeU8(content, offset, thread.allocatedSize);
					offset += 8;
					ByteReadWrite.writeU4(content, offset, stackUse);
					offset += 4;
					ByteReadWrite.writeU4(content, offset, maxStackUse);
					offset += 4;
				}
			}
			int datagramLength = offset;
			// The length field excludes the 6-byte header: with no live threads the frame is 6 +
			// 14 + 8 + 12 = 40 bytes and the field holds 34.
			int dataLength = datagramLength - 6;
			ByteReadWrite.writeU4(content, 0, dataLength); // Update JTWP length
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * 30 = trace header 14 + timestamp 8 + scheduled time 8.
	 */
	public void sendScheduling(int logId, long time, long timeStamp, int id, long scheduledAt) {
		int dataLength = 30;
		int content = sendFrameContent;
		Monitor monitor = sendFrameMonitor;
		monitor.enter();
		try {
			int offset = addJTWPHeader(content, dataLength, 1, 2);
			offset = addJTWPTraceHeader(content, offset, id, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			ByteReadWrite.writeU8(content, offset, scheduledAt);
			int datagramLength = offset + 8;
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Writes the caller's nbThread, then reserves a 4-byte slot for the number of records actually
	 * written, because null slots in threads are skipped.
	 */
	public void sendMonitoringQuery(int logId, long time, long timeStamp, int nbThread, MonitoredThread[] threads,
			int end, long currentTime) {
		int content = sendFrameContent;

		Monitor monitor = sendFrameMonitor;
		monitor.enter();

		try {
			// Write JTWP command header
			int offset = addJTWPHeader(content, (int) 0xffffffff, 1, 2);
			// Write JTWP trace header
			offset = addJTWPTraceHeader(content, offset, -1, time, 0, logId);

			// Add time stamp in the frame content
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			// write number of threads
			ByteReadWrite.writeU4(content, offset, nbThread);
			offset += 4;

			int threadCounter = 0;
			int threadCounterOffset = offset;
			offset += 4;

			int i = -1;
			// Each non-null thread adds a 28-byte record: id plus running, waiting and queueing
			// times.
			while (++i <= end) {
				MonitoredThread thread = threads[i];
				if (thread != null) {
					threadCounter++;
					// Write thread ID
					ByteReadWrite.writeU4(content, offset, thread.interpretor.uuid);
					offset += 4;
					// Total running time
					ByteReadWrite.writeU8(content, offset, thread.runningTime);
					offset += 8;
					// Total waiting time
					ByteReadWrite.writeU8(content, offset, thread.waitingTime);
					offset += 8;
					// Total queueing time
					ByteReadWrite.writeU8(content, offset, thread.queueingTime);
					offset += 8;
				}
			}
			// Backfills the reserved counter; e.g. three filled slots write 3 here and 84 record
			// bytes after it.
			ByteReadWrite.writeU4(content, threadCounterOffset, threadCounter);
			int datagramLength = offset;
			int length = datagramLength - 6; // compute length
			ByteReadWrite.writeU4(content, 0, length); // Update JTWP length
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Same layout as sendStartThreadQuery, with the monitor description in place of the name; the
	 * enter and exit senders below reuse it unchanged.
	 */
	public void sendWaitQuery(int logId, long time, long timeStamp, int id, solriTro.lang.String monitorDesc) {

		int nameLength = monitorDesc.length();
		int dataLength = 26 + nameLength;
		int content = sendFrameContent;

		Monitor monitor = sendFrameMonitor;
		monitor.enter();
		try {
			int offset = addJTWPHeader(content, dataLength, 1, 2);
			offset = addJTWPTraceHeader(content, offset, id, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			ByteReadWrite.writeU4(content, offset, nameLength);
			offset += 4;
			ByteReadWrite.writeBytes___3BILiceTea_lang_String_2(content, offset, monitorDesc);
			int datagramLength = offset + nameLength;
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	public void sendMonitorEnterQuery(int logId, long time, long timeStamp, int id, solriTro.lang.String monitorDesc) {
		sendWaitQuery(logId, time, timeStamp, id, monitorDesc);
	}

	public void sendMonitorExitQuery(int logId, long time, long timeStamp, int id, solriTro.lang.String monitorDesc) {
		sendWaitQuery(logId, time, timeStamp, id, monitorDesc);
	}

	public void sendSleepEnterQuery(int logId, long time, long timeStamp, int id, long timeToSleep) {

		int dataLength = 30;
		int content = sendFrameContent;

		Monitor monitor = sendFrameMonitor;
		monitor.enter();
		try {
			int offset = addJTWPHeader(content, dataLength, 1, 2);
			offset = addJTWPTraceHeader(content, offset, id, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			ByteReadWrite.writeU8(content, offset, timeToSleep);
			int datagramLength = offset + 8;
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * The notify-all flag takes a 2-byte field, hence the extra 2 on top of 26 plus the
	 * description length; no thread id is attached.
	 */
	public void sendNotifyQuery(int logId, long time, long timeStamp, solriTro.lang.String monitorDesc,
			boolean notifyAll) {
		int notifyAllConvert = notifyAll ? 0x01 : 0x00;
		int nameLength = monitorDesc.length();
		int dataLength = 26 + nameLength + 2;
		int content = sendFrameContent;

		Monitor monitor = sendFrameMonitor;
		monitor.enter();
		try {
			int offset = addJTWPHeader(content, dataLength, 1, 2);
			offset = addJTWPTraceHeader(content, offset, (int) 0xffffffff, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			ByteReadWrite.writeU4(content, offset, nameLength);
			offset += 4;
			ByteReadWrite.writeBytes___3BILiceTea_lang_String_2(content, offset, monitorDesc);
			offset += nameLength;
			ByteReadWrite.writeU2(content, offset, notifyAllConvert);
			int datagramLength = offset + 2;
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * 38 = trace header 14 + timestamp 8 + heap usage 8 + stack usage 8.
	 */
	public void sendStopGCQuery(int logId, long time, long timeStamp, long heapUsage, long stackUsage) {
		int dataLength = 38;
		int content = sendFrameContent;

		Monitor monitor = sendFrameMonitor;
		monitor.enter();
		try {
			int offset = addJTWPHeader(content, dataLength, 1, 2);
			offset = addJTWPTraceHeader(content, offset, (int) 0xffffffff, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			ByteReadWrite.writeU8(content, offset, heapUsage);
			offset += 8;
			ByteReadWrite.writeU8(content, offset, stackUsage);
			int datagramLength = offset + 8;
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Writes the caller's nbLockedThreads, then the uuid of each non-null queue entry from the
	 * last index down to 0, so the ids appear in reverse queue order.
	 */
	public void sendAcquireMonitorQuery(int logId, long time, long timeStamp, int id, solriTro.lang.String monitorDesc,
			int nbLockedThreads, Interpretor[] queue) {

		int nameLength = monitorDesc.length();
		int content = sendFrameContent;

		Monitor monitor = sendFrameMonitor;
		monitor.enter();
		try {
			int offset = addJTWPHeader(content, (int) 0xffffffff, 1, 2);
			offset = addJTWPTraceHeader(content, offset, id, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			ByteReadWrite.writeU4(content, offset, nameLength);
			offset += 4;
			ByteReadWrite.writeBytes___3BILiceTea_lang_String_2(content, offset, monitorDesc);
			offset += nameLength;
			ByteReadWrite.writeU4(content, offset, nbLockedThreads);
			offset += 4;
			int i = queue.length;
			while (--i >= 0) {
				if (queue[i] != null) {
					ByteReadWrite.writeU4(content, offset, queue[i].uuid);
					offset += 4;
				}
			}
			int datagramLength = offset + 4;
			int length = datagramLength - 6;
			ByteReadWrite.writeU4(content, 0, length); // Update JTWP length
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}

	}

	/**
	 * 46 = trace header 14 + four 8-byte values: timestamp, running, waiting and in-queue times.
	 */
	public void sendStopThreadMonitoringQuery(int logId, long time, long timeStamp, int id, long timeRunning,
			long timeWaiting, long timeInQueue) {
		int dataLength = 46;
		int content = sendFrameContent;
		Monitor monitor = sendFrameMonitor;

		monitor.enter();
		try {
			int offset = addJTWPHeader(content, dataLength, 1, 2);
			offset = addJTWPTraceHeader(content, offset, id, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			ByteReadWrite.writeU8(content, offset, timeRunning);
			offset += 8;
			ByteReadWrite.writeU8(content, offset, timeWaiting);
			offset += 8;
			ByteReadWrite.writeU8(content, offset, timeInQueue);
			int datagramLength = offset + 8;
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Bare trace header plus timestamp, 22 payload bytes; offset is passed straight through as the
	 * 28-byte frame size.
	 */
	public void sendStartGCQuery(int logId, long time, long timeStamp) {
		int dataLength = 22;
		int content = sendFrameContent;
		Monitor monitor = sendFrameMonitor;

		monitor.enter();
		try {
			int offset = addJTWPHeader(content, dataLength, 1, 2);
			offset = addJTWPTraceHeader(content, offset, (int) 0xffffffff, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			send(content, 0, offset);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * The layout is fixed, but the length is still patched after writing: 6 + 14 + 24 = 44 bytes,
	 * so the field holds 38.
	 */
	public void sendHeapsSize(int logId, long time, long timeStamp, long heap, long immortals) {
		int content = sendFrameContent;
		Monitor monitor = sendFrameMonitor;

		monitor.enter();
		try {
			int offset = addJTWPHeader(content, (int) 0xffffffff, 1, 2);
			offset = addJTWPTraceHeader(content, offset, (int) 0xffffffff, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			ByteReadWrite.writeU8(content, offset, heap);
			offset += 8;
			ByteReadWrite.writeU8(content, offset, immortals);
			offset += 8;
			int datagramLength = offset;
			int dataLength = datagramLength - 6;
			ByteReadWrite.writeU4(content, 0, dataLength); // Update
															// JTWP length
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * typeName is a byte array whose length is the word before its address; the name is sent
	 * length-prefixed and followed by the 4-byte size. A 10-byte name gives a 46-byte frame and a
	 * length field of 40.
	 */
	public void sendLoadType(int logId, long time, long timeStamp, int typeName, int size) {
		int content = sendFrameContent;
		Monitor monitor = sendFrameMonitor;

		monitor.enter();
		try {
			int offset = addJTWPHeader(content, (int) 0xffffffff, 1, 2);
			offset = addJTWPTraceHeader(content, offset, (int) 0xffffffff, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			int length = Memories.intMemory[(typeName - 4) >> 2];
			ByteReadWrite.writeU4(content, offset, length);
			offset += 4;
			ByteReadWrite.writeBytes___3BI_3B(content, offset, typeName);
			offset += length;
			ByteReadWrite.writeU4(content, offset, size);
			offset += 4;
			int datagramLength = offset;
			int dataLength = datagramLength - 6;
			ByteReadWrite.writeU4(content, 0, dataLength); // Update
															// JTWP length
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * The object size is appended only for array types, so the frame length alone shows whether
	 * those last 8 bytes are present.
	 */
	public void sendMarkImmortal(int logId, long time, long timeStamp, Type type, int typeName, long objectSize) {
		int content = sendFrameContent;
		Monitor monitor = sendFrameMonitor;

		monitor.enter();
		try {
			int offset = addJTWPHeader(content, (int) 0xffffffff, 1, 2);
			offset = addJTWPTraceHeader(content, offset, (int) 0xffffffff, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			int length = Memories.intMemory[(typeName - 4) >> 2];
			ByteReadWrite.writeU4(content, offset, length);
			offset += 4;
			ByteReadWrite.writeBytes___3BI_3B(content, offset, typeName);
			offset += length;
			if (type.isArray()) {
				ByteReadWrite.writeU8(content, offset, objectSize);
				offset += 8;
			}
			int datagramLength = offset;
			int dataLength = datagramLength - 6;
			ByteReadWrite.writeU4(content, 0, dataLength); // Update
															// JTWP length
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Sends heap and immortal usage followed by one record per type with activity, patching both
	 * the type counter and the frame length after the loop.
	 */
	public void sendMemoryQuery(int logId, long time, long timeStamp, long heapUsage, long immortalsHeapUsage,
			MonitoredType[] types) {
		int content = sendFrameContent;
		Monitor monitor = sendFrameMonitor;

		monitor.enter();
		try {
			int offset = addJTWPHeader(content, (int) 0xffffffff, 1, 2);
			offset = addJTWPTraceHeader(content, offset, (int) 0xffffffff, time, 0, logId);
			ByteReadWrite.writeU8(content, offset, timeStamp);
			offset += 8;
			ByteReadWrite.writeU8(content, offset, heapUsage);
			offset += 8;
			ByteReadWrite.writeU8(content, offset, immortalsHeapUsage);
			offset += 8;

			int typesCounter = 0;
			int typesCounterOffset = offset;
			offset += 4;
			SymbolsTable symbols = S3.INSTANCE.kernelLoader.symbols;

			// Walks the types from the last index down to 0.
			int i = types == null ? 0 : types.length; // null while the allocation sizes are unknown
			while (--i >= 0) {
				MonitoredType mType = types[i];
				if (mType != null) {
					// Only types with allocations or live instances are sent, so the counter
					// reserved above holds that number rather than the array length.
					if (mType.nbAllocation > 0 || mType.nbAlive > 0) {
						typesCounter++;
						Type type = mType.type;
						int name = type.name();
						int length = symbols.charsLength(name);
						// The name is copied from the symbol table into a temporary byte array of
						// its character length, which is freed after each record is written.
						int bytes = SolritroRuntimeSupport.allocateArrayNoInit(length, 1);
						symbols.bytes__I_3B(name, bytes);
						ByteReadWrite.writeU4(content, offset, length);
						offset += 4;
						ByteReadWrite.writeBytes___3BI_3B(content, offset, bytes);
						offset += length;
						ByteReadWrite.writeU4(content, offset, mType.nbAllocation);
						offset += 4;
						ByteReadWrite.writeU4(content, offset, mType.nbAlive);
						offset += 4;
						// Arrays carry an extra 8-byte size; other types end after the two counts.
						if (type.isArray()) {
							ByteReadWrite.writeU8(content, offset, mType.size);
							offset += 8;
						}
						SolritroRuntimeSupport.free(bytes);
					}
				}
			}
			ByteReadWrite.writeU4(content, typesCounterOffset, typesCounter);

			int datagramLength = offset;
			int dataLength = datagramLength - 6;
			ByteReadWrite.writeU4(content, 0, dataLength); // Update
															// JTWP
															// length
			send(content, 0, datagramLength);
		} finally {
			monitor.exit();
		}
	}

}
