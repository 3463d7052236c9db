// Stands in for the translator's support runtime (solriTro.util.jar.JarEntry), which is not available.
package solriTro.util.jar;

import solriTro.lang.String;
import solriTro.lang.support.SolritroStringSupport;

public class JarEntry extends solriTro.lang.Object {

    private final java.util.jar.JarEntry entry;

    JarEntry(java.util.jar.JarEntry entry) {
        this.entry = entry;
    }

    /** A new String of the name; the caller disposes it. */
    public String getName() {
        return SolritroStringSupport.fromJavaLangString(entry.getName());
    }

    public java.util.jar.JarEntry getEntry() {
        return entry;
    }
}
