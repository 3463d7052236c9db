// Stands in for the translator's support runtime (solriTro.lang.Struct), which is not available.
package solriTro.lang;

/** A view of a structure laid out in the simulated memory at i2j_startAddress. */
public class Struct extends Object {

    public final int i2j_startAddress;

    public Struct(int startAddress) {
        i2j_startAddress = startAddress;
    }

    /** Appends the fields of the structure; none by default. */
    public void i2j_toString(java.lang.StringBuilder sb) {
    }

    @Override
    public java.lang.String toString() {
        java.lang.StringBuilder sb = new java.lang.StringBuilder(getClass().getName()).append('[');
        i2j_toString(sb);
        return sb.append(']').toString();
    }
}
