package ist.s3.tool;

/**
 * Java Object to Java Object association table.<br>
 * The table is a growing hash table with collision vector.<br>
 * 
 */
public class JavaObjectToJavaObjectTable {

    // The vector of keys
    Object[] keys;
    // The vector of values
    Object[] values;
    // The index of the last used key
    int keysPtr = -1;
    // The index of the last used value
    int valuesPtr = -1;
    // The hash buckets; each holds its next free index followed
    // by pairs of key and value indexes.
    int[][] entries;
    // The maximum number of keys within the same hash slot.
    int threshold;

    /**
     * This value is both the bucket length and the initial threshold. Slot 0 is the next-free
     * index, so a bucket holds 10 pairs before ivalues[0] reaches 21 and forces a rehash.
     */
    static final int DefaultThreshold = 21;
    static final int DefaultSize = 500;

    public JavaObjectToJavaObjectTable() {
        this(DefaultSize);
    }

    public JavaObjectToJavaObjectTable(int keysSize) {
        // This gives one bucket per 21 expected keys, plus one; 500 keys give 24 buckets.
        this(keysSize, keysSize / DefaultThreshold + 1);
    }

    public JavaObjectToJavaObjectTable(int keysSize, int entriesSize) {
        // Create the vector of keys with the desired size
        keys = new Object[keysSize];
        // Create the vector of values with the desired size
        values = new Object[keysSize];
        //init entries
        entries = new int[entriesSize][];
        //adjust current threshold
        threshold = DefaultThreshold;
        //init each entry
        for (int i = entriesSize; --i >= 0;) {
            // Create a vector for a bucket; create for each an
            // array of collision of the length of the
            // threshold. The first slot 'entries[i][0]' contains
            // the index of the next free cell to be used
            // within the current bucket.
            entries[i] = new int[DefaultThreshold];
            // Assign the index of the next free cell
            entries[i][0] = 1;
        }
    }

    /**
     * The copy gets its own key, value and bucket arrays with the source capacities but shares the
     * key and value objects themselves. Later puts on either table do not affect the other.
     */
    public JavaObjectToJavaObjectTable(
            JavaObjectToJavaObjectTable src) {

        // Copy keys
        System.arraycopy(src.keys, 0, keys = new Object[src.keys.length], 0, (keysPtr = src.keysPtr) + 1);
        // Copy values
        System.arraycopy(src.values, 0, values = new Object[src.values.length], 0, (valuesPtr = src.valuesPtr) + 1);
        threshold = src.threshold;

        // Copy entries
        entries = new int[src.entries.length][];
        for (int i = src.entries.length; --i >= 0;) {
            //Copy collision vector
            int[] oldIvalues = src.entries[i];
            //Copy entries's count + defined keys and values
            System.arraycopy(oldIvalues, 0, entries[i] = new int[oldIvalues.length], 0, oldIvalues.length);
        }
    }

    public Object at(Object key) {
        // Masking the sign bit keeps the index non-negative for negative hash codes. A null key
        // throws NullPointerException here and in atPut.
        int hash = (key.hashCode() & Integer.MAX_VALUE) % entries.length;
        int[] ivalues = entries[hash];
        int i = ivalues[0];
        // Pairs are scanned from last to first; with ivalues[0] = 5 the slots checked are 3/4,
        // then 1/2. Keys match by identity, not by equals.
        while (--i >= 1) {
            if (key == keys[ivalues[--i]]) {
                return values[ivalues[i + 1]];
            }
        }
        // Null is also returned for a key mapped to null.
        return null;
    }

    /**
     * Add an 'object to object' pair.
     * @parameter key the object used for retrieving the corresponding object in the table
     * @parameter the pointer to the object associated to the key object.
     * @return void (no return value)
     */
    public void atPut(Object key, Object value) {
        // Compute the hash value from the key object's hash code
        int hash = (key.hashCode() & Integer.MAX_VALUE) % entries.length;

        int[] ivalues = entries[hash];
        //for each keys in the current hash bucket
        for (int i = ivalues[0]; --i >= 1;) {
            // An existing key keeps its slots and only the value is replaced, so nbKeys and
            // nbValues do not grow.
            if (key == (keys[ivalues[--i]])) {
                values[ivalues[i + 1]] = value;
                return;
            }
        }

        //this entry is not already bound
        int bucketCount = ivalues[0];
        // After rehash the bucket layout has changed, so the recursive call hashes the key again
        // instead of storing it in this ivalues.
        if (bucketCount == threshold) {
            /**
             * When the current hash bucket is full, a rehash
             * that double the size is needed. The new bucket
             * size has not changed if it was previously
             * incremented. The current flipping avoid increasing
             * rapidly the size of the hash table.
             */
            rehash();
            //add the new key
            this.atPut(key,value);
            return;
        }
        try {
            keys[++keysPtr] = key;
        } catch (ArrayIndexOutOfBoundsException me) {
            // keysPtr is already incremented and so equals the old length; a full 500-slot array
            // becomes 1000 slots, 500 are copied and the key goes to index 500.
            System.arraycopy(keys, 0, keys = new Object[keysPtr*2], 0, keysPtr);
            keys[keysPtr] = key;
        }
        // Each pair stores the key index first and the value index second, and at and toString
        // rely on this order.
        ivalues[bucketCount++] = keysPtr;
        ivalues[bucketCount++] = newIndexForValue(value);
        ivalues[0] = bucketCount;
    }

    /**
     * Answer the vector of values of the hash table.
     * @parameter none
     * @return the vector of values.
     */
    public Object[] values() {
        //copy the values without the unused slots
        Object[] newValues;
        // keys() keeps insertion order, but rehash renumbers values in bucket order, so after a
        // rehash the i-th key and the i-th value need not belong together.
        System.arraycopy(values, 0, newValues = new Object[valuesPtr+1], 0, valuesPtr + 1);
        return newValues;
    }

    public int nbValues() {
        return valuesPtr + 1;
    }
    
    public void valuesToArray(Object[] array){
        valuesToArray(array, 0);
    }
    public void valuesToArray(Object[] array,int index){
        // The target must have room for nbValues elements starting at index, or arraycopy throws.
        System.arraycopy(values, 0,array, index, valuesPtr+1);
        
    }

    public int nbKeys() {
        return keysPtr + 1;
    }

    public void keysToArray(Object[] array){
        keysToArray(array, 0);
    }
    public void keysToArray(Object[] array,int index){
        System.arraycopy(keys, 0,array, index,  keysPtr+1);
      
    }

    /**
     * Answer the vector of keys.
     * @parameter none
     * @return the vector of keys.
     */
    public Object[] keys() {
        //copy the keys without the unused slots
        Object[] newKeys;
        System.arraycopy(keys, 0, newKeys = new Object[keysPtr+1], 0, keysPtr + 1);
        return newKeys;
    }

    private int newIndexForValue(Object objectRef) {
        try {
            values[++valuesPtr] = objectRef;
        } catch (ArrayIndexOutOfBoundsException me) {
            // Double the current vector size
            System.arraycopy(values, 0, values = new Object[valuesPtr*2], 0, valuesPtr);
            // and try to put the new object into the larger vector.
            // If this operator throw another ArrayIndexOutOfBoundsException,
            // the calling method should manage that exception.
            values[valuesPtr] = objectRef;
        }
        return valuesPtr;
    }

    /**
     * Rebuilds the buckets and renumbers the values, while key indexes stay the same.
     */
    public void rehash() {
        boolean entriesVertical = true;
        boolean dontIncrease;
        // Each pass starts from the layout left by the previous one. entriesVertical is local, so
        // every call first tries doubling the bucket count.
        do {
            dontIncrease = true;
            Object[] oldValues = values;

            //rebuild the vector of values
            values = new Object[keys.length];
            valuesPtr = -1;

            int[][] oldEently;
            int[] oldIvalues;
            int oldIvaluesPtr;

            int[] ivalues;
            int[][] newIequeens;
            int newIequeensLength;
            int newIvaluesSize;

            // alternate between doubling the number of buckets
            // and enlarging each bucket
            if (entriesVertical) {
                // Doubling keeps the bucket length, so 24 buckets of 21 become 48 of 21.
                newIequeens = new int[newIequeensLength = 2 * entries.length][];
                newIvaluesSize = entries[0].length;
            } else {
                newIequeens = new int[newIequeensLength = entries.length][];
                // Widening keeps the bucket count; threshold 21 becomes 43, which is room for 21
                // pairs per bucket.
                newIvaluesSize = (threshold = 2 * threshold + 1);
            }

            oldEently = entries;
            entries = newIequeens;
            //foreach newIequeens
            for (int i = newIequeensLength; --i >= 0;) {
                //Create a new ivalues for holding values in a newIequeens
                entries[i] = new int[newIvaluesSize];
                entries[i][0] = 1;
            }

            // foreach old entry
            for (int i = oldEently.length; --i >= 0;) {
                //foreach value in the old entry
                for (int j = (oldIvalues = oldEently[i])[0]; --j >= 1;) {
                    //compute the key hashcode
                    int hash = (keys[oldIvalues[--j]].hashCode() & Integer.MAX_VALUE) % newIequeensLength;
                    //found the current newEntry with the key hachcode
                    //pointer to keys free space
                    //actually points to the next free space in this new entry
                    if ((oldIvaluesPtr = (ivalues = entries[hash])[0]) == ivalues.length - 2) {
                        // A bucket reaching its last free pair marks this layout as too tight, so
                        // the mode flips once per pass and the do-while runs another pass.
                        if (dontIncrease) {
                            entriesVertical = !entriesVertical;
                            dontIncrease = false;
                            //restart all the process with a new entries' matrix
                        }
                        System.arraycopy(ivalues, 0, ivalues = new int[oldIvaluesPtr + 2], 0, oldIvaluesPtr);
                        entries[hash] = ivalues;
                    }

                    ivalues[oldIvaluesPtr +0] = oldIvalues[j+ 0];
                    // Values are appended in traversal order, which gives fresh consecutive
                    // indexes from 0.
                    ivalues[oldIvaluesPtr +1] = newIndexForValue(oldValues[ oldIvalues[j + 1]]);
                    ivalues[0] += 2;
                }
            }

            // Restart the whole process if a bucket reached its limit.

        } while (!dontIncrease);
    }

    public String toString() {
        //work on local copies of the fields
        int[][] lentries = entries;
        Object[] lkeys = keys;
        Object[] lvalues = values;

        StringBuffer result = new StringBuffer();
        result.append("{ ");
        int l = lentries.length;
        while (--l >= 0) {
            int[] ivalues = lentries[l];
            // c lands on the value slot and c-1 on the key slot; with ivalues[0] = 5 the pairs
            // printed are (3,4), then (1,2).
            for (int c = ivalues[0]; --c > 0; c--) {
                if (ivalues[c] >= 0) {
                    result.append(lkeys[ivalues[c - 1]] == null ? "null" : lkeys[ivalues[c - 1]].toString()).append('=').append(lvalues[ivalues[c]] == null ? "null" : lvalues[ivalues[c]].toString()).append(", ");
                }
            }
        }
        result.append('}');
        return result.toString();
    }

}
