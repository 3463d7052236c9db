package ist.s3.load;

import ist.s3.S3;

/**
 * Loads the immutables file named by each key of the *.immutables.list files.
 */
public class ParsedImmutableListFileListener extends ParsedPropertyListFileListener {

	@Override
	public void propertyParsed(Loader loader, int fileContent, int keyStart, int keyLength, int valueStart,
			int valueLength) {
		S3.loadImmutable(fileContent, keyStart, keyLength, loader);
	}
}
