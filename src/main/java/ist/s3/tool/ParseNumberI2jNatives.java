package ist.s3.tool;

import solriTro.lang.support.SolritroStringSupport;

/**
 * Plain Java side of {@link ParseNumber}.
 */
public class ParseNumberI2jNatives {

	/**
	 * Decodes a byte array as {@link Long#decode(String)} does (decimal, 0x, #
	 * or 0 prefixes, sign).
	 */
	public static long decodeLong___3B(int bytes) throws ParserException {
		try {
			return Long.decode(SolritroStringSupport.toStringFromBytes(bytes)).longValue();
		} catch (NumberFormatException e) {
			throw ParserException.parseNumberError();
		}
	}

}
