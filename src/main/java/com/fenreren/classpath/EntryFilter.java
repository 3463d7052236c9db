package com.fenreren.classpath;

/**
 * Selects the entries that {@link FileClasspath#list} returns. It may throw a
 * {@link StopListException} to end the listing.
 */
public interface EntryFilter {

	boolean accept(String entry);

}
