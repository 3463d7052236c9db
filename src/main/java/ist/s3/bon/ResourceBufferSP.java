/*
 * Manages readable buffers whose bytes live in a tracked byte array, with every field stored in
 * Memories.intMemory at byte offsets from the resource address. init registers the array with the
 * shared DATA_REFERENCES tracker and keeps only the returned index. Each read resolves that index
 * back to the array address with getData, reads at payload start plus ptr, and then advances ptr.
 * close untracks the array and marks the resource closed by making startAddr equal endAddr.
 * i2j_clinitCall must run before any other static method, because it creates the tracker.
 */
package ist.s3.bon;

import solriTro.lang.Memories;

import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.tool.OpenedResourceBuffers;

public class ResourceBufferSP extends ObjectSP {

	public static final int OFFSET_dataSize = 72;
	public static final int OFFSET_data = 76;
	public static final int OFFSET_id = 80;
	public static final int OFFSET_ptr = 84;
	public static final int OFFSET_startAddr = 88;
	public static final int OFFSET_endAddr = 92;

	public static final int STRUCT_sizeOf = 96;

	public ResourceBufferSP(int startAddr) {
		super(startAddr);
	}

	/**
	 * close stores this value in the data field in place of the tracker index.
	 */
	public static final int INTERNAL_RESOURCE_ID = -1;

	/**
	 * One tracker is shared by every resource buffer, and it stays null until i2j_clinitCall runs.
	 */
	private static OpenedResourceBuffers DATA_REFERENCES;

	/**
	 * The data field holds the tracker index, not the array address, so later reads go through
	 * getData. isClosed compares startAddr (set to 0 here) with endAddr (set to the array size),
	 * so an empty array makes the resource count as closed right after init. dataSize is not set
	 * here.
	 */
	public static void init(int resource, int data) {
		int dataIndex = DATA_REFERENCES.track(data);
		Memories.intMemory[resource + OFFSET_id >> 2] = dataIndex;
		Memories.intMemory[resource + OFFSET_data >> 2] = dataIndex;
		Memories.intMemory[resource + OFFSET_startAddr >> 2] = 0;
		Memories.intMemory[resource + OFFSET_ptr >> 2] = 0;
		// the end address is the size stored in the tracked byte array
		Memories.intMemory[resource + OFFSET_endAddr >> 2] = Memories.intMemory[data + 72 >> 2];
	}

	/**
	 * After close the data field holds INTERNAL_RESOURCE_ID instead of a tracker index.
	 */
	public static int getData(int resource) {
		return DATA_REFERENCES.getData(Memories.intMemory[resource + OFFSET_data >> 2]);
	}

	/**
	 * For example, an array at address 1000 with ptr 5 gives 1000 + 76 + 5 = 1081.
	 */
	public static int absolutePtr(int resource) {
		// 76 is the start of the byte array's payload
		return getData(resource) + 76 + Memories.intMemory[resource + OFFSET_ptr >> 2];
	}

	/**
	 * get16, getU16 and get32 pass this stored value, together with the current ptr, to
	 * Memories.setPlusInt, so it must be set before those reads.
	 */
	public static void setDataSize(int resource, int newDataSize) {
		Memories.intMemory[resource + OFFSET_dataSize >> 2] = newDataSize;
	}

	/**
	 * The tracker's own gcScan does the work against the given allocator.
	 */
	public static void gcScan(Allocator allocator) {
		DATA_REFERENCES.gcScan(allocator);
	}

	/**
	 * The order matters: the stored index is untracked first, and only then overwritten with
	 * INTERNAL_RESOURCE_ID. Without untracking first, the index would be lost.
	 */
	public static void close(int resource) {
		DATA_REFERENCES.untrack(Memories.intMemory[resource + OFFSET_data >> 2]);
		Memories.intMemory[resource + OFFSET_startAddr >> 2] = Memories.intMemory[resource + OFFSET_endAddr >> 2];
		Memories.intMemory[resource + OFFSET_data >> 2] = INTERNAL_RESOURCE_ID;
	}

	public static boolean isClosed(int resource) {
		return Memories.intMemory[resource + OFFSET_startAddr >> 2] == Memories.intMemory[resource + OFFSET_endAddr >> 2];
	}

	/**
	 * The read uses the ptr value from before the increment. The finally block advances ptr by one
	 * even when the read throws.
	 */
	public static int get8(int resource) {
		try {
			return ByteArray.readByte(absolutePtr(resource));
		} finally {
			Memories.intMemory[resource + OFFSET_ptr >> 2]++;
		}
	}

	/**
	 * Masking maps a sign-extended byte into 0..255, so -1 becomes 255.
	 */
	public static int getU8(int resource) {
		return get8(resource) & 0xFF;
	}

	/**
	 * The value is read at the current ptr before the finally block updates ptr through setPlusInt
	 * with dataSize.
	 */
	public static int get16(int resource) {
		try {
			return ByteArray.readShort(absolutePtr(resource), false);
		} finally {
			Memories.setPlusInt(resource + OFFSET_ptr, Memories.intMemory[resource + OFFSET_ptr >> 2],
					Memories.intMemory[resource + OFFSET_dataSize >> 2]);
		}
	}

	public static char getU16(int resource) {
		try {
			return ByteArray.readChar(absolutePtr(resource), false);
		} finally {
			Memories.setPlusInt(resource + OFFSET_ptr, Memories.intMemory[resource + OFFSET_ptr >> 2],
					Memories.intMemory[resource + OFFSET_dataSize >> 2]);
		}
	}

	public static int get32(int resource) {
		try {
			return ByteArray.readInt(absolutePtr(resource), false);
		} finally {
			Memories.setPlusInt(resource + OFFSET_ptr, Memories.intMemory[resource + OFFSET_ptr >> 2],
					Memories.intMemory[resource + OFFSET_dataSize >> 2]);
		}
	}

	/**
	 * Creates the shared tracker; init, getData, close and gcScan all dereference it.
	 */
	public static void i2j_clinitCall() {
		DATA_REFERENCES = new OpenedResourceBuffers();
	}

	@Override
	public void i2j_toString(StringBuilder sb) {
		super.i2j_toString(sb);
		sb.append("dataSize=").append(Memories.intMemory[i2j_startAddress + OFFSET_dataSize >> 2]).append(',');
		sb.append("data=").append(Memories.intMemory[i2j_startAddress + OFFSET_data >> 2]).append(',');
		sb.append("id=").append(Memories.intMemory[i2j_startAddress + OFFSET_id >> 2]).append(',');
		sb.append("ptr=").append(Memories.intMemory[i2j_startAddress + OFFSET_ptr >> 2]).append(',');
		sb.append("startAddr=").append(Memories.intMemory[i2j_startAddress + OFFSET_startAddr >> 2]).append(',');
		sb.append("endAddr=").append(Memories.intMemory[i2j_startAddress + OFFSET_endAddr >> 2]);
	}

}
