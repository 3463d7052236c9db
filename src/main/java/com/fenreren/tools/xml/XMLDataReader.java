package com.fenreren.tools.xml;

/**
 * A source of XML characters, read one at a time.
 */
public interface XMLDataReader {

	/** @return the next character, 26 at the end of the data */
	char read();
}
