/*
 * Stands in for com.ist.debug.support.Tools of S3's JDWP agent, outside code that is not in the
 * repository. S3 calls getUTFBytes on the strings of the application (JavaNativesPoolDebug's
 * getStringLength and getStringChars).
 */
package com.ist.debug.support;

public class Tools {
	/** @return the (modified) UTF-8 bytes of s, the form of JDWP strings */
	public static byte[] getUTFBytes(String s) {
		int n = s.length(), size = 0;
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			size += c != 0 && c < 0x80 ? 1 : c < 0x800 ? 2 : 3;
		}
		byte[] b = new byte[size];
		int j = 0;
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			if (c != 0 && c < 0x80) {
				b[j++] = (byte) c;
			} else if (c < 0x800) {
				b[j++] = (byte) (0xC0 | c >> 6);
				b[j++] = (byte) (0x80 | c & 0x3F);
			} else {
				b[j++] = (byte) (0xE0 | c >> 12);
				b[j++] = (byte) (0x80 | c >> 6 & 0x3F);
				b[j++] = (byte) (0x80 | c & 0x3F);
			}
		}
		return b;
	}
}
