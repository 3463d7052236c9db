package ist.s3.load;

/**
 * Told of each resource found in a classpath entry.
 */
public interface FoundResourceListener {

	/**
	 * @param entryName the byte array of the name of the entry.
	 * @param content the byte array of the content of the entry.
	 */
	void resourceFound(int entryName, int content);
}
