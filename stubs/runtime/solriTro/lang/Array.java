// Stands in for the translator's support runtime (solriTro.lang.Array), which is not available.
package solriTro.lang;

/**
 * Copies between runtime arrays, like memmove; offsets and counts are in elements. 8 and
 * 16-bit elements are copied in byteMemory, 32 and 64-bit elements in intMemory.
 */
public final class Array {

    private Array() {
    }

    public static void copy8Bits(int src, int srcOffset, int dst, int dstOffset, int n) {
        java.lang.System.arraycopy(Memories.byteMemory, src + srcOffset, Memories.byteMemory, dst + dstOffset, n);
    }

    public static void copy16Bits(int src, int srcOffset, int dst, int dstOffset, int n) {
        java.lang.System.arraycopy(Memories.byteMemory, src + srcOffset * 2, Memories.byteMemory, dst + dstOffset * 2, n * 2);
    }

    public static void copy32Bits(int src, int srcOffset, int dst, int dstOffset, int n) {
        java.lang.System.arraycopy(Memories.intMemory, (src >> 2) + srcOffset, Memories.intMemory, (dst >> 2) + dstOffset, n);
    }

    public static void copy64Bits(int src, int srcOffset, int dst, int dstOffset, int n) {
        java.lang.System.arraycopy(Memories.intMemory, (src >> 2) + srcOffset * 2, Memories.intMemory, (dst >> 2) + dstOffset * 2, n * 2);
    }
}
