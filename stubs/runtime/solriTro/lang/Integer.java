// Stands in for the translator's support runtime (solriTro.lang.Integer), which is not available.
package solriTro.lang;

import solriTro.lang.support.SolritroStringSupport;

/** Decimal parsing and hexadecimal text; bad input throws java.lang.NumberFormatException. */
public final class Integer {

    private Integer() {
    }

    public static int parseInt(String s) {
        return java.lang.Integer.parseInt(s.toString());
    }

    /** Parses len bytes of the runtime byte[] bytes, from offset. */
    public static int parseInt___3BII(int bytes, int offset, int len) {
        return java.lang.Integer.parseInt(SolritroStringSupport.fromSolriTroByteArrayToJavaString(bytes + offset, len));
    }

    public static String toHexString(int v) {
        return SolritroStringSupport.fromJavaLangString(java.lang.Integer.toHexString(v));
    }
}
