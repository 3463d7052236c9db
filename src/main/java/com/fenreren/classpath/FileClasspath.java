package com.fenreren.classpath;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a class path on the host file system: a folder or a jar. Entries
 * are named by their path inside it, with '/' separators.
 */
public abstract class FileClasspath {

	/**
	 * @return the names of the file entries that the filter accepts.
	 */
	public String[] list(EntryFilter filter) {
		List<String> accepted = new ArrayList<String>();
		try {
			listEntries(filter, accepted);
		} catch (StopListException e) {
			// the filter ended the listing
		}
		return accepted.toArray(new String[accepted.size()]);
	}

	/**
	 * Adds to accepted each entry that the filter accepts.
	 */
	protected abstract void listEntries(EntryFilter filter, List<String> accepted);

	/**
	 * @return the content of the entry, or null if it cannot be read.
	 */
	public abstract byte[] load(String entry);

}
