/*
 * Extends the module property parser for features: the shared keys are handled first, then an
 * entryPoint value is added as a required type of the feature's loader and its converted name is
 * interned into entryPointName.
 */
package ist.s3.kf;

import solriTro.lang.Memories;

import ist.s3.load.Loader;
import ist.s3.proc.NativeInterface;

public class ParsedFeatureFileListener extends ParsedModuleFileListener {
	public ParsedFeatureFileListener(Feature f) {
		super(f);
	}
	
    @Override
    public void propertyParsed(Loader loader, int key, int keyStart, int keyLength, int valueStart, int valueLength) {
		super.propertyParsed(loader, key, keyStart, keyLength, valueStart, valueLength);
		if (isEntryPointKey(key, keyLength)) {
			int value = getValue(key, valueStart, valueLength);
			// The required type is interned from value before convertToInternalName is applied to
			// it; entryPointName is interned only after that call.
			addRequiredType(loader, value);
			NativeInterface.convertToInternalName(value);
			((Feature)module).entryPointName = loader.symbols.getCharArrayIndex___3C(value);
		}
	}

    private boolean isEntryPointKey(int key, int keyLength) {
		if (keyLength != 10) {
		    return false;
		}
	    return
			Memories.byteMemory[key + 0] == 'e' &&
			Memories.byteMemory[key + 1] == 'n' &&
			Memories.byteMemory[key + 2] == 't' &&
			Memories.byteMemory[key + 3] == 'r' &&
			Memories.byteMemory[key + 4] == 'y' &&
			Memories.byteMemory[key + 5] == 'P' &&
			Memories.byteMemory[key + 6] == 'o' &&
			Memories.byteMemory[key + 7] == 'i' &&
			Memories.byteMemory[key + 8] == 'n' &&
			Memories.byteMemory[key + 9] == 't';
	}
    
    private void addRequiredType(Loader l, int type) {
		// The name is interned through the parsing loader's symbols but recorded in the module's
		// own loader, with the symbol index used as both key and value.
		int name = l.symbols.getCharArrayIndex___3C(type);
		module.getLoader().requiredTypes.addProperty(name, name);
	}

}
