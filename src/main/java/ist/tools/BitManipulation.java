/*
 * Reads and writes 32- and 64-bit integers at byte offsets in the simulated byte memory, in either
 * byte order. The long methods are built on the int ones, with the high word first in big-endian
 * and last in little-endian.
 */
package ist.tools;

import solriTro.lang.Memories;

/**
 * com.sollalix.tools.BitManipulation over the simulated memory: the bytes are
 * at buf+off in Memories.byteMemory.
 */
public final class BitManipulation {

	private BitManipulation() {
	}

	public static int getInt(int buf, int off, boolean isBigEndianAndNotLittleEndian) {
		// Bytes are read in address order; only the most significant byte keeps its sign, the
		// others are masked to 255. Example: bytes 0x12,0x34,0x56,0x78 give 0x12345678 big-endian
		// and 0x78563412 little-endian.
		int b3 = Memories.byteMemory[buf + off++];
		int b2 = Memories.byteMemory[buf + off++];
		int b1 = Memories.byteMemory[buf + off++];
		int b0 = Memories.byteMemory[buf + off];
		return isBigEndianAndNotLittleEndian
				? (b3 << 24) | ((b2 & 255) << 16) | ((b1 & 255) << 8) | (b0 & 255)
				: (b0 << 24) | ((b1 & 255) << 16) | ((b2 & 255) << 8) | (b3 & 255);
	}

	public static long getLong(int buf, int off, boolean isBigEndianAndNotLittleEndian) {
		// Each half is masked to 32 bits so the int's sign extension does not spill into the upper
		// word.
		long i1 = getInt(buf, off, isBigEndianAndNotLittleEndian) & 0x0ffffffffL;
		long i0 = getInt(buf, off + 4, isBigEndianAndNotLittleEndian) & 0x0ffffffffL;
		return isBigEndianAndNotLittleEndian ? (i1 << 32) | i0 : (i0 << 32) | i1;
	}

	public static void putInt(int buf, int off, boolean isBigEndianAndNotLittleEndian, int i) {
		for (int k = 0; k < 4; k++) {
			// Big-endian stores bits 31..24 at off, little-endian bits 7..0; the byte cast keeps
			// the low 8 bits of the shifted value.
			int shift = isBigEndianAndNotLittleEndian ? 24 - 8 * k : 8 * k;
			Memories.byteMemory[buf + off + k] = (byte) (i >>> shift);
		}
	}

	public static void putLong(int buf, int off, boolean isBigEndianAndNotLittleEndian, long l) {
		int high = (int) (l >>> 32);
		int low = (int) l;
		// Big-endian puts the high word at off, little-endian the low word, which matches the word
		// order getLong reads.
		putInt(buf, off, isBigEndianAndNotLittleEndian, isBigEndianAndNotLittleEndian ? high : low);
		putInt(buf, off + 4, isBigEndianAndNotLittleEndian, isBigEndianAndNotLittleEndian ? low : high);
	}

}
