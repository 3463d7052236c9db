package ist.s3.support;

import ist.s3.load.Loader;

/**
 * Receives each item that S3.separatedContentParser extracts from a byte
 * array; returns false to stop the parsing.
 */
public interface ExtractedContentListener {

	boolean call(int content, int offset, int count, Loader loader);

}
