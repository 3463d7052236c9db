// Stands in for the translator's support runtime (solriTro.lang.Memories), which is not available.
package solriTro.lang;

import solriTro.lang.support.SolritroRuntimeSupport;

/**
 * The simulated memory: one address space [0,size) seen through two views that are not
 * synchronised. 8 and 16-bit values live in byteMemory, 32 and 64-bit values in intMemory
 * (a long is two words, high word first); each address is read through the view it was
 * written through. memcpy and memclear act on both views.
 */
public final class Memories {

    public static final byte[] byteMemory;
    public static final int[] intMemory;
    private static boolean disposed;

    static {
        int size = SolritroRuntimeSupport.heapEnd() & ~7;
        byteMemory = new byte[size];
        intMemory = new int[size >> 2];
    }

    private Memories() {
    }

    public static int ram() {
        return 0;
    }

    public static int i2j_startAddress(int ptr, int offset, int block) {
        return ptr + offset;
    }

    public static boolean isDisposed() {
        return disposed;
    }

    public static void setDisposed() {
        disposed = true;
    }

    public static byte getByte(int a) {
        return byteMemory[a];
    }

    public static void setByte(int a, byte v) {
        byteMemory[a] = v;
    }

    public static void setBoolean(int a, boolean v) {
        byteMemory[a] = v ? (byte) 1 : (byte) 0;
    }

    public static void setBitwiseOrByte(int a, byte current, byte mask) {
        byteMemory[a] = (byte) (current | mask);
    }

    public static char getChar(int a) {
        return (char) ((byteMemory[a] << 8) | (byteMemory[a + 1] & 0xFF));
    }

    public static void setChar(int a, char v) {
        byteMemory[a] = (byte) (v >> 8);
        byteMemory[a + 1] = (byte) v;
    }

    public static short getShort(int a) {
        return (short) ((byteMemory[a] << 8) | (byteMemory[a + 1] & 0xFF));
    }

    public static void setShort(int a, short v) {
        byteMemory[a] = (byte) (v >> 8);
        byteMemory[a + 1] = (byte) v;
    }

    public static int getInt(int a) {
        return intMemory[a >> 2];
    }

    public static int setInt(int a, int v) {
        return intMemory[a >> 2] = v;
    }

    public static void setPlusInt(int a, int current, int delta) {
        intMemory[a >> 2] = current + delta;
    }

    public static void setBitwiseOrInt(int a, int current, int mask) {
        intMemory[a >> 2] = current | mask;
    }

    public static long getLong(int a) {
        int w = a >> 2;
        return ((long) intMemory[w] << 32) | (intMemory[w + 1] & 0xFFFFFFFFL);
    }

    public static void setLong(int a, long v) {
        int w = a >> 2;
        intMemory[w] = (int) (v >>> 32);
        intMemory[w + 1] = (int) v;
    }

    public static void setDouble(int a, double v) {
        setLong(a, java.lang.Double.doubleToLongBits(v));
    }

    /** Copies n bytes from src to dst (overlap allowed); the block arguments are not used. */
    public static void memcpy(int srcBlock, int src, int dstBlock, int dst, int n) {
        if (n <= 0) {
            return;
        }
        java.lang.System.arraycopy(byteMemory, src, byteMemory, dst, n);
        if (((src ^ dst) & 3) == 0) {
            int first = (dst + 3) & ~3;
            int words = (((dst + n) & ~3) - first) >> 2;
            if (words > 0) {
                java.lang.System.arraycopy(intMemory, (first - dst + src) >> 2, intMemory, first >> 2, words);
            }
        }
    }

    /** Zeroes n bytes at p, and the int words lying wholly inside them. */
    public static void memclear(int block, int p, int n) {
        if (n <= 0) {
            return;
        }
        java.util.Arrays.fill(byteMemory, p, p + n, (byte) 0);
        int first = (p + 3) & ~3;
        int end = (p + n) & ~3;
        if (end > first) {
            java.util.Arrays.fill(intMemory, first >> 2, end >> 2, 0);
        }
    }
}
