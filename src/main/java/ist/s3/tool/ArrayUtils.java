package ist.s3.tool;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

/**
 * Helpers over the runtime arrays.
 */
public class ArrayUtils extends solriTro.lang.Object {

	/**
	 * @return a new int array of the given length holding the first ints of the
	 *         given one, which is freed.
	 */
	public static int resize(int ints, int newLength) {
		int result = SolritroRuntimeSupport.allocateArray(newLength, 4);
		int length = Memories.intMemory[ints - 4 >> 2];
		Array.copy32Bits(ints, 0, result, 0, length < newLength ? length : newLength);
		SolritroRuntimeSupport.free(ints);
		return result;
	}

	/**
	 * @return a new byte array holding the bytes of the given one.
	 */
	public static int clone(int bytes) {
		int length = Memories.intMemory[bytes - 4 >> 2];
		int result = SolritroRuntimeSupport.allocateArrayNoInit(length, 1);
		Array.copy8Bits(bytes, 0, result, 0, length);
		return result;
	}

}
