/*
 * Reads and writes 2-, 4- and 8-byte numbers byte by byte in the flat byte memory, so any address
 * works whatever its alignment. All multi-byte forms go through read and write, which take the
 * byte order as a flag. The array forms first add the header offset and the index to the array
 * address, and that index counts bytes, not elements.
 */
package ist.s3.bon;

import solriTro.lang.Memories;

import ist.s3.S3ApplicationMode;

/**
 * S3 side of ej.bon.ByteArray: reads and writes numbers in byte arrays.
 * The forms with an absolute address read the bytes there; the forms with an
 * array read its elements (after the 76-byte array header) at the given index.
 * Without an endianness, the platform's one (option -endianness) is used.
 */
public class ByteArray extends solriTro.lang.Object {

	private static final int ELEMENTS_OFFSET = 76;

	/** Address of the next byte that {@link #readByte()} reads. */
	private int ptr;

	public ByteArray(int absolutePtr) {
		ptr = absolutePtr;
	}

	public byte readByte() {
		// Post-increment: each call returns one byte and moves the cursor to the next one, with no
		// bound check.
		return Memories.byteMemory[ptr++];
	}

	private static long read(int abs, int size, boolean bigEndian) {
		long value = 0;
		for (int i = 0; i < size; i++) {
			// Masking stops sign extension. The loop builds the value from the most significant
			// byte, so bytes 12 34 give 0x1234 in big-endian and 0x3412 in little-endian, because
			// little-endian starts at abs + size - 1.
			int b = Memories.byteMemory[abs + (bigEndian ? i : size - 1 - i)] & 0xFF;
			value = (value << 8) | b;
		}
		return value;
	}

	private static void write(int abs, int size, long value, boolean bigEndian) {
		for (int i = 0; i < size; i++) {
			// Stores the low byte and then shifts it out, so the value is cut to size bytes; in
			// big-endian the low byte goes to the last address.
			Memories.byteMemory[abs + (bigEndian ? size - 1 - i : i)] = (byte) value;
			value >>>= 8;
		}
	}

	private static boolean platformBigEndian() {
		return S3ApplicationMode.optionsManager.isBigEndian;
	}

	// absolute addresses

	public static byte readByte(int abs) {
		return Memories.byteMemory[abs];
	}

	public static short readShort(int abs, boolean bigEndian) {
		return (short) read(abs, 2, bigEndian);
	}

	public static char readChar(int abs, boolean bigEndian) {
		return (char) read(abs, 2, bigEndian);
	}

	public static int readInt(int abs, boolean bigEndian) {
		// The cast keeps the 32 bits read, so a top byte of 0x80 or more gives a negative int.
		return (int) read(abs, 4, bigEndian);
	}

	// arrays

	public static byte readByte(int array, int index) {
		return Memories.byteMemory[array + ELEMENTS_OFFSET + index];
	}

	public static short readShort(int array, int index) {
		return readShort(array, index, platformBigEndian());
	}

	public static short readShort(int array, int index, boolean bigEndian) {
		return (short) read(array + ELEMENTS_OFFSET + index, 2, bigEndian);
	}

	public static char readChar(int array, int index) {
		return readChar(array, index, platformBigEndian());
	}

	public static char readChar(int array, int index, boolean bigEndian) {
		return (char) read(array + ELEMENTS_OFFSET + index, 2, bigEndian);
	}

	public static int readInt(int array, int index) {
		return readInt(array, index, platformBigEndian());
	}

	public static int readInt(int array, int index, boolean bigEndian) {
		return (int) read(array + ELEMENTS_OFFSET + index, 4, bigEndian);
	}

	public static long readLong(int array, int index) {
		return readLong(array, index, platformBigEndian());
	}

	public static long readLong(int array, int index, boolean bigEndian) {
		return read(array + ELEMENTS_OFFSET + index, 8, bigEndian);
	}

	public static void writeShort(int array, int index, short value, boolean bigEndian) {
		write(array + ELEMENTS_OFFSET + index, 2, value, bigEndian);
	}

	public static void writeInt(int array, int index, int value, boolean bigEndian) {
		write(array + ELEMENTS_OFFSET + index, 4, value, bigEndian);
	}

	public static void writeLong(int array, int index, long value, boolean bigEndian) {
		write(array + ELEMENTS_OFFSET + index, 8, value, bigEndian);
	}

	public static void set(int array, byte value, int startIndex, int length) {
		int ptr = array + ELEMENTS_OFFSET + startIndex;
		// Fills from the last byte down to the first; a length of 0 or less writes nothing.
		for (int i = length; --i >= 0;) {
			Memories.byteMemory[ptr + i] = value;
		}
	}

}
