package ist.s3.tool;

import solriTro.lang.Memories;

/**
 * Comparison of char arrays.
 */
public class CompareStrings extends solriTro.lang.Object {

	/**
	 * @return true if both char arrays hold the same chars.
	 */
	public static boolean areEqual(int chars1, int chars2) {
		if (chars1 == chars2) return true;
		if (chars1 == 0 || chars2 == 0) return false;
		int length = Memories.intMemory[chars1 - 4 >> 2];
		if (length != Memories.intMemory[chars2 - 4 >> 2]) return false;
		for (int i = length; --i >= 0;) {
			if (Memories.getChar(chars1 + i * 2) != Memories.getChar(chars2 + i * 2)) return false;
		}
		return true;
	}

}
