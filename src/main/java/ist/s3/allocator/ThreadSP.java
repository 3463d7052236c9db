/*
 * Describes a thread record stored in the shared word array Memories.intMemory rather than as a
 * Java object. Each field is a 4-byte int at a fixed byte offset from the record's start address.
 * The static helpers take a raw address and test single flags, and i2j_toString prints every field
 * from the instance's own start address.
 */
package ist.s3.allocator;

import solriTro.lang.Memories;

public class ThreadSP extends ObjectSP {

	public static final int OFFSET_green = 72;
	public static final int OFFSET_priority = 76;
	public static final int OFFSET_name = 80;
	public static final int OFFSET_systemThread = 84;
	public static final int OFFSET_hasAlreadyBeenStarted = 88;
	public static final int OFFSET_target = 92;
	public static final int OFFSET_threadInfo = 96;
	public static final int OFFSET_debugFlags = 100;
	public static final int OFFSET_daemon = 104;

	/**
	 * Size in bytes: the last field starts at offset 104 and takes 4 bytes, so the record ends at
	 * 108.
	 */
	public static final int STRUCT_sizeOf = 108;

	public ThreadSP(int startAddr) {
		super(startAddr);
	}

	public static final int STATE_NEW = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_RUNNING = 2;
	public static final int STATE_WAITING = 3;
	public static final int STATE_MONITOR_QUEUED = 4;
	public static final int STATE_TERMINATED = 5;

	/**
	 * The main-thread mask has both low bits set, so it includes the debug bit 0b01.
	 */
	public static final int MAIN_THREAD_MASK = 0b11;
	public static final int DEBUG_THREAD_MASK = 0b01;

	public static final int MAX_PRIORITY = 10;

	/**
	 * The expression parses as (threadSP + OFFSET_systemThread) >> 2 because + binds tighter than
	 * >>, which turns a byte address into a word index. The result is true only when the stored
	 * int is exactly 1, so any other nonzero value reads as false.
	 */
	public static boolean isSystemThread(int threadSP) {
		return Memories.intMemory[threadSP + OFFSET_systemThread >> 2] == 1;
	}

	/**
	 * Like isSystemThread, this is true only for a stored value of exactly 1.
	 */
	public static boolean isDaemonThread(int threadSP) {
		return Memories.intMemory[threadSP + OFFSET_daemon >> 2] == 1;
	}

	@Override
	public void i2j_toString(StringBuilder sb) {
		super.i2j_toString(sb);
		sb.append("green=").append(Memories.intMemory[i2j_startAddress + OFFSET_green >> 2]).append(',');
		sb.append("priority=").append(Memories.intMemory[i2j_startAddress + OFFSET_priority >> 2]).append(',');
		sb.append("name=").append(Memories.intMemory[i2j_startAddress + OFFSET_name >> 2]).append(',');
		sb.append("systemThread=").append(Memories.intMemory[i2j_startAddress + OFFSET_systemThread >> 2]).append(',');
		sb.append("hasAlreadyBeenStarted=").append(Memories.intMemory[i2j_startAddress + OFFSET_hasAlreadyBeenStarted >> 2]).append(',');
		sb.append("target=").append(Memories.intMemory[i2j_startAddress + OFFSET_target >> 2]).append(',');
		sb.append("threadInfo=").append(Memories.intMemory[i2j_startAddress + OFFSET_threadInfo >> 2]).append(',');
		sb.append("debugFlags=").append(Memories.intMemory[i2j_startAddress + OFFSET_debugFlags >> 2]).append(',');
		sb.append("daemon=").append(Memories.intMemory[i2j_startAddress + OFFSET_daemon >> 2]);
	}

}
