// Stands in for the translator's support runtime (solriTro.lang.Ram), which is not available.
package solriTro.lang;

/** Marker of the simulated memory, passed as null where a block of it is expected. */
public final class Ram {

    private Ram() {
    }
}
