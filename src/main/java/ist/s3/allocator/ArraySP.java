package ist.s3.allocator;

import solriTro.lang.Memories;

/**
 * A Java array in the heap: the object header, the length, then the elements.
 */
public class ArraySP extends ObjectSP {

	public static final int OFFSET_length = 72;

	public static final int STRUCT_sizeOf = 76;

	public ArraySP(int startAddr) {
		super(startAddr);
	}

	@Override
	public void i2j_toString(StringBuilder sb) {
		super.i2j_toString(sb);
		sb.append(",length=").append(Memories.intMemory[i2j_startAddress + OFFSET_length >> 2]);
	}

}
