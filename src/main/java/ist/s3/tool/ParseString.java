package ist.s3.tool;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

/**
 * Parsing of strings of the command line.
 */
public class ParseString extends solriTro.lang.Object {

	/**
	 * Parses a string of hexadecimal digits, two per byte (option -kernelUid).
	 * 
	 * @return a new byte array
	 * @throws ParserException if the string holds a non hexadecimal digit or an
	 *             odd number of digits
	 */
	public static int parseHexa(solriTro.lang.String str) throws ParserException {
		// The length must be even so that every pair has a second digit at i + 1.
		int length = str.length();
		if ((length & 1) != 0) {
			throw ParserException.parseNumberError();
		}
		int bytes = SolritroRuntimeSupport.allocateArray(length / 2, 1);
		for (int i = 0; i < length; i += 2) {
			int high = hexaDigit(str.charAt(i));
			int low = hexaDigit(str.charAt(i + 1));
			if (high < 0 || low < 0) {
				// Freed before throwing, so a rejected string leaves no allocated array.
				SolritroRuntimeSupport.free(bytes);
				throw ParserException.parseNumberError();
			}
			// Two digits make one byte at index i / 2; "3F" gives high 3 and low 15, so 0x3F.
			Memories.byteMemory[bytes + i / 2] = (byte) (high << 4 | low);
		}
		return bytes;
	}

	private static int hexaDigit(byte c) {
		if (c >= '0' && c <= '9') return c - '0';
		if (c >= 'a' && c <= 'f') return c - 'a' + 10;
		if (c >= 'A' && c <= 'F') return c - 'A' + 10;
		return -1;
	}

}
