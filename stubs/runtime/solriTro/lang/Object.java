// Stands in for the translator's support runtime (solriTro.lang.Object), which is not available.
package solriTro.lang;

/** Root of the translated classes: an explicit dispose() replaces the destructor. */
public class Object {

    public Object() {
    }

    /** Releases what the object owns in the simulated memory; nothing by default. */
    public void dispose() {
    }

    /** A new String: the class name and the hash code. */
    public String i2j_toString() {
        return new String(getClass().getName() + '@' + java.lang.Integer.toHexString(hashCode()), false);
    }

    public void i2j_disposeAndFree() {
        dispose();
    }

    public void i2j_free() {
        dispose();
    }
}
