package com.sollalix.tools;

/**
 * Searches in ordered arrays.
 */
public class Search {
    /**
     * Binary search in the ascending array[low..high].
     * @return the index of the last element lower than or equal to key,
     *         -2 if key is lower than array[low], -1 if key is greater than array[high]
     */
    public static int orderedIntArrayLessThanEqual(int[] array, int low, int high, int key) {
        if (key < array[low]) return -2;
        if (key > array[high]) return -1;
        while (low < high) {
            int middle = (low + high + 1) >>> 1;
            if (array[middle] <= key) low = middle;
            else high = middle - 1;
        }
        return low;
    }
}
