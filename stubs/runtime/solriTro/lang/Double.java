// Stands in for the translator's support runtime (solriTro.lang.Double), which is not available.
package solriTro.lang;

import solriTro.lang.support.SolritroStringSupport;

public final class Double {

    private Double() {
    }

    public static long doubleToLongBits(double v) {
        return java.lang.Double.doubleToLongBits(v);
    }

    public static double longBitsToDouble(long v) {
        return java.lang.Double.longBitsToDouble(v);
    }

    /** Parses len bytes of the runtime byte[] bytes, from offset. */
    public static double parseDouble___3BII(int bytes, int offset, int len) {
        return java.lang.Double.parseDouble(SolritroStringSupport.fromSolriTroByteArrayToJavaString(bytes + offset, len));
    }
}
