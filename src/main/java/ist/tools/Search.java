package ist.tools;

import solriTro.lang.Memories;

/**
 * Binary searches in sorted runtime arrays.
 */
public class Search extends solriTro.lang.Object {

	/**
	 * @return the index in [from,to] of the long equal to key in the sorted
	 *         long array, or -1 if there is none.
	 */
	public static int orderedLongArrayEqual(int longs, int from, int to, long key) {
		while (from <= to) {
			int middle = (from + to) >>> 1;
			long value = Memories.getLong(longs + middle * 8);
			if (value < key) from = middle + 1;
			else if (value > key) to = middle - 1;
			else return middle;
		}
		return -1;
	}

	/**
	 * @return the index in [from,to] of the int equal to key in the sorted int
	 *         array, or -1 if there is none.
	 */
	public static int orderedIntArrayEqual(int ints, int from, int to, int key) {
		while (from <= to) {
			int middle = (from + to) >>> 1;
			int value = Memories.intMemory[ints + middle * 4 >> 2];
			if (value < key) from = middle + 1;
			else if (value > key) to = middle - 1;
			else return middle;
		}
		return -1;
	}

}
