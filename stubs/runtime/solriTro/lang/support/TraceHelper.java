// Stands in for the translator's support runtime (solriTro.lang.support.TraceHelper), which is not available.
package solriTro.lang.support;

/** Switches of the runtime's allocation traces (all off). */
public final class TraceHelper {

    public static final boolean MEMORIES_STACK_ALLOCATION = false;
    public static final int TRACE_ALLOCATION = 0;
    public static final int TRACE_FREE = 0;

    private TraceHelper() {
    }
}
