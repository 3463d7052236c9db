package ist.s3.load;

import ist.s3.symbols.SymbolsTable;

/**
 * Adds each parsed property to the constants of the loader (ej.bon.Constants).
 */
public class ParsedConstantListener extends ParsedPropertyListFileListener {

	@Override
	public void propertyParsed(Loader loader, int fileContent, int keyStart, int keyLength, int valueStart,
			int valueLength) {
		SymbolsTable symbols = loader.symbols;
		int key = symbols.getByteArrayIndex___3BII(fileContent, keyStart, keyStart + keyLength);
		int value = symbols.getByteArrayIndex___3BII(fileContent, valueStart, valueStart + valueLength);
		// the first definition of a constant is kept
		loader.addConstant(key, value);
	}
}
