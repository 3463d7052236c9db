package com.fenreren.classpath;

/**
 * Thrown by an {@link EntryFilter} to end the listing; the entries accepted so
 * far are returned.
 */
public class StopListException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
