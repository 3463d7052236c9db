/*
 * Describes the heap layout of a string object, whose fields are ints at fixed byte offsets past
 * its start, and appends them to a debug text.
 */
package ist.s3.allocator;

import solriTro.lang.Memories;

/**
 * A java/lang/String object in the heap: its char array, offset and count.
 */
public class StringSP extends ObjectSP {

	public static final int OFFSET_chars = 72;
	public static final int OFFSET_offset = 76;
	public static final int OFFSET_count = 80;

	public static final int STRUCT_sizeOf = 84;

	public StringSP(int startAddr) {
		super(startAddr);
	}

	@Override
	public void i2j_toString(StringBuilder sb) {
		super.i2j_toString(sb);
		// Adding the offset, then shifting right by two, turns a byte address into an int-memory
		// index, e.g. start 1000 plus 72 gives index 268.
		sb.append(",chars=").append(Memories.intMemory[i2j_startAddress + OFFSET_chars >> 2]).append(',');
		sb.append("offset=").append(Memories.intMemory[i2j_startAddress + OFFSET_offset >> 2]).append(',');
		sb.append("count=").append(Memories.intMemory[i2j_startAddress + OFFSET_count >> 2]);
	}

}
