// Stands in for the translator's support runtime (solriTro.lang.Float), which is not available.
package solriTro.lang;

import solriTro.lang.support.SolritroStringSupport;

public final class Float {

    private Float() {
    }

    public static int floatToIntBits(float v) {
        return java.lang.Float.floatToIntBits(v);
    }

    public static float intBitsToFloat(int v) {
        return java.lang.Float.intBitsToFloat(v);
    }

    /** Parses len bytes of the runtime byte[] bytes, from offset. */
    public static float parseFloat___3BII(int bytes, int offset, int len) {
        return java.lang.Float.parseFloat(SolritroStringSupport.fromSolriTroByteArrayToJavaString(bytes + offset, len));
    }
}
