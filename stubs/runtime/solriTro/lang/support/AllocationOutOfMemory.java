// Stands in for the translator's support runtime (solriTro.lang.support.AllocationOutOfMemory),
// which is not available.
package solriTro.lang.support;

/** The runtime's memory is full. An Error, so that catch (Exception) does not swallow it. */
public class AllocationOutOfMemory extends Error {

    public AllocationOutOfMemory(java.lang.String message) {
        super(message);
    }
}
