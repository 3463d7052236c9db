/*
 * Interprets each key/value pair of a module description as it is parsed, matching the key byte by
 * byte against five fixed names and ignoring any other key. name and version are copied into new
 * char arrays for the Module setters, and immutables into a new byte array. resources and
 * requiredTypes are split on ':' and ',' into symbol indexes added to the loader's property lists.
 * Value bytes are read from the same buffer, at offsets counted from key.
 */
package ist.s3.kf;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.S3Properties;
import ist.s3.load.Loader;
import ist.s3.load.ParsedPropertyListFileListener;
import ist.s3.symbols.SymbolsTable;

public class ParsedModuleFileListener extends ParsedPropertyListFileListener {
	protected Module module;
	
	private static final char REQUIRED_TYPES_SEPARATOR = ',';
	private static final char RESOURCE_SEPARATOR = ':';
	
	public ParsedModuleFileListener(Module module) {
		this.module = module;
	}
	
    @Override
    public void propertyParsed(Loader loader, int key, int keyStart, int keyLength, int valueStart, int valueLength) {
		if (isNameKey(key, keyLength)) {
	    	module.setName(getValue(key, valueStart, valueLength));
        }
        else if (isVersionKey(key, keyLength)) {
			module.setVersion(getValue(key, valueStart, valueLength));
        }
        else if (isResourceKey(key, keyLength)) {
			parseResources(key, valueStart, valueLength);
        }
        else if (isImmutablesKey(key, keyLength)) {
        	// Kept as a byte array, the form loadImmutables wraps directly in a String.
        	module.immutables = getByteValue(key, valueStart, valueLength);
        }
        else if (isRequiredTypesKey(key, keyLength)) {
            parseRequiredTypes(key, valueStart, valueLength);
        }
	}
    
    private boolean isNameKey(int key, int keyLength) {
		// The length test comes first, so bytes are compared only for a key of exactly the
		// expected length.
		if (keyLength != 4) {
		    return false;
		}
	    return
			Memories.byteMemory[key + 0] == 'n' &&
			Memories.byteMemory[key + 1] == 'a' &&
			Memories.byteMemory[key + 2] == 'm' &&
			Memories.byteMemory[key + 3] == 'e';
	}
	
    private boolean isVersionKey(int key, int keyLength) {
		if (keyLength != 7) {
		    return false;
		}
	    return
			Memories.byteMemory[key + 0] == 'v' &&
			Memories.byteMemory[key + 1] == 'e' &&
			Memories.byteMemory[key + 2] == 'r' &&
			Memories.byteMemory[key + 3] == 's' &&
			Memories.byteMemory[key + 4] == 'i' &&
			Memories.byteMemory[key + 5] == 'o' &&
			Memories.byteMemory[key + 6] == 'n';
	}
	
    private boolean isResourceKey(int key, int keyLength) {
		if (keyLength != 9) {
		    return false;
		}
	    return
			Memories.byteMemory[key + 0] == 'r' &&
			Memories.byteMemory[key + 1] == 'e' &&
			Memories.byteMemory[key + 2] == 's' &&
			Memories.byteMemory[key + 3] == 'o' &&
			Memories.byteMemory[key + 4] == 'u' &&
			Memories.byteMemory[key + 5] == 'r' &&
			Memories.byteMemory[key + 6] == 'c' &&
			Memories.byteMemory[key + 7] == 'e' &&
			Memories.byteMemory[key + 8] == 's';
	}

    private boolean isImmutablesKey(int key, int keyLength) {
		if (keyLength != 10) {
		    return false;
		}
	    return
			Memories.byteMemory[key + 0] == 'i' &&
			Memories.byteMemory[key + 1] == 'm' &&
			Memories.byteMemory[key + 2] == 'm' &&
			Memories.byteMemory[key + 3] == 'u' &&
			Memories.byteMemory[key + 4] == 't' &&
			Memories.byteMemory[key + 5] == 'a' &&
			Memories.byteMemory[key + 6] == 'b' &&
			Memories.byteMemory[key + 7] == 'l' &&
			Memories.byteMemory[key + 8] == 'e' &&
			Memories.byteMemory[key + 9] == 's';
	}

    private boolean isRequiredTypesKey(int key, int keyLength) {
		if (keyLength != 13) {
		    return false;
		}
	    return
			Memories.byteMemory[key + 0] == 'r' &&
			Memories.byteMemory[key + 1] == 'e' &&
			Memories.byteMemory[key + 2] == 'q' &&
			Memories.byteMemory[key + 3] == 'u' &&
			Memories.byteMemory[key + 4] == 'i' &&
			Memories.byteMemory[key + 5] == 'r' &&
			Memories.byteMemory[key + 6] == 'e' &&
			Memories.byteMemory[key + 7] == 'd' &&
			Memories.byteMemory[key + 8] == 'T' &&
			Memories.byteMemory[key + 9] == 'y' &&
			Memories.byteMemory[key + 10] == 'p' &&
			Memories.byteMemory[key + 11] == 'e' &&
			Memories.byteMemory[key + 12] == 's';
	}
	
	protected int getValue(int key, int valueStart, int valueLength) {
		// Allocates valueLength 2-byte elements and widens each byte to a char; an empty value
		// gives an empty array, and because byte is signed, bytes above 0x7F become chars from
		// 0xFF80 up.
		int key2 = SolritroRuntimeSupport.allocateArray(valueLength, 2);
		for (int k = 0; k < valueLength; k++) {
			Memories.setChar(key2 + k * 2, (char)Memories.byteMemory[key + (valueStart + k)]);
		}
		return key2;
    }

    protected int getByteValue(int key, int valueStart, int valueLength) {
		// Same copy with 1-byte elements, keeping the bytes unchanged.
		int key2 = SolritroRuntimeSupport.allocateArray(valueLength, 1);
		for (int k = 0; k < valueLength; k++) {
			Memories.byteMemory[key2 + k * 1] = Memories.byteMemory[key + (valueStart + k)];
		}
		return key2;
    }

	private void parseResources(int key, int valueStart, int valueLength) {
		parsePropertyList(key, valueStart, valueLength, module.getLoader().resources, RESOURCE_SEPARATOR);
	}

	private void parseRequiredTypes(int key, int valueStart, int valueLength) {
		parsePropertyList(key, valueStart, valueLength, module.getLoader().requiredTypes, REQUIRED_TYPES_SEPARATOR);
	}

	private void parsePropertyList(int key, int valueStart, int valueLength, S3Properties list, char separator) {
		int start = valueStart;
		int stop = valueStart + valueLength;

        SymbolsTable symbols = module.getLoader().symbols;
        for (int j = valueStart; j < stop; j++) {
			byte current = Memories.byteMemory[key + j * 1];

			// A separator closes the token [start, j) only when that token is nonempty, so a
			// separator at a token's first position stays inside it. Example: "a,b" at offset 10:
			// j=11 is ',', token [10,11) is added and start becomes 12.
			if ((current == separator) && (start != j)) {
			    int index = symbols.getByteArrayIndex___3BII(key, start, j);

			    // Each symbol index is stored as both key and value.
			    list.addProperty(index, index);
			    start = j + 1;
			}
        }
        // The tail [start, stop) is added after the loop even when empty, as happens for an empty
        // value or a trailing separator.
        int index = symbols.getByteArrayIndex___3BII(key, start, stop);
        list.addProperty(index, index);
	}
}
