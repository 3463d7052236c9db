/*
 * Converts between numbers and solriTro strings by going through java.lang.String and the host's
 * Double, Float and Long methods; a host parse failure is rethrown as the exception held in the
 * static field ist.s3.lang.java.NumberFormatException.NumberFormatException.
 */
package ist.s3;

import solriTro.lang.support.SolritroStringSupport;

/**
 * Number conversions of the SupportNumber natives, done with the host Java.
 */
public class SupportNumber {

	public static solriTro.lang.String toString(double value) {
		return SolritroStringSupport.fromJavaLangString(Double.toString(value));
	}

	public static solriTro.lang.String toString(float value) {
		return SolritroStringSupport.fromJavaLangString(Float.toString(value));
	}

	public static solriTro.lang.String toString(long value, int radix) {
		return SolritroStringSupport.fromJavaLangString(Long.toString(value, radix));
	}

	public static double parseDouble(solriTro.lang.String str) {
		try {
			return Double.parseDouble(SolritroStringSupport.toString(str));
		} catch (NumberFormatException e) {
			throw ist.s3.lang.java.NumberFormatException.NumberFormatException;
		}
	}

	public static float parseFloat(solriTro.lang.String str) {
		try {
			return Float.parseFloat(SolritroStringSupport.toString(str));
		} catch (NumberFormatException e) {
			throw ist.s3.lang.java.NumberFormatException.NumberFormatException;
		}
	}

	/** parses the first length bytes of the runtime byte array bytes */
	public static long parseLong(int bytes, int length, int radix) {
		try {
			// bytes is an int handle of a runtime byte array, not a Java array; its first length
			// bytes become text that is parsed in the given radix, e.g. "ff" with radix 16 gives
			// 255.
			return Long.parseLong(SolritroStringSupport.fromSolriTroByteArrayToJavaString(bytes, length), radix);
		} catch (NumberFormatException e) {
			throw ist.s3.lang.java.NumberFormatException.NumberFormatException;
		}
	}
}
