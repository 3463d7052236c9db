/*
 * Maps objects to ints with chained buckets. keys is an object array and values an int array, both
 * filled in insertion order. Each bucket in entries keeps its next free slot in slot 0, followed
 * by (key index, value index) pairs. Keys match by identity, so hashCode only picks the bucket. A
 * full bucket grows by 20 slots instead of the table rehashing, so the bucket count stays at size
 * / Threshold + 1.
 */
package ist.tools;

public class ObjectToArrayTable extends solriTro.lang.Object {
	static final int Threshold = 21;

	int entries;
	int entriesLength;
	/**
	 * Next free index in keys and values; for a new key, atPut advances both together.
	 */
	int keysPtr = 0;
	int valuesPtr = 0;
	solriTro.lang.Object[] keys;
	int values;
	
	public ObjectToArrayTable() {
		this(100);
	}

	public ObjectToArrayTable(int size) {
		keys = new solriTro.lang.Object[size];
		values = solriTro.lang.support.SolritroRuntimeSupport.allocateArray(size, 4);

		int entriesLength;
		entries = solriTro.lang.support.SolritroRuntimeSupport.allocateArrayMultiDim(new int[]{entriesLength = this.entriesLength = size / Threshold + 1}, 4, 1, 0);
		int i = entriesLength;
		while (--i >= 0) {
			solriTro.lang.Memories.intMemory[entries + i * 4 >> 2] = solriTro.lang.support.SolritroRuntimeSupport.allocateArray(Threshold, 4);
			solriTro.lang.Memories.intMemory[solriTro.lang.Memories.intMemory[entries + i * 4 >> 2] + 0 >> 2] = 1;
		}
	}

	public int hashValue(solriTro.lang.Object obj) {
		// The char cast keeps only the low 16 bits of hashCode (0 to 65535); e.g. hashCode 70000
		// becomes 4464, which lands in bucket 4 of 5.
		return ((char) obj.hashCode() & 0x7fffffff) % entriesLength;
	}

	public int at(solriTro.lang.Object key) {
		int hash = hashValue(key);
		int entry = solriTro.lang.Memories.intMemory[entries + hash * 4 >> 2];
		int i = solriTro.lang.Memories.intMemory[entry + 0 >> 2];
		while (--i >= 1) {
			if (key == keys[solriTro.lang.Memories.intMemory[entry + --i * 4 >> 2]]) {
				return solriTro.lang.Memories.getInt(values + solriTro.lang.Memories.intMemory[entry + (i + 1) * 4 >> 2] * 4);
			}
		}
		// A missing key gives 0, the same as a stored 0.
		return 0;
	}

	public void atPut(solriTro.lang.Object key, int value) {
		// compute hash key
		int hash = hashValue(key);
		int entry = solriTro.lang.Memories.intMemory[entries + hash * 4 >> 2];

		// key already exists?
		int length = solriTro.lang.Memories.intMemory[entry + 0 >> 2];
		int i = length;
		// Pairs are scanned from the newest down, two slots per pass, as in at.
		while (--i >= 1) {
			if (key == keys[solriTro.lang.Memories.intMemory[entry + --i * 4 >> 2]]) {
				solriTro.lang.Memories.setInt(values + solriTro.lang.Memories.intMemory[entry + (i + 1) * 4 >> 2] * 4, solriTro.lang.support.SolritroArraySupport.getAddress(value));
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

		solriTro.lang.Memories.intMemory[entry + length * 4 >> 2] = newIndexForKey(key);
		solriTro.lang.Memories.intMemory[entry + (length + 1) * 4 >> 2] = newIndexForValue(solriTro.lang.support.SolritroArraySupport.getAddress(value));
		solriTro.lang.Memories.intMemory[entry + 0 >> 2] = length + 2;
	}

	private int newIndexForKey(solriTro.lang.Object key) {
		solriTro.lang.Object[] keys = this.keys;
		int ptr = keysPtr;
		// Keys double when full, e.g. 100 to 200. The old array is freed, so the field must switch
		// to the new one.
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

	private int newIndexForValue(int value) {
		int values = solriTro.lang.support.SolritroArraySupport.getAddress(this.values);
		int ptr = valuesPtr;
		// Same doubling as for keys, reading the capacity from the values length header.
		if (ptr == solriTro.lang.Memories.intMemory[values - 4 >> 2]) {
			int newValues = solriTro.lang.support.SolritroRuntimeSupport.allocateArray(ptr * 2, 4);
			for (int i = 0; i < solriTro.lang.Memories.intMemory[values - 4 >> 2]; i++) {
				solriTro.lang.Memories.setInt(newValues + i * 4, solriTro.lang.support.SolritroArraySupport.getAddress(solriTro.lang.Memories.getInt(values + i * 4)));
			}
			solriTro.lang.support.SolritroRuntimeSupport.free(values);
			this.values = solriTro.lang.support.SolritroArraySupport.getAddress(values = solriTro.lang.support.SolritroArraySupport.getAddress(newValues)); 
		}
		solriTro.lang.Memories.setInt(values + ptr * 4, solriTro.lang.support.SolritroArraySupport.getAddress(value));
		valuesPtr = ptr + 1;
		return ptr;
	}

	public solriTro.lang.Object[] getKeys() {
		// Returns a copy of the used key slots in insertion order.
		solriTro.lang.Object[] returnKeys = new solriTro.lang.Object[keysPtr];
		int i = keysPtr;
		while (--i >= 0) {
			returnKeys[i] = keys[i];
		}
		return returnKeys;
	}
}
