package ist.s3.io.fs;

/**
 * Visits the entries of a folder or a jar ({@link FileSystem#visitEntries});
 * returns false to stop the visit.
 */
public interface EntryVisitor {

	/**
	 * @param entryBytes the entry name, in a byte array
	 */
	boolean visit(int entryBytes);

}
