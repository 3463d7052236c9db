/*
 * Maps int keys to objects with a chained hash. The entries field holds one int bucket per hash
 * slot, and each bucket keeps its next free slot in slot 0, followed by (key index, value index)
 * pairs. Those indices point into the growing keys int array and the values object array. at and
 * atPut find the bucket through hashValue, whose modulus is the bucket count read from the entries
 * length header. A bucket holds at most ten pairs, so atPut calls rehash when one is full, and
 * dispose releases the int arrays.
 */
package ist.tools;

/**
 * Integer to object hash table.
 *
 */
public class IntToObjectTable extends solriTro.lang.Object {

	/**
	 * With the default of 500 keys, the one-argument constructor makes 500 / 21 + 1 = 24 buckets.
	 */
	static final int DefaultSize = 500;
	/**
	 * Slots per bucket: slot 0 plus ten two-slot pairs, so a bucket is full once its count reaches
	 * 21.
	 */
	static final int Threshold = 21;

	/**
	 * Address of the int array of bucket addresses; its length header is the modulus used by
	 * hashValue.
	 */
	int entries;
	/**
	 * Index of the last key and of the last value written; -1 means none, so the used counts are
	 * ptr + 1.
	 */
	int keysPtr = -1;
	int valuesPtr = -1;
	solriTro.lang.Object[] values;
	/**
	 * Address of the int array holding each key once, in insertion order; buckets refer to keys
	 * only by their index here.
	 */
	int keys;

	public IntToObjectTable() {
		this(DefaultSize);
	}

	public IntToObjectTable(int keysSize) {
		this(keysSize, keysSize / Threshold + 1);
	}

	public IntToObjectTable(int keysSize, int entriesSize) {
		keys = solriTro.lang.support.SolritroRuntimeSupport.allocateArray(keysSize, 4);
		values = new solriTro.lang.Object[keysSize];

		entries = solriTro.lang.support.SolritroRuntimeSupport.allocateArrayMultiDim(new int[]{entriesSize}, 4, 1, 0);
		int i = entriesSize;
		// Every bucket starts with count 1, meaning its first pair goes into slots 1 and 2.
		while (--i >= 0) {
			solriTro.lang.Memories.intMemory[entries + i * 4 >> 2] = solriTro.lang.support.SolritroRuntimeSupport.allocateArray(Threshold, 4);
			solriTro.lang.Memories.intMemory[solriTro.lang.Memories.intMemory[entries + i * 4 >> 2] + 0 >> 2] = 1;
		}
	}

	/**
	 * Copies only the used prefix of keys and values but every slot of every bucket, so the copy
	 * keeps the same bucket count and index layout as src.
	 */
	public IntToObjectTable(IntToObjectTable src) {
		// copy keysList
		solriTro.lang.Array.copy32Bits(src.keys, 0, keys = solriTro.lang.support.SolritroRuntimeSupport.allocateArray(solriTro.lang.Memories.intMemory[src.keys - 4 >> 2], 4), 0, (keysPtr = src.keysPtr) + 1);

		// copy valuesList
		System.arraycopy(src.values, 0, values = new solriTro.lang.Object[src.values.length], 0, (valuesPtr = src.valuesPtr) + 1);

		// copy entries
		int length;
		entries = solriTro.lang.support.SolritroRuntimeSupport.allocateArrayMultiDim(new int[]{length = solriTro.lang.Memories.intMemory[src.entries - 4 >> 2]}, 4, 1, 0);
		while (--length >= 0) {
			int srcEntries = solriTro.lang.Memories.intMemory[src.entries + length * 4 >> 2];
			solriTro.lang.Array.copy32Bits(srcEntries, 0, solriTro.lang.Memories.intMemory[entries + length * 4 >> 2] = solriTro.lang.support.SolritroRuntimeSupport.allocateArray(solriTro.lang.Memories.intMemory[srcEntries - 4 >> 2], 4), 0, solriTro.lang.Memories.intMemory[srcEntries - 4 >> 2]);
		}
	}

	public int hashValue(int key) {
		// Clearing the sign bit keeps the remainder non-negative; e.g. key 50 with 24 buckets goes
		// to bucket 2.
		return (key & 0x7fffffff) % solriTro.lang.Memories.intMemory[entries - 4 >> 2];
	}

	public solriTro.lang.Object at(int key) {
		int hash = hashValue(key);
		int bucket = solriTro.lang.Memories.intMemory[entries + hash * 4 >> 2];
		int i = solriTro.lang.Memories.intMemory[bucket + 0 >> 2];
		// i starts at the count and drops twice per pass: the outer decrement lands on a value
		// slot, the one inside the index on its key slot; with count 3 the single pair is read at
		// slots 1 and 2.
		while (--i >= 1) {
			if (key == solriTro.lang.Memories.intMemory[keys + solriTro.lang.Memories.intMemory[bucket + --i * 4 >> 2] * 4 >> 2])
				return values[solriTro.lang.Memories.intMemory[bucket + (i + 1) * 4 >> 2]];
		}
		// A missing key and a key mapped to null both give null.
		return null;
	}

	public void atPut(int key, solriTro.lang.Object value) {
		// compute hash key
		int hash = hashValue(key);
		int bucket;

		// key already exists?
		int count = solriTro.lang.Memories.intMemory[(bucket = solriTro.lang.Memories.intMemory[entries + hash * 4 >> 2]) + 0 >> 2];
		int i = count;
		// An existing key keeps its slots; only its value is replaced, and no new key or value
		// index is used.
		while (--i >= 1) {
			if (key == solriTro.lang.Memories.intMemory[this.keys + solriTro.lang.Memories.intMemory[bucket + --i * 4 >> 2] * 4 >> 2]) {
				values[solriTro.lang.Memories.intMemory[bucket + (i + 1) * 4 >> 2]] = value;
				return;
			}
		}

		// a rehash is needed
		if (count == Threshold) {
			rehash();
			atPut(key, value);
			return;
		}

		// add key
		keysPtr++;
		// keysPtr now equals the old length, so the array doubles, e.g. 500 slots grow to 1000.
		if (keysPtr >= solriTro.lang.Memories.intMemory[keys - 4 >> 2]) {
			int temp = solriTro.lang.support.SolritroRuntimeSupport.allocateArray(keysPtr * 2, 4);
			solriTro.lang.Array.copy32Bits(keys, 0, temp, 0, keysPtr);
			keys = temp;
		}
		solriTro.lang.Memories.intMemory[keys + keysPtr * 4 >> 2] = key;

		// The pair is written at the current count, and the count moves on by two only after both
		// slots are set.
		solriTro.lang.Memories.intMemory[bucket + count * 4 >> 2] = keysPtr;
		solriTro.lang.Memories.intMemory[bucket + (count + 1) * 4 >> 2] = newIndexForValue(value);
		solriTro.lang.Memories.intMemory[bucket + 0 >> 2] = count + 2;
	}

	public solriTro.lang.Object[] values() {
		// Copy of the used values, indexed as the buckets refer to them; a rehash renumbers these
		// indices.
		solriTro.lang.Object[] newValues = new solriTro.lang.Object[valuesPtr + 1];
		int n;
		System.arraycopy(values, 0, newValues, 0, (n = valuesPtr + 1));
		return newValues;
	}

	public int keys() {
		// Copy of the keys in insertion order; key indices stay the same across rehash.
		int newKeys = solriTro.lang.support.SolritroRuntimeSupport.allocateArrayNoInit(keysPtr + 1, 4);
		solriTro.lang.Array.copy32Bits(keys, 0, newKeys, 0, (keysPtr + 1));
		return newKeys;
	}

	private int newIndexForValue(solriTro.lang.Object value) {
		valuesPtr++;
		// Grows by doubling once the next index falls past the end.
		if (valuesPtr >= values.length) {
			solriTro.lang.Object[] temp = new solriTro.lang.Object[valuesPtr * 2];
			System.arraycopy(values, 0, temp, 0, valuesPtr);
			values = temp;
		}
		values[valuesPtr] = value;
		return valuesPtr;
	}

	public void rehash() {
		boolean needRehash;
		do {
			needRehash = false;
			solriTro.lang.Object[] oldValues = values;
			// The value array is rebuilt: each pair gets a fresh value index in the order the
			// buckets are walked, while key indices are reused unchanged.
			values = new solriTro.lang.Object[solriTro.lang.Memories.intMemory[keys - 4 >> 2]];
			valuesPtr = -1;
			int oldEntries = entries;

			int entriesLength;
			// The new bucket count is twice the old one, e.g. 24 becomes 48.
			entries = solriTro.lang.support.SolritroRuntimeSupport.allocateArrayMultiDim(new int[]{entriesLength = solriTro.lang.Memories.intMemory[entries - 4 >> 2] * 2}, 4, 1, 0);
			int i = entriesLength;
			while (--i >= 0) {
				solriTro.lang.Memories.intMemory[entries + i * 4 >> 2] = solriTro.lang.support.SolritroRuntimeSupport.allocateArray(Threshold, 4);
				solriTro.lang.Memories.intMemory[solriTro.lang.Memories.intMemory[entries + i * 4 >> 2] + 0 >> 2] = 1;
			}
			i = solriTro.lang.Memories.intMemory[oldEntries - 4 >> 2];
			while (--i >= 0) {
				int oldBucket;
				int j = solriTro.lang.Memories.intMemory[(oldBucket = solriTro.lang.Memories.intMemory[oldEntries + i * 4 >> 2]) + 0 >> 2];
				while (--j >= 1) {
					int keyIndex;
					int key = solriTro.lang.Memories.intMemory[this.keys + (keyIndex = solriTro.lang.Memories.intMemory[oldBucket + --j * 4 >> 2]) * 4 >> 2];
					int hash = hashValue(key);

					int bucket;
					// A target bucket whose count reaches its array length is full. It is grown by
					// one pair so copying can go on, and needRehash repeats the whole pass with
					// doubled buckets, so the loop ends only when every bucket fitted in Threshold
					// slots.
					int length;
					// add entry
					if ((length = solriTro.lang.Memories.intMemory[(bucket = solriTro.lang.Memories.intMemory[entries + hash * 4 >> 2]) + 0 >> 2]) == solriTro.lang.Memories.intMemory[bucket
							- 4 >> 2]) {
						needRehash = true;
						// reallocate
						int tmp = solriTro.lang.support.SolritroRuntimeSupport.allocateArray(length + 2, 4);
						solriTro.lang.Array.copy32Bits(bucket, 0, tmp, 0, length);
						solriTro.lang.Memories.intMemory[entries + hash * 4 >> 2] = bucket = tmp; 
					}

					// copy key information				
					solriTro.lang.Memories.intMemory[bucket + length * 4 >> 2] = keyIndex;

					// copy value information
					solriTro.lang.Memories.intMemory[bucket + (length + 1) * 4 >> 2] = newIndexForValue(oldValues[solriTro.lang.Memories.intMemory[oldBucket + (j + 1) * 4 >> 2]]);

					// update number of values
					solriTro.lang.Memories.setPlusInt(bucket + 0, solriTro.lang.Memories.intMemory[bucket + 0 >> 2], 2);
				}
			}
		} while (needRehash);
	}

	@Override
	public String toString() {
		return solriTro.lang.support.SolritroStringSupport.toStringAndFree(i2j_toString());
	}

	public solriTro.lang.String i2j_toString() {
		// Walks buckets and pairs from last to first, printing each key with its value's hashCode
		// or null; a trailing ", " is left before the closing brace, e.g. "{ 50=7, }".
		int lentries = entries;
		int lkeys = keys;
		solriTro.lang.Object[] lvalues = values;

		solriTro.lang.StringBuilder result = new solriTro.lang.StringBuilder();
		result.append('{');
		result.append(' ');
		int l = solriTro.lang.Memories.intMemory[lentries - 4 >> 2];
		while (--l >= 0) {
			int bucket = solriTro.lang.Memories.intMemory[lentries + l * 4 >> 2];
			// c starts on the value slot just below the count; the loop update and the next
			// condition each step down one, so c visits only value slots.
			for (int c = solriTro.lang.Memories.intMemory[bucket + 0 >> 2]; --c > 0; c--) {
				if (solriTro.lang.Memories.intMemory[bucket + c * 4 >> 2] >= 0 ) {
					result.append(solriTro.lang.Memories.intMemory[lkeys + solriTro.lang.Memories.intMemory[bucket + (c - 1) * 4 >> 2] * 4 >> 2]).append('=');
					if (lvalues[solriTro.lang.Memories.intMemory[bucket + c * 4 >> 2]] == null) {
						result.append('n').append('u').append('l').append('l');
					} else {
						result.append(lvalues[solriTro.lang.Memories.intMemory[bucket + c * 4 >> 2]].hashCode());
					}
					result.append(',').append(' ');
				}
			}
		}
		result.append('}');
		return result.i2j_toString();
	}

	@Override
	public void dispose() {
		// Each bucket is freed before the entries array that holds their addresses.
		solriTro.lang.support.SolritroRuntimeSupport.free(values);
		int i = solriTro.lang.Memories.intMemory[entries - 4 >> 2];
		while (--i >= 0)
			solriTro.lang.support.SolritroRuntimeSupport.free(solriTro.lang.Memories.intMemory[entries + i * 4 >> 2]);
		solriTro.lang.support.SolritroRuntimeSupport.free(entries);
		solriTro.lang.support.SolritroRuntimeSupport.free(keys);
	}
}
