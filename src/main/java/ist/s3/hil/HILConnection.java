/*
 * Runs one side of a framed binary link over a client socket. A reader thread decodes incoming
 * frames: replies (type with bit 0x80 set) are matched to waiting requests by id, and peer
 * requests load or store immortal arrays, load resources, switch blocking mode on a requesting
 * thread, stop the runtime, or queue native resources. Outgoing calls build their content in one
 * shared send buffer from offset 7. They register a Request whose slot index becomes the frame id,
 * send under sendFrameMonitor, then block in waitForReply until the reader hands over the reply or
 * closes the request. invokeMethod turns interpreter stack arguments into a remote call and writes
 * results back into the interpreter. Multi-byte fields are little-endian.
 */
package ist.s3.hil;

import com.fenreren.drivers.Resource;
import com.fenreren.drivers.network.ClientSocket;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import solritro.os.Monitor;
import solritro.os.Thread;
import solritro.os.ThreadRunMethod;

import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.allocator.ObjectSP;
import ist.s3.load.ArrayS3;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

public class HILConnection extends solriTro.lang.Object implements ProtocolConstants {

	/**
	 * Floor applied to the constructor's maxFrameSize, so the send buffer always has at least this
	 * many bytes.
	 */
	private final static int MinSendFrameContentSize = 1024;
	
	/**
	 * Slot count of the native-resource buffer; once this many ids are pending, frame type 13
	 * replies with status 1 until invokeMethod registers them and resets the count.
	 */
	private final static int MAX_PENDING_NATIVE_RESOURCES = 16;
	/**
	 * <pre>
	 * long[]
	 * </pre>
	 */
	private int pendingNativeResources;
	/**
	 * Number of leading 8-byte slots in use; slots cleared by frame type 14 stay counted until
	 * registerPendingNativeResources resets it to zero.
	 */
	private int pendingNativeResourcesCount;
	
	/**
	 * The unique id of the runner
	 */
	private final int uid;
	/**
	 * internal buffer used to send request/reply from the client side to the
	 * server.
	 * 
	 * <pre>
	 * byte[]
	 * </pre>
	 */
	private int sendFrameContent;
	/**
	 * Guards sendFrameContent: every caller that fills the buffer holds this monitor through the
	 * send, and sendFrame enters it again around the socket write.
	 */
	private Monitor sendFrameMonitor;
	private ClientSocket socket;
	private Thread reader;
	/**
	 * Set by readLoop under pendingRequestsMonitor once the connection fails; addPendingRequest
	 * then refuses new requests with BrokenConnection.
	 */
	private boolean requestLoopClosed;
	/**
	 * Request[]
	 */
	private Request[] pendingRequests;
	/**
	 * Guards pendingRequests and requestLoopClosed, shared between the reader thread and calling
	 * threads.
	 */
	private Monitor pendingRequestsMonitor;
	
	/*---------------------------------------------------------------------------
			* Tuning
	---------------------------------------------------------------------------*/
	private static final int ReaderPriority = 5;
	
	private final S3 s3;
	
	/**
	 * Allocates both native buffers and starts the reader thread before returning.
	 */
	public HILConnection(S3 s3, int uid, ClientSocket socket, int maxPendingRequests, int maxFrameSize) {
		this.s3 = s3;
		this.uid = uid;
		// Holds MAX_PENDING_NATIVE_RESOURCES longs of 8 bytes each; its capacity is later read
		// back from the length word just before the address.
		this.pendingNativeResources = SolritroRuntimeSupport.allocateArray(MAX_PENDING_NATIVE_RESOURCES, 8);
		this.socket = socket;
		this.pendingRequestsMonitor = new Monitor();
		{
			this.pendingRequests = new Request[maxPendingRequests];
		}
		this.sendFrameMonitor = new Monitor();
		{
			// Example: a requested size of 512 becomes 1024, while 4096 is kept.
			if(maxFrameSize < MinSendFrameContentSize) {
				maxFrameSize = MinSendFrameContentSize;
			}
			this.sendFrameContent = SolritroRuntimeSupport.allocateArrayNoInit(maxFrameSize, 1);
		}
		this.reader = new Thread(new ThreadRunMethod() {
			@Override
			public void call() {
				RunReader();
			}
		}, false, ReaderPriority, S3Memories.MinimalStackSize);
		// Must be set before start: RunReader is static and finds this connection only through the
		// current thread's linked object.
		this.reader.setLinkedObject(this);
		this.reader.start();
	}
	
	public static void RunReader() {
		((HILConnection) Thread.currentThread().getLinkedObject()).readLoop();
	}
	
	/**
	 * Reads frames until the socket fails. Each frame is a 1-byte type, a 2-byte id and a 4-byte
	 * length, followed by that many content bytes read fully into a fresh array. The only exit is
	 * a HILException, after which every still-pending request is closed and woken.
	 */
	private void readLoop() {
		while(true) {
			try {
				int frameType = readU1();
				int frameId = readU2();
				int contentLength = readU4();
				int content = SolritroRuntimeSupport.allocateArray(contentLength, 1);
				read(content, 0, contentLength);
				// A reply's content array is not freed here because its address is handed to the
				// waiting request; request content is freed right after it is processed.
				if ((frameType & 0x80) != 0) {
					// this frame is a reply
					Request pendingRequest = getPendingRequest(frameId);
					if (pendingRequest != null) {
						// Removed from the table before notifying, so the slot, and thus the frame
						// id, can be reused by the next addPendingRequest.
						this.removePendingRequest(pendingRequest);
						Monitor requestLock = pendingRequest;
						requestLock.enter();
						try {
							// Setting replyContent nonzero is what lets waitForReply leave its
							// loop.
							pendingRequest.replyContent = content;
							pendingRequest.i2j_notify();
						} finally {
							requestLock.exit();
						}
					}
				} else {
					processRequestAndReply(frameType, frameId, content);
					SolritroRuntimeSupport.free(content);
				}
			} catch (HILException e) {
				// connection has failed
				Monitor pendingRequestsLock = this.pendingRequestsMonitor;
				pendingRequestsLock.enter();
				try {
					// close all pending request
					int i = this.pendingRequests.length;
					// Each request is closed and notified with replyContent still 0, so its waiter
					// throws BrokenConnection.
					while (--i >= 0) {
						Request r = this.pendingRequests[i]; 
						if(r != null) {
							this.pendingRequests[i] = null;
							Monitor requestLock = r;
							requestLock.enter();
							try {
								{
									r.closed = true; 
								}
								r.i2j_notify();
							} finally {
								requestLock.exit();
							}
						}
					}
					this.requestLoopClosed = true;
				} finally {
					pendingRequestsLock.exit();
				}
				break;
			}
		} 
	}
	
	/**
	 * Answers one peer request. Every reply reuses frameId, sets bit 0x80 on the type and starts
	 * with a status byte at offset 7, 0 meaning success; type 14 sends nothing back, and unknown
	 * types are ignored. Objects allocated on the thread's alloca area while handling the request
	 * are released at the end through the mark taken first.
	 */
	private void processRequestAndReply(int frameType, int frameId, int content) {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		// Content holds the immortal UID, element offset and element count, 4 bytes each, starting
		// at offset 0.
		if (frameType == 4) { // load an immortal array
			int ptr = 0;
			int immortalUID = readU4At(content, ptr);
			ptr += 4;
			int offset = readU4At(content, ptr);
			ptr += 4;
			int length = readU4At(content, ptr);
			ptr += 4;
			// The scheduler's GC monitor stays held across both the immortal lookup and the copy
			// of its elements into the send buffer.
			Monitor gcLock = S3Scheduler.monitorGC;
			gcLock.enter();
			try {
				int array = S3.INSTANCE.allocator.getImmortal(immortalUID);

				Monitor sendLock = this.sendFrameMonitor;
				sendLock.enter();
				try {
					int framePtr = 7;
					// Status byte written first; loadArray appends the elements after it, starting
					// at offset 8.
					Memories.byteMemory[this.sendFrameContent + framePtr++] = 0;
					try {
						framePtr = loadArray(sendFrameContent, framePtr, array, offset, length);
					} catch (InvokeRemoteMethodException e) {
						// On MaxFrameSizeReached the partly written elements are dropped by
						// rewinding to offset 7, and the reply carries only status 1.
						if (e == InvokeRemoteMethodException.MaxFrameSizeReached) {
							framePtr = 7;
							Memories.byteMemory[this.sendFrameContent + framePtr++] = 1;
						}
					}
					this.sendFrame(frameType | 0x80, frameId,
							this.sendFrameContent, 0, framePtr);
				} finally {
					sendLock.exit();
				}
			} finally {
				gcLock.exit();
			}
		} else if (frameType == 5) { // store into an immortal array
			// Same 12-byte header as type 4; the element data to store follows it at offset 12.
			int ptr = 0;
			int immortalUID = readU4At(content, ptr);
			ptr += 4;
			int offset = readU4At(content, ptr);
			ptr += 4;
			int length = readU4At(content, ptr);
			ptr += 4;

			Monitor gcLock = S3Scheduler.monitorGC;
			gcLock.enter();
			try {
				int array = S3.INSTANCE.allocator.getImmortal(immortalUID);
				// No size check is made against content here; storeArray reads as many bytes as
				// length elements of the array's type need.
				storeArray(content, ptr, array, offset, length);
			} finally {
				gcLock.exit();
			}
			Monitor sendLock = this.sendFrameMonitor;
			sendLock.enter();
			try {
				int framePtr = 7;
				Memories.byteMemory[this.sendFrameContent + framePtr++] = 0;
				this.sendFrame(frameType | 0x80, frameId,
						this.sendFrameContent, 0, framePtr);
			} finally {
				sendLock.exit();
			}
		} else if (frameType == 6) { // load a resource
			int ptr = 0;
			// Content is a 2-byte name length and the name bytes, copied into a thread-allocated
			// array that freeAllocaObjects releases at the end.
			int resourceNameLength = readU2At(content, ptr);
			ptr += 2;
			int resourceName = Thread.currentThread().allocateArrayNoInit(resourceNameLength, 1);
			Array.copy8Bits(content, ptr, resourceName, 0, resourceNameLength);
			// A result of 0 means not found; otherwise the returned array is freed after the reply
			// is sent.
			int resourceContent = this.s3.kernelLoader.loadResource(resourceName);
			Monitor sendLock = this.sendFrameMonitor;
			sendLock.enter();
			try {
				int framePtr = 7;
				if(resourceContent == 0) {
					// resource not found
					writeU1(sendFrameContent, framePtr++, 0);
					writeU1(sendFrameContent, framePtr++, 2);
				} else {
					// Array lengths are kept in the 4-byte word just before an array's address;
					// the same word gives the send buffer's capacity.
					int resourceContentLength = Memories.intMemory[resourceContent - 4 >> 2];
					// Room needed is 7 header bytes, 2 status bytes and 4 length bytes plus the
					// data. Example: with a 1024-byte buffer a 1011-byte resource fits exactly
					// (1024), while a 1012-byte one needs 1025 and gets status 1.
					if(framePtr + 2 + 4 + resourceContentLength > Memories.intMemory[sendFrameContent - 4 >> 2]) {
						// max size reached
						writeU1(sendFrameContent, framePtr++, 1);
					} else {
						writeU1(sendFrameContent, framePtr++, 0);
						// SUCCESS
						writeU1(sendFrameContent, framePtr++, 0);
						writeU4(sendFrameContent, framePtr, resourceContentLength);
						framePtr += 4;
						Array.copy8Bits(resourceContent, 0, sendFrameContent, framePtr, resourceContentLength);
						framePtr += resourceContentLength;
					}
				}
				this.sendFrame(frameType | 0x80, frameId,
						this.sendFrameContent, 0, framePtr);
			} finally {
				sendLock.exit();
			}
			if(resourceContent != 0) {
				SolritroRuntimeSupport.free(resourceContent);
			}
		} else if (frameType == 7) { // blocking operation on
			int ptr = 0;
			// The peer names one of this side's pending requests by id, and the operation is
			// applied to the interpreter thread waiting on that request, not to the reader thread.
			int requestId = readU4At(content, ptr);
			ptr += 4;
			Request request = getPendingRequest(requestId);
			Interpretor requestThread = request.thread;
			requestThread.blockingOperationOn();
			Monitor sendLock = this.sendFrameMonitor;
			sendLock.enter();
			try {
				int framePtr = 7;
				writeU1(this.sendFrameContent, framePtr++, 0);
				sendFrame(frameType | 0x80, frameId,
						this.sendFrameContent, 0, framePtr);
			} finally {
				sendLock.exit();
			}
		} else if (frameType == 8) { // blocking operation off
			int ptr = 0;
			int requestId = readU4At(content, ptr);
			ptr += 4;
			Request request = getPendingRequest(requestId);
			Interpretor requestThread = request.thread;
			requestThread.blockingOperationOff();
			Monitor sendLock = this.sendFrameMonitor;
			sendLock.enter();
			try {
				int framePtr = 7;
				writeU1(this.sendFrameContent, framePtr++, 0);
				sendFrame(frameType | 0x80, frameId,
						this.sendFrameContent, 0, framePtr);
			} finally {
				sendLock.exit();
			}
		} else if (frameType == 10) { // stop S3
			Monitor sendLock = this.sendFrameMonitor;
			sendLock.enter();
			try {
				int framePtr = 7;
				writeU1(this.sendFrameContent, framePtr++, 0);
				sendFrame(frameType | 0x80, frameId,
						this.sendFrameContent, 0, framePtr);
			} finally {
				sendLock.exit();
			}
			// The acknowledgement is sent before asynchronousStop is called, so the reply goes out
			// first.
			this.s3.asynchronousStop();
		} else if (frameType == 13) { // register a native resource
			// Content is an 8-byte resource id; it is only queued here and is registered with the
			// native resource manager when invokeMethod completes.
			long resourceId =  readU8(content, 0);
			boolean res = this.addPendingNativeResourceToRegister(resourceId);
			Monitor sendLock = this.sendFrameMonitor;
			sendLock.enter();
			try {
				int framePtr = 7;
				writeU1(this.sendFrameContent, framePtr++, res ? 0 : 1);
				sendFrame(frameType | 0x80, frameId,
						this.sendFrameContent, 0, framePtr);
			} finally {
				sendLock.exit();
			}
		} else if (frameType == 14) { // unregister a native resource
			long resourceId =  readU8(content, 0);
			// No reply frame is sent for this type.
			this.unregisterNativeResource(resourceId);
		}
		Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	/**
	 * Capacity is read from the array's length word; with 16 slots the 17th id is refused, and
	 * false becomes status 1 in the reply.
	 */
	private boolean addPendingNativeResourceToRegister(long resourceId) {
		if(this.pendingNativeResourcesCount >= Memories.intMemory[this.pendingNativeResources - 4 >> 2]) {
			return false;
		}
		Memories.setLong(this.pendingNativeResources + (this.pendingNativeResourcesCount*8), resourceId);
		this.pendingNativeResourcesCount ++;
		return true;
	}

	/**
	 * A still-pending id is set to 0 in its slot instead of being removed, so the count stays the
	 * same; only an id not found among the pending ones goes to the native resource manager.
	 */
	private void unregisterNativeResource(long resourceId) {
		int pendingNativeResources = this.pendingNativeResources;
		for (int i = 0; i < this.pendingNativeResourcesCount; i++) {
			if(Memories.getLong(pendingNativeResources + (i*8)) == resourceId) {
				Memories.setLong(pendingNativeResources + (i*8), 0L);
				return;
			}
		}
		this.s3.nativeResourceManager.unregisterNativeResource(this.uid, resourceId);
	}

	/**
	 * Passes each of the first pendingNativeResourcesCount slots to the native resource manager
	 * under this connection's uid, then empties the queue by resetting the count.
	 */
	private void registerPendingNativeResources() {
		int pendingNativeResources = this.pendingNativeResources;
		for (int i = 0; i < this.pendingNativeResourcesCount; i++) {
			long nativeResourceId = Memories.getLong(pendingNativeResources + (i*8));
			this.s3.nativeResourceManager.registerNativeResource(this.uid, nativeResourceId);
		}
		this.pendingNativeResourcesCount = 0;
	}
	
	/**
	 * Sends frame type 11 with a fixed 4-byte value and this connection's uid, and returns true
	 * when the reply's first byte is 0. No waiting thread is attached to the request, and
	 * waitForReply throws BrokenConnection if the link fails first.
	 */
	public boolean handshake() {
		int content = this.sendFrameContent; 
		Monitor sendLock = this.sendFrameMonitor;
		sendLock.enter();
		Request r;
		try {
			int ptr = 7;
			writeU4(content, ptr, 132096);
			ptr += 4;
			writeU4(content, ptr, this.uid);
			ptr += 4;
	
			r = sendRequest(11, content, 0, ptr, null);
		} finally {
			sendLock.exit();
		}

		waitForReply(r);

		int result = readU1At(r.replyContent, 0);
		r.dispose();
		return result == 0;
	}

	/**
	 * @param typeDesc {@code s3.load.Utf8String}
	 * @return The type UID on the remote host
	 */
	public int getTypeUID(int typeDesc) {
		int content = this.sendFrameContent; 
		Monitor sendLock = this.sendFrameMonitor;
		sendLock.enter();
		Request r;
		try {
			int ptr = 7;
			// The whole descriptor, its length taken from the word before it, follows the 7-byte
			// header; the reply's first 2 bytes are the remote type UID.
			Array.copy8Bits(typeDesc, 0, content, ptr, Memories.intMemory[typeDesc - 4 >> 2]);
			ptr += Memories.intMemory[typeDesc - 4 >> 2];

			r = sendRequest(1, content, 0, ptr, S3Scheduler.currentThread());
		} finally {
			sendLock.exit();
		}

		waitForReply(r);

		int uid = readU2At(r.replyContent, 0);
		r.dispose();
		return uid;
	}

	/**
	 * 
	 * @param typeUID  	The type of object in which we are looking for the
	 *         			method
	 * @param name 		<code>s3.load.Utf8String</code>, the name of the method
	 *                  to invoke
	 * @param descriptor <code>s3.load.Utf8String</code> , the method descriptor
	 * @param thread    Thread used to wait the answer
	 * @return The unique method UID on the remote host
	 */
	public int getMethodId(int typeUID, int name, int descriptor, Interpretor thread) {
		// Content is a 2-byte type UID, then the name and the descriptor, each prefixed by a
		// 2-byte length; the reply's first 2 bytes are the method UID.
		int nameLength = Memories.intMemory[name - 4 >> 2];
		int descriptorLength = Memories.intMemory[descriptor - 4 >> 2];
		int content = this.sendFrameContent; 
		Monitor sendLock = this.sendFrameMonitor;
		sendLock.enter();
		Request r;
		try {
			int ptr = 7;

			writeU2(content, ptr, typeUID);
			ptr += 2;
			writeU2(content, ptr, nameLength);
			ptr += 2;
			Array.copy8Bits(name, 0, content, ptr, nameLength);
			ptr += nameLength;
			writeU2(content, ptr, descriptorLength);
			ptr += 2;
			Array.copy8Bits(descriptor, 0, content, ptr, descriptorLength);
			ptr += descriptorLength;
			
			r = sendRequest(2, content, 0, ptr, thread);
		} finally {
			sendLock.exit();
		}

		waitForReply(r);
		
		int uid;
		uid = readU2At(r.replyContent, 0);
		r.dispose();
		return uid;
	}

	/**
	 * Create, register as pending, and send the specified request.
	 * <p>
	 * This method should be called in monitor <code>sendFrameMonitor</code>.
	 * 
	 * @param frameType
	 *            The request type
	 * @param buffer
	 *            The frame buffer to send
	 * @param frameOffset
	 *            The frame offset from which we start to send
	 * @param frameLength
	 *            The frame length to send
	 * @param thread
	 *            Thread used the wait the request answer.
	 * @return Pending request
	 * @throws HILException
	 *             The request fails to be registered
	 */
	private Request sendRequest(int frameType, int buffer, int frameOffset, int frameLength, Interpretor thread) {
		// The request is registered before its frame is sent, so a fast reply from the reader
		// thread finds it in the table; its slot index doubles as the frame id.
		Request r = new Request(thread);
		try {
			this.addPendingRequest(r);
		} catch (HILException e) {
			r.dispose();
			throw e;
		}
		this.sendFrame(frameType, r.id, buffer, frameOffset, frameLength);
		return r;
	}

	/**
	 * Same as <code>sendRequest</code> but there is no waiting state.
	 */
	private void sendNoReplyRequest(int frameType, int buffer, int frameOffset, int frameLength) {
		// Frame id 0 is used and no Request is registered, so the caller has nothing to wait on.
		this.sendFrame(frameType, 0, buffer, frameOffset, frameLength);
	}

	/**
	 * Blocks the current logical thread until the specified request have
	 * replied.
	 * 
	 * @param r
	 *            The pending request
	 */
	private void waitForReply(Request r) {
		// The loop ends when the reader sets replyContent, marks the request closed, or i2j_wait
		// returns 0; a state of 1 is remembered and the wait resumes.
		boolean interrupted = false;
		Monitor requestLock = r;
		requestLock.enter();
		try {
			while (!r.closed) {
				if (r.replyContent != 0) {
					break;
				}
				int state = r.i2j_wait();
				if (state == 0) {
					break;
				}
				if (state == 1) {
					interrupted = true;
				}
			}
		} finally {
			requestLock.exit();
		}
		// A request closed by a failing readLoop still has replyContent 0, which turns into
		// BrokenConnection after the request is disposed.
		int reply = r.replyContent;
		if(reply == 0) {
			// broken connection
			r.dispose();
			throw HILException.BrokenConnection;
		}
		// The remembered interruption is re-applied to the current thread only once a reply was
		// received.
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Fills the 7-byte header in front of the content already in buffer and writes header and
	 * content in one socket write. frameLength includes the header, so the length field is
	 * frameLength - 7; for example, a reply with one status byte has frameLength 8 and length
	 * field 1.
	 */
	private void sendFrame(int frameType, int frameId, int buffer, int frameOffset, int frameLength) {
		Monitor sendLock = this.sendFrameMonitor;
		sendLock.enter();
		try {
			// header: type (1 byte), id (2 bytes), content length (4 bytes)
			int ptr = frameOffset;
			writeU1(buffer, ptr, frameType);
			ptr += 1;
			writeU2(buffer, ptr, frameId);
			ptr += 2;
			writeU4(buffer, ptr, frameLength - 7);
			ptr += 4;
			// send the request
			this.socket.write___3BIIZ(buffer, frameOffset, frameLength, false);
			this.socket.flush();
		} finally {
			sendLock.exit();
		}
	}

	/**
	 * Each byte read blocks; a negative result means the stream ended and becomes
	 * BrokenConnection, which is what stops readLoop.
	 */
	private int readU1() {
		int read = this.socket.read(true);
		if(read < 0) {
			throw HILException.BrokenConnection;
		}
		return read;
	}

	private int readU2() {
		int rl = this.socket.read(true);
		if(rl < 0) {
			throw HILException.BrokenConnection;
		}
		int rh = this.socket.read(true);
		if(rh < 0) {
			throw HILException.BrokenConnection;
		}
		
		// Little-endian: bytes 0x34 then 0x12 give 0x1234.
		return rl | (rh<<8);
	}

	private int readU4() {
		int rll = this.socket.read(true);
		if(rll < 0) {
			throw HILException.BrokenConnection;
		}
		int rlh = this.socket.read(true);
		if(rlh < 0) {
			throw HILException.BrokenConnection;
		}
		int rhl = this.socket.read(true);
		if(rhl < 0) {
			throw HILException.BrokenConnection;
		}
		int rhh = this.socket.read(true);
		if(rhh < 0) {
			throw HILException.BrokenConnection;
		}
		
		// Little-endian: bytes 01 00 00 00 give 1, and the last byte read fills the top 8 bits.
		return rll | (rlh<<8) | (rhl<<16) | (rhh<<24);
	}

	/**
	 * Loops because one socket read may return fewer bytes than asked; it stops only when length
	 * bytes are in or the stream ends.
	 */
	private void read(int bytes, int offset, int length) {
		int nbRead = 0;
		while(nbRead < length) {
			int nb = this.socket.read___3BIIZ(bytes, offset+nbRead, length-nbRead, true);
			if(nb < 0) {
				throw HILException.BrokenConnection;
			}
			nbRead += nb;
		}
	}
	/**
	 * Masking with 0xFF turns the signed stored byte into 0 to 255.
	 */
	private static int readU1At(int bytes, int offset) {
		int rl = Memories.byteMemory[bytes + offset++];
		rl = rl & 0xFF;
		return rl;
	}
	private static int readU2At(int bytes, int offset) {
		int rl = Memories.byteMemory[bytes + offset++];
		rl = rl & 0xFF;
		
		int rh = Memories.byteMemory[bytes + offset];
		rh = rh & 0xFF;
		
		return rl | (rh<<8);
	}
	private static int readU4At(int bytes, int offset) {
		int rll = Memories.byteMemory[bytes + offset++];
		rll = rll & 0xFF;
		
		int rlh = Memories.byteMemory[bytes + offset++];
		rlh = rlh & 0xFF;
		
		int rhl = Memories.byteMemory[bytes + offset++];
		rhl = rhl & 0xFF;
		
		int rhh = Memories.byteMemory[bytes + offset];
		rhh = rhh & 0xFF;
		
		return rll | (rlh<<8) | (rhl<<16) | (rhh<<24);
	}
	/**
	 * Eight bytes, lowest first; each is widened to long before shifting, so shifts of 32 and
	 * above keep their bits.
	 */
	private static long readU8(int bytes, int offset) {
		long rll = Memories.byteMemory[bytes + offset++];
		rll = rll & 0xFF;
		
		long rlh = Memories.byteMemory[bytes + offset++];
		rlh = rlh & 0xFF;
		
		long rhl = Memories.byteMemory[bytes + offset++];
		rhl = rhl & 0xFF;
		
		long rhh = Memories.byteMemory[bytes + offset++];
		rhh = rhh & 0xFF;

		long rllh = Memories.byteMemory[bytes + offset++];
		rllh = rllh & 0xFF;
		
		long rlhh = Memories.byteMemory[bytes + offset++];
		rlhh = rlhh & 0xFF;
		
		long rhll = Memories.byteMemory[bytes + offset++];
		rhll = rhll & 0xFF;
		
		long rhlh = Memories.byteMemory[bytes + offset];
		rhlh = rhlh & 0xFF;
		
		return rll | (rlh<<8) | (rhl<<16) | (rhh<<24) | (rllh<<32) | (rlhh<<40) | (rhll<<48) | (rhlh<<56);
	}

	/**
	 * Only the low 8 bits of u1 are stored.
	 */
	private static void writeU1(int bytes, int offset, int u1) {
		Memories.byteMemory[bytes + offset] = (byte) u1;
	}
	private static void writeU2(int bytes, int offset, int u2) {
		Memories.byteMemory[bytes + offset++] = (byte) u2;
		Memories.byteMemory[bytes + offset] = (byte) (u2>>>8);
	}
	private static void writeU4(int bytes, int offset, int u4) {
		Memories.byteMemory[bytes + offset++] = (byte) u4;
		Memories.byteMemory[bytes + offset++] = (byte) (u4>>>8);
		Memories.byteMemory[bytes + offset++] = (byte) (u4>>>16);
		Memories.byteMemory[bytes + offset] = (byte) (u4>>>24);
	}
	/**
	 * Mirror of readU8, least significant byte first.
	 */
	private static void writeU8(int bytes, int offset, long u8) {
		Memories.byteMemory[bytes + offset++] = (byte) u8;
		Memories.byteMemory[bytes + offset++] = (byte) (u8>>>8);
		Memories.byteMemory[bytes + offset++] = (byte) (u8>>>16);
		Memories.byteMemory[bytes + offset++] = (byte) (u8>>>24);
		Memories.byteMemory[bytes + offset++] = (byte) (u8>>>32);
		Memories.byteMemory[bytes + offset++] = (byte) (u8>>>40);
		Memories.byteMemory[bytes + offset++] = (byte) (u8>>>48);
		Memories.byteMemory[bytes + offset] = (byte) (u8>>>56);
	}
	
	/**
	 * The socket is disposed before the reader is joined, and readLoop returns only after a failed
	 * read; setting socket to null makes a second call skip this block.
	 */
	@Override
	public void dispose() {
		if(this.socket != null) {
			Resource.dispose(this.socket);
			this.reader.join();
			this.reader.dispose();
			this.socket = null;
		}
		SolritroRuntimeSupport.free(this.sendFrameContent);
		SolritroRuntimeSupport.free(this.pendingNativeResources);
		this.pendingNativeResources = 0;
	}
	
	/**
	 * Scans from the highest slot down and takes the first empty one; with 4 free slots the first
	 * request gets id 3, the next id 2. A full table throws TooManyPendingRequests.
	 */
	public int addPendingRequest(Request request) {
		Monitor pendingRequestsLock = this.pendingRequestsMonitor;
		pendingRequestsLock.enter();
		try {
			if(this.requestLoopClosed) {
				throw HILException.BrokenConnection;
			}
			Request[] requests = this.pendingRequests;
			int i = requests.length;
			while(--i >= 0) {
				if(requests[i] == null) {
					requests[i] = request;
					request.setId(i);
					return i;
				}
			}
			throw HILException.TooManyPendingRequests;
		} finally {
			pendingRequestsLock.exit();
		}
	}
	
	public void removePendingRequest(Request request) {
		Monitor pendingRequestsLock = this.pendingRequestsMonitor;
		pendingRequestsLock.enter();
		try {
			this.pendingRequests[request.id] = null;
		} finally {
			pendingRequestsLock.exit();
		}
	}
	
	public Request getPendingRequest(int requestId) {
		Monitor pendingRequestsLock = this.pendingRequestsMonitor;
		pendingRequestsLock.enter();
		try {
			// Ids past the table end throw BrokenConnection; an in-range empty slot returns null.
			if(requestId < this.pendingRequests.length) {
				return this.pendingRequests[requestId];
			}
		} finally {
			pendingRequestsLock.exit();
		}
		throw HILException.BrokenConnection;
	}

	/**
	 * Writes elements offset to offset+length-1 of array into buffer at ptr and returns the
	 * position after them. The array's type id is the word at array+4; depending on which pair of
	 * element type ids matches, each element takes 4, 8, 2 or 1 bytes, and any other id writes
	 * nothing.
	 */
	private static int loadArray(int buffer, int ptr, int array, int offset, int length) {
		ArrayS3 type = (ArrayS3) NativeInterface.getTypeFromId(Memories.intMemory[array + 4 >> 2]);
		int elementsId = type.elementsTypeId();
		// The whole run is checked against the buffer's capacity before any byte is written, so a
		// copy that is too large writes nothing past ptr.
		if(ptr + NativeInterface.compactedLength(elementsId, length) > Memories.intMemory[buffer - 4 >> 2]) {
			throw InvokeRemoteMethodException.MaxFrameSizeReached;
		}
		int stop = offset+length;
		long v;
		switch (elementsId) {
		case -10:
		case -6:
			for (int j = offset; j < stop; j++) {
				int v32 = NativeInterface.getIntValueFromArrayAtIndex__List_s3_allocator_ArraySP_2II(array, j, -10);
				writeU4(buffer, ptr, v32);
				ptr += 4;
			}
			break;
		case -11:
		case -7:
			for (int j = offset; j < stop; j++) {
				v = NativeInterface.getLongValueFromArrayAtIndex__List_s3_allocator_ArraySP_2I(array,j);
				writeU8(buffer, ptr, v);
				ptr += 8;
			}
			break;
		case -5:
		case -9:
			for (int j = offset; j < stop; j++) {
				char c = (char) NativeInterface.getIntValueFromArrayAtIndex__List_s3_allocator_ArraySP_2II(array, j, -5);
				writeU2(buffer, ptr, c);
				ptr += 2;
			}
			break;
		case -4:
		case -8:
			for (int j = offset; j < stop; j++) {
				byte b = (byte) NativeInterface.getIntValueFromArrayAtIndex__List_s3_allocator_ArraySP_2II(array, j, -8);
				writeU1(buffer, ptr++, b);
			}
			break;
		}
		return ptr;
	}
	/**
	 * Inverse of loadArray: consumes the same per-element widths from buffer at ptr and returns
	 * the position after the last element, without a capacity check.
	 */
	private static int storeArray(int buffer, int ptr, int array, int offset, int length) {
		ArrayS3 type = (ArrayS3) NativeInterface.getTypeFromId(Memories.intMemory[array + 4 >> 2]);
		int elementsId = type.elementsTypeId();
		int stop = offset+length;
		switch (elementsId) {
		case -10:
		case -6:
			for (int j = offset; j < stop; j++) {
				NativeInterface.putIntValueIntoArrayAtIndex__List_s3_allocator_ArraySP_2III(array, j, -10, readU4At(buffer, ptr));
				ptr += 4;
			}
			break;
		case -11:
		case -7:
			for (int j = offset; j < stop; j++) {
				NativeInterface.putLongValueIntoArrayAtIndex__List_s3_allocator_ArraySP_2IJ(array,j,readU8(buffer, ptr));
				ptr += 8;
			}
			break;
		case -5:
		case -9:
			for (int j = offset; j < stop; j++) {
				NativeInterface.putIntValueIntoArrayAtIndex__List_s3_allocator_ArraySP_2III(array,j,-5, readU2At(buffer, ptr));
				ptr += 2;
			}
			break;
		case -4:
		case -8:
			for (int j = offset; j < stop; j++) {
				NativeInterface.putIntValueIntoArrayAtIndex__List_s3_allocator_ArraySP_2III(array,j, -8,readU1At(buffer, ptr++));
			}
			break;
		}
		return ptr;
	}
	
	/**
	 * Encodes the call's arguments from the interpreter stack into a type 3 frame, waits for the
	 * remote result, then pushes the return value or throws. If a size or reference-type check
	 * fails during encoding, the exception leaves before any request is registered, and the
	 * finally block releases the send monitor.
	 */
	public void invokeMethod(Interpretor interpretor, RemoteMethodInfos cache) {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int stack = interpretor.stack;
		int descriptor =  cache.descriptor;
		int i = 1;
		
		// Address of the first argument. Example: sp 1000 with 8 bytes of arguments gives 996, so
		// two 4-byte arguments are read from 996 and 1000.
		long currentSp = (interpretor.sp - cache.totalArgsSize) + 4L;
		// One 4-byte entry per argument holding its stack address, so array arguments named by
		// index in the reply can be found again.
		int spArguments = Thread.currentThread().allocateArray(cache.nbArguments, 4);
		int p = -1;
		int content = this.sendFrameContent; 
		int contentLength = Memories.intMemory[content - 4 >> 2];
		Monitor sendLock = sendFrameMonitor;
		sendLock.enter();
		int descriptorReturnIndex;
		Request r;
		try {
			int ptr = 7;
			// Content starts with the 2-byte remote method UID, followed by each argument in
			// descriptor order.
			writeU2(content, ptr, cache.methodUID);
			ptr += 2;
		
			loop: while (true) {
				// Index 1 skips the descriptor's opening character; i advances one byte per
				// argument, and two for a one-dimensional array.
				byte desc = Memories.byteMemory[descriptor+i];
				if (desc != 41) {
					// remember the stack address of each argument
					Memories.intMemory[spArguments+(++p<<2)>>2] = (int) currentSp;
				}
				switch (desc) {
				case 41:
					// end of the arguments: ')'
					descriptorReturnIndex = i+1;
					desc = Memories.byteMemory[descriptor+descriptorReturnIndex];
					// Reference return types are refused here, after all arguments are encoded but
					// before anything is sent.
					if (desc == 76 || desc == 91) {
						throw InvokeRemoteMethodException.ReferenceTypesNotSupported;
					}
					r = sendRequest(3, content, 0, ptr, interpretor);
					break loop;
				case 91: {
					// array type
					desc = Memories.byteMemory[descriptor+(++i)];
					if(desc == 91 || desc == 76) {
						// not supported
						throw InvokeRemoteMethodException.ReferenceTypesNotSupported;
					}
					// The 4-byte stack slot holds the array reference, encoded with a tag byte: 2
					// for null, 0 for an inline copy of all elements, 1 for an immortal array sent
					// only by its UID.
					int array = Memories.intMemory[(int) currentSp>>2];
					if(array == 0) {
						// null
						if(ptr + 1 + 4 > contentLength) {
							throw InvokeRemoteMethodException.MaxFrameSizeReached;
						}
						writeU1(content, ptr++, 2);
						writeU4(content, ptr, 0);
						ptr += 4;
					} else {
						if(!ObjectSP.isImmortal(array)) {
							if(ptr + 1 + 4 > contentLength) {
								throw InvokeRemoteMethodException.MaxFrameSizeReached;
							}
							// The element count is read from the word at array+72; loadArray makes
							// its own capacity check for the element bytes.
							int arrayLength = Memories.intMemory[array + 72 >> 2];
							writeU1(content, ptr++, 0);
							writeU4(content, ptr, arrayLength);
							ptr += 4;
							
							ptr = loadArray(content, ptr, array, 0, arrayLength);
						} else {
							if(ptr + 1 + 4 + 4 > contentLength) {
								throw InvokeRemoteMethodException.MaxFrameSizeReached;
							}
							int immortalUID = S3.INSTANCE.allocator.getImmortalUID(array);
							writeU1(content, ptr++, 1);
							writeU4(content, ptr, Memories.intMemory[array + 72 >> 2]);
							ptr += 4;
							writeU4(content, ptr, immortalUID);
							ptr += 4;
						}
					}
					currentSp += 4;
					break;
				}
				case 76:
					throw InvokeRemoteMethodException.ReferenceTypesNotSupported;
				case 68:
				case 74: {
					// These two-slot values take 8 stack bytes and 8 frame bytes; every other
					// primitive takes 4 of each.
					long value = Memories.getLong((int)currentSp);
					if(ptr + 8 > contentLength) {
						throw InvokeRemoteMethodException.MaxFrameSizeReached;
					}
					writeU8(content, ptr, value);
					ptr += 8;
					currentSp += 8;
					break;
				}
				default: {
					int value = Memories.intMemory[(int) currentSp>>2];
					if(ptr + 4 > contentLength) {
						throw InvokeRemoteMethodException.MaxFrameSizeReached;
					}
					writeU4(content, ptr, value);
					ptr += 4;
					currentSp += 4;
					break;
				}
				}
				i++;
			}
		} finally {
			sendLock.exit();
		}

		// After the reply arrives, the request's thread waits for any running GC to end before
		// reply data is written back into argument arrays.
		waitForReply(r);
		
		// wait for the end of a running gc
		r.thread.waitForGCEnd();
		
		int reply = r.replyContent;
		int ptr = 0;
		int status = readU1At(reply, ptr++);
		if (status == 0) {
			// On status 0 the reply holds a count of arrays to refresh; each entry has an argument
			// index, element offset and count (1, 4 and 4 bytes) and the element data; then come a
			// native exception status and either the return value or the error details.
			int nbRefreshArguments = readU1At(reply, ptr++);
			p = -1;
			while (++p < nbRefreshArguments) {
				int argIndex = readU1At(reply, ptr++);
				int offset = readU4At(reply, ptr);
				ptr +=4;
				int length = readU4At(reply, ptr);
				ptr +=4;
				// Double indirection: the saved stack address of the argument gives its slot, and
				// the slot gives the array to write into.
				ptr = storeArray(reply, ptr, Memories.intMemory[Memories.intMemory[spArguments+(argIndex<<2)>>2] >>2], offset, length);
			}
			// Arguments are dropped from the interpreter stack only here, after the refresh that
			// still needed their slots.
			interpretor.sp -= cache.totalArgsSize;

			int nativeExceptionStatus = readU1At(reply, ptr++);
			if(nativeExceptionStatus == 0) {
				byte descReturn = Memories.byteMemory[descriptor+(descriptorReturnIndex)];
				switch (descReturn) {
				case 86:
					// void=V
					break;
				case 68:
				case 74:
					// long: J or D
					interpretor.push(readU8(reply, ptr));
					break;
				// Any nonzero 4-byte boolean value is pushed as 1.
				case 90:
					// boolean=Z
					interpretor.push(readU4At(reply, ptr) == 0 ? 0 : 1);
					break;
				default:
					// other primitive types
					interpretor.push(readU4At(reply, ptr));
					break;
				}
			} else {
				// Error layout is a 4-byte code, a 4-byte message length and the message bytes; a
				// status of 2 sets the first flag of throwNewNativeException.
				int nativeExceptionErrorCode = readU4At(reply, ptr);
				ptr += 4;
				int nativeExceptionErrorMessageLength = readU4At(reply, ptr);
				ptr += 4;
				int nativeExceptionErrorMessage = SolritroRuntimeSupport.allocateArrayNoInit(nativeExceptionErrorMessageLength, 1);
				Array.copy8Bits(reply, ptr, nativeExceptionErrorMessage, 0, 
						nativeExceptionErrorMessageLength);
				interpretor.throwNewNativeException(nativeExceptionStatus == 2, 
						nativeExceptionErrorCode, nativeExceptionErrorMessage);
			}
		} else if (status == 1) { // invoke remote exception
			// Status 1 carries a 4-byte message length and the message, which is placed after a
			// fixed 33-byte prefix in a new array used as the exception message.
			int messageLength = readU4At(reply, ptr);
			ptr += 4;
			// message prefix
			int prefixLength = 33; 
			int buffer = SolritroRuntimeSupport.allocateArrayNoInit(prefixLength + messageLength, 1);
			Memories.byteMemory[buffer+0] = 72;
			Memories.byteMemory[buffer+1] = 73;
			Memories.byteMemory[buffer+2] = 76;
			Memories.byteMemory[buffer+3] = 32;
			Memories.byteMemory[buffer+4] = 99;
			Memories.byteMemory[buffer+5] = 108;
			Memories.byteMemory[buffer+6] = 105;
			Memories.byteMemory[buffer+7] = 101;
			Memories.byteMemory[buffer+8] = 110;
			Memories.byteMemory[buffer+9] = 116;
			Memories.byteMemory[buffer+10] = 32;
			Memories.byteMemory[buffer+11] = 101;
			Memories.byteMemory[buffer+12] = 120;
			Memories.byteMemory[buffer+13] = 101;
			Memories.byteMemory[buffer+14] = 99;
			Memories.byteMemory[buffer+15] = 117;
			Memories.byteMemory[buffer+16] = 116;
			Memories.byteMemory[buffer+17] = 105;
			Memories.byteMemory[buffer+18] = 111;
			Memories.byteMemory[buffer+19] = 110;
			Memories.byteMemory[buffer+20] = 32;
			Memories.byteMemory[buffer+21] = 101;
			Memories.byteMemory[buffer+22] = 120;
			Memories.byteMemory[buffer+23] = 99;
			Memories.byteMemory[buffer+24] = 101;
			Memories.byteMemory[buffer+25] = 112;
			Memories.byteMemory[buffer+26] = 116;
			Memories.byteMemory[buffer+27] = 105;
			Memories.byteMemory[buffer+28] = 111;
			Memories.byteMemory[buffer+29] = 110;
			Memories.byteMemory[buffer+30] = 58;
			Memories.byteMemory[buffer+31] = 32;
			Memories.byteMemory[buffer+32] = 10;
			Array.copy8Bits(reply, ptr, buffer, prefixLength, messageLength);
			// Disposed before throwing, because the dispose on the normal path below is skipped.
			r.dispose();
			throw new InvokeRemoteMethodException(buffer, null);
		}
		r.dispose();
		// Resources queued by frame type 13 during the call are registered only when the call
		// returns without the status 1 exception.
		registerPendingNativeResources();
		Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	/**
	 * Sends frame type 9 with one flag byte. With a null thread the request is disposed right
	 * after sending, without waiting; otherwise the call blocks until the reply or
	 * BrokenConnection.
	 */
	public void stopConnection(boolean evalVersion, Interpretor thread) {
		int content = this.sendFrameContent; 
		Monitor sendLock = this.sendFrameMonitor;
		sendLock.enter();
		Request r;
		try {
			int ptr = 7;
			writeU1(content, ptr, evalVersion ? 1 : 0);
			ptr += 1;
			r = sendRequest(9, content, 0, ptr, thread);
		} finally {
			sendLock.exit();
		}
		if(thread != null) {
			waitForReply(r);
			readU1At(r.replyContent, 0);
		}
		r.dispose();
	}

	/**
	 * Sends frame type 12 carrying the 8-byte resource id as a one-way frame.
	 */
	public void closeNativeResource(long resourceId) {
		int content = this.sendFrameContent; 
		Monitor sendLock = this.sendFrameMonitor;
		sendLock.enter();
		try {
			int ptr = 7;
			writeU8(content, ptr, resourceId);
			ptr += 8;
			sendNoReplyRequest(12, content, 0, ptr);
		} finally {
			sendLock.exit();
		}
	}

	public int getUid() {
		return uid;
	}
}
