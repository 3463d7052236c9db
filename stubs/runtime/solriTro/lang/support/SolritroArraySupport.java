// Stands in for the translator's support runtime (solriTro.lang.support.SolritroArraySupport),
// which is not available.
package solriTro.lang.support;

import solriTro.lang.Memories;

/** Runtime arrays: their length, their address, and copies to and from Java arrays. */
public final class SolritroArraySupport {

    private static java.lang.Object[] handles = new java.lang.Object[16];
    private static int nbHandles;

    private SolritroArraySupport() {
    }

    public static int length(int array) {
        return Memories.intMemory[(array - 4) >> 2];
    }

    public static int getAddress(int array) {
        return array;
    }

    /** A handle (never 0) by which getObjectAt gives back the Java array o. */
    public static synchronized int getAddress(java.lang.Object o) {
        if (nbHandles + 1 == handles.length) {
            handles = java.util.Arrays.copyOf(handles, handles.length * 2);
        }
        handles[++nbHandles] = o;
        return nbHandles;
    }

    public static synchronized java.lang.Object getObjectAt(int handle) {
        return handles[handle];
    }

    /** A new heap runtime byte[] holding a copy of bytes; the caller frees it. */
    public static int fromJavaToSolritroArray(byte[] bytes) {
        return SolritroRuntimeSupport.allocateArray(bytes);
    }

    public static byte[] fromSolriTroToJavaArray(int array, int count) {
        return java.util.Arrays.copyOfRange(Memories.byteMemory, array, array + count);
    }
}
