package ist.s3.load;

import ist.s3.S3Properties;

/**
 * Stores the key of each parsed property, as a symbol, in a set of properties.
 */
public abstract class AbstractParsedPropertyToPropertiesListener extends ParsedPropertyListFileListener {

	protected final S3Properties properties;

	public AbstractParsedPropertyToPropertiesListener(S3Properties properties) {
		this.properties = properties;
	}

	@Override
	public void propertyParsed(Loader loader, int fileContent, int keyStart, int keyLength, int valueStart,
			int valueLength) {
		int key = loader.symbols.getByteArrayIndex___3BII(fileContent, keyStart, keyStart + keyLength);
		properties.addProperty(key, key);
	}
}
