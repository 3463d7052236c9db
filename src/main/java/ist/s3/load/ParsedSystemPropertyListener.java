package ist.s3.load;

import ist.s3.symbols.SymbolsTable;

/**
 * Adds each parsed property to the system properties of the loader.
 */
public class ParsedSystemPropertyListener extends ParsedPropertyListFileListener {

	/** true if the properties override the ones of the command line. */
	private final boolean isOverride;

	public ParsedSystemPropertyListener(boolean isOverride) {
		this.isOverride = isOverride;
	}

	@Override
	public void propertyParsed(Loader loader, int fileContent, int keyStart, int keyLength, int valueStart,
			int valueLength) {
		SymbolsTable symbols = loader.symbols;
		int key = symbols.getByteArrayIndex___3BII(fileContent, keyStart, keyStart + keyLength);
		int value = symbols.getByteArrayIndex___3BII(fileContent, valueStart, valueStart + valueLength);
		loader.addProperty(key, value, isOverride);
	}
}
