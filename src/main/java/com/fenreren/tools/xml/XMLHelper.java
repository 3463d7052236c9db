package com.fenreren.tools.xml;

public class XMLHelper extends solriTro.lang.Object {

	/**
	 * Reads a character reference whose "&#" has already been read: decimal (&#n;) or
	 * hexadecimal (&#xh;), up to and including the ';'.
	 * @return the referenced character
	 */
	public static char readUnicode(XMLDataReader reader) {
		int radix = 10;
		int value = 0;
		char c = reader.read();
		if (c == 'x') {
			radix = 16;
			c = reader.read();
		}
		while (c != ';' && c != 26) {
			int digit;
			if (c >= 'a') {
				digit = c - 'a' + 10;
			} else if (c >= 'A') {
				digit = c - 'A' + 10;
			} else {
				digit = c - '0';
			}
			value = value * radix + digit;
			c = reader.read();
		}
		return (char) value;
	}

	public static void i2j_clinitCall() {
		// no static data
	}
}
