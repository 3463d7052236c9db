// Stands in for the translator's support runtime (solriTro.lang.support.SolritroRuntimeSupport),
// which is not available.
package solriTro.lang.support;

import com.ist.allocator.BestFitAllocator;

import solriTro.lang.Memories;

/**
 * Heap arrays of the simulated memory, alloca frames of the current solritro thread, and
 * the setup and teardown of the runtime. A runtime array at p holds its element count at
 * p-4; its size is the payload rounded up to 4 bytes, plus that count.
 */
public final class SolritroRuntimeSupport {

    private static java.lang.String propertiesPrefix;

    private SolritroRuntimeSupport() {
    }

    /** Stores the prefix of the runtime's properties; call it before the memory is used. */
    public static void setPropertiesPrefix(java.lang.String prefix) {
        propertiesPrefix = prefix;
    }

    /** Size of the memory: the property SolritroRuntimeSupport.prefix.HeapEnd, else 64 MiB. */
    public static int heapEnd() {
        java.lang.String v = propertiesPrefix == null ? null
                : java.lang.System.getProperty("SolritroRuntimeSupport." + propertiesPrefix + ".HeapEnd");
        return v == null ? 64 << 20 : java.lang.Integer.parseInt(v.trim());
    }

    public static int allocateArrayNoInit(int nbElement, int elementSize) {
        int block = BestFitAllocator.malloc(((nbElement * elementSize + 3) & ~3) + 4, 0);
        Memories.intMemory[block >> 2] = nbElement;
        return block + 4;
    }

    public static int allocateArray(int nbElement, int elementSize) {
        int p = allocateArrayNoInit(nbElement, elementSize);
        Memories.memclear(p, p, (nbElement * elementSize + 3) & ~3);
        return p;
    }

    public static int allocateArray(boolean[] values) {
        int p = allocateArrayNoInit(values.length, 1);
        for (int i = values.length; --i >= 0;) {
            Memories.setBoolean(p + i, values[i]);
        }
        return p;
    }

    public static int allocateArray(byte[] values) {
        int p = allocateArrayNoInit(values.length, 1);
        java.lang.System.arraycopy(values, 0, Memories.byteMemory, p, values.length);
        return p;
    }

    public static int allocateArray(char[] values) {
        int p = allocateArrayNoInit(values.length, 2);
        for (int i = values.length; --i >= 0;) {
            Memories.setChar(p + i * 2, values[i]);
        }
        return p;
    }

    /** Array of dims[step] elements; below lastDimension, a table of pointers to sub-arrays. */
    public static int allocateArrayMultiDim(int[] dims, int elementSize, int lastDimension, int step) {
        return multiDim(dims, elementSize, lastDimension, step, true);
    }

    public static int allocateArrayMultiDimNoInit(int[] dims, int elementSize, int lastDimension, int step) {
        return multiDim(dims, elementSize, lastDimension, step, false);
    }

    private static int multiDim(int[] dims, int elementSize, int lastDimension, int step, boolean clear) {
        int n = dims[step];
        if (step == lastDimension || step + 1 == dims.length) {
            int es = step == lastDimension ? elementSize : 4;
            return clear ? allocateArray(n, es) : allocateArrayNoInit(n, es);
        }
        int p = allocateArrayNoInit(n, 4);
        for (int i = n; --i >= 0;) {
            Memories.intMemory[(p >> 2) + i] = multiDim(dims, elementSize, lastDimension, step + 1, clear);
        }
        return p;
    }

    /** Frees a heap array; 0 and the arrays of the current thread's alloca stack are ignored. */
    public static void free(int p) {
        if (p == 0) {
            return;
        }
        solritro.os.Thread t = solritro.os.Thread.currentThread();
        if (t != null && p >= t.allocaStackStart && p < t.allocaStackEnd) {
            return;
        }
        BestFitAllocator.free(p - 4);
    }

    /** Java arrays are left to the garbage collector, with their elements; objects are disposed. */
    public static void free(java.lang.Object o) {
        if (o instanceof solriTro.lang.Object) {
            ((solriTro.lang.Object) o).dispose();
        }
    }

    /** Opens an alloca frame of the current thread. */
    public static int currentAllocaPtr() {
        return solritro.os.Thread.currentThread().currentAllocaPtr();
    }

    /** Pops the alloca frame opened by currentAllocaPtr, and returns value. */
    public static <T> T i2j_return(T value, int allocaPtr) {
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
        return value;
    }

    public static java.lang.Object i2j_return(int allocaPtr) {
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
        return null;
    }

    public static boolean i2j_return(boolean value, int allocaPtr) {
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
        return value;
    }

    public static char i2j_return(char value, int allocaPtr) {
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
        return value;
    }

    public static int i2j_return(int value, int allocaPtr) {
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
        return value;
    }

    public static long i2j_return(long value, int allocaPtr) {
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
        return value;
    }

    public static short low(int v) {
        return (short) v;
    }

    public static byte low(short v) {
        return (byte) v;
    }

    public static short high(int v) {
        return (short) (v >> 16);
    }

    public static byte high(short v) {
        return (byte) (v >> 8);
    }

    public static void assertCheck(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }

    /** End-of-run leak check: disposes args (null ones skipped), then no more heap block is given back. */
    public static void disposeAll(solriTro.lang.String[] args) {
        for (int i = args.length; --i >= 0;) {
            if (args[i] != null) {
                args[i].dispose();
            }
        }
        if (TraceHelper.TRACE_ALLOCATION > 0) {
            java.lang.System.err.println("Still allocated: " + BestFitAllocator.usedChunks + " blocks, "
                    + BestFitAllocator.usedBytes + " bytes");
        }
        Memories.setDisposed();
    }

    public static void traceEndAllocation() {
        if (TraceHelper.MEMORIES_STACK_ALLOCATION) {
            solritro.os.Thread.currentThread().traceEndAllocation();
        }
        if (TraceHelper.TRACE_ALLOCATION > 0) {
            java.lang.System.err.println("Heap: " + BestFitAllocator.usedChunks + " blocks, "
                    + BestFitAllocator.usedBytes + " bytes in use");
        }
    }
}
