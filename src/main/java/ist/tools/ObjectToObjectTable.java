/*
 * Maps objects to objects with the same chained layout as ObjectToArrayTable. Parallel keys and
 * values arrays fill in insertion order, and each per-bucket int array keeps its next free slot in
 * slot 0, followed by pairs of key index and value index. Lookups compare keys by identity after
 * hashValue picks a bucket. A full bucket grows by 20 slots, so the bucket count never changes and
 * entriesLength stays valid for dispose.
 */
package ist.tools;

/**
 * Needs a hashCode method for the objects stored as 'key'.
 *
 */ 
public class ObjectToObjectTable extends solriTro.lang.Object {

	private static final int Threshold = 21;

	private int entries;
	/**
	 * Bucket count, fixed at construction and used as the hash modulus.
	 */
	private int entriesLength;
	/**
	 * Next free indices of keys and values; each atPut with a new key uses one of each.
	 */
	private int keysPtr = 0;
	private int valuesPtr = 0;

	public solriTro.lang.Object[] keys;
	public solriTro.lang.Object[] values;

	public ObjectToObjectTable() {
		this(100);
	}

	// allocates key and value arrays of the given size and size / Threshold + 1 buckets
	public ObjectToObjectTable(int size) {
		keys = new solriTro.lang.Object[size];
		values = new solriTro.lang.Object[size];

		int entriesLength;
		entries = solriTro.lang.support.SolritroRuntimeSupport.allocateArrayMultiDim(new int[]{entriesLength = this.entriesLength = size / Threshold + 1}, 4, 1, 0);
		int i = entriesLength;
		while (--i >= 0) {
			solriTro.lang.Memories.intMemory[entries + i * 4 >> 2] = solriTro.lang.support.SolritroRuntimeSupport.allocateArray(Threshold, 4);
			// Count 1 marks an empty bucket whose first pair goes into slots 1 and 2.
			solriTro.lang.Memories.intMemory[solriTro.lang.Memories.intMemory[entries + i * 4 >> 2] + 0 >> 2] = 1;
		}
	}

	@Override
	public void dispose() {
		solriTro.lang.support.SolritroRuntimeSupport.free(keys);
		solriTro.lang.support.SolritroRuntimeSupport.free(values);
		keys = null;
		values = null;
		int entries = this.entries;
		// Frees every bucket, then the entries array holding their addresses; entriesLength is
		// accurate because buckets are only ever replaced in place.
		int i = entriesLength;
		while (--i >= 0) {
			solriTro.lang.support.SolritroRuntimeSupport.free(solriTro.lang.Memories.intMemory[entries + i * 4 >> 2]);
		}
		solriTro.lang.support.SolritroRuntimeSupport.free(entries);
	}

	public int hashValue(solriTro.lang.Object obj) {
		// Only the low 16 bits of hashCode count; e.g. the default 100 slots give 5 buckets, and
		// hashCode 12 picks bucket 2.
		return ((char) obj.hashCode() & 0x7fffffff) % entriesLength;
	}

	public solriTro.lang.Object at(solriTro.lang.Object key) {
		int hash = hashValue(key);
		int entry = solriTro.lang.Memories.intMemory[entries + hash * 4 >> 2];
		int i = solriTro.lang.Memories.intMemory[entry + 0 >> 2];
		// Starting at the count, each pass steps to a value slot and the inner decrement to its
		// key slot; a bucket with count 5 is checked at slots 3-4, then 1-2.
		while (--i >= 1) {
			if (key == keys[solriTro.lang.Memories.intMemory[entry + --i * 4 >> 2]]) {
				return values[solriTro.lang.Memories.intMemory[entry + (i + 1) * 4 >> 2]];
			}
		}
		// Null is returned both for a missing key and for a key stored with null.
		return null;
	}

	public void atPut(solriTro.lang.Object key, solriTro.lang.Object value) {
		// compute hash key
		int hash = hashValue(key);
		int entry = solriTro.lang.Memories.intMemory[entries + hash * 4 >> 2];

		// key already exists?
		int length = solriTro.lang.Memories.intMemory[entry + 0 >> 2];
		int i = length;
		while (--i >= 1) {
			if (key == keys[solriTro.lang.Memories.intMemory[entry + --i * 4 >> 2]]) {
				values[solriTro.lang.Memories.intMemory[entry + (i + 1) * 4 >> 2]] = value;
				return;
			}
		}

		// resize
		if (length >= solriTro.lang.Memories.intMemory[entry - 4 >> 2]) {
			int newEntry = solriTro.lang.support.SolritroRuntimeSupport.allocateArray(length + 20, 4);
			solriTro.lang.Array.copy32Bits(entry, 0, newEntry, 0, length);
			solriTro.lang.support.SolritroRuntimeSupport.free(entry);
			solriTro.lang.Memories.intMemory[entries + hash * 4 >> 2] = entry = newEntry;
		}

		// Key and value get equal indices because both pointers advance together, and the count
		// moves by two only after both slots are written.
		solriTro.lang.Memories.intMemory[entry + length * 4 >> 2] = newIndexForKey(key);
		solriTro.lang.Memories.intMemory[entry + (length + 1) * 4 >> 2] = newIndexForValue(value);
		solriTro.lang.Memories.intMemory[entry + 0 >> 2] = length + 2;
	}

	private int newIndexForKey(solriTro.lang.Object key) {
		solriTro.lang.Object[] keys = this.keys;
		int ptr = keysPtr;
		// Doubles the key array when full, e.g. 100 to 200, freeing the old one.
		if (ptr == keys.length) {
			solriTro.lang.Object[] newKeys = new solriTro.lang.Object[ptr * 2];
			for (int i = 0; i < keys.length; i++) {
				newKeys[i] = keys[i];
			}
			solriTro.lang.support.SolritroRuntimeSupport.free(keys);
			keys = newKeys;
			this.keys = newKeys;
		}
		keys[ptr] = key;
		keysPtr = ptr + 1;
		return ptr;
	}

	private int newIndexForValue(solriTro.lang.Object value) {
		solriTro.lang.Object[] values = this.values;
		int ptr = valuesPtr;
		if (ptr == values.length) {
			solriTro.lang.Object[] newValues = new solriTro.lang.Object[ptr * 2];
			for (int i = 0; i < values.length; i++) {
				newValues[i] = values[i];
			}
			solriTro.lang.support.SolritroRuntimeSupport.free(values);
			values = newValues;
			this.values = newValues;
		}
		values[ptr] = value;
		valuesPtr = ptr + 1;
		return ptr;
	}

	public solriTro.lang.Object[] getKeys() {
		// Copy of the used keys in insertion order; the public keys array can hold unused trailing
		// slots.
		solriTro.lang.Object[] returnKeys = new solriTro.lang.Object[keysPtr];
		int i = keysPtr;
		while (--i >= 0) {
			returnKeys[i] = keys[i];
		}
		return returnKeys;
	}
}
