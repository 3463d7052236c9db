// Stands in for the translator's support runtime (solriTro.util.jar.JarFile), which is not available.
package solriTro.util.jar;

import solriTro.lang.String;

/** The entries of a jar file, read when it is opened; the file is not kept open. */
public class JarFile extends solriTro.lang.Object {

    private final JarEntry[] entries;

    public JarFile(String name, boolean verify) throws java.io.IOException {
        try (java.util.jar.JarFile jar = new java.util.jar.JarFile(name.toString(), verify)) {
            java.util.List<java.util.jar.JarEntry> list = java.util.Collections.list(jar.entries());
            entries = new JarEntry[list.size()];
            for (int i = entries.length; --i >= 0;) {
                entries[i] = new JarEntry(list.get(i));
            }
        }
    }

    /** A new array of the entries; the caller frees it. */
    public JarEntry[] entries() {
        return entries.clone();
    }
}
