// Stands in for the translator's support runtime (solriTro.lang.support.SolritroStringSupport),
// which is not available.
package solriTro.lang.support;

import java.util.concurrent.ConcurrentHashMap;

import solriTro.lang.Memories;

/** Literals and conversions between solriTro.lang.String, runtime arrays and java.lang.String. */
public final class SolritroStringSupport {

    private static final ConcurrentHashMap<java.lang.String, solriTro.lang.String> interned = new ConcurrentHashMap<>();

    private SolritroStringSupport() {
    }

    /** The one immortal String of a literal: the same instance each time. */
    public static solriTro.lang.String internString(java.lang.String literal) {
        solriTro.lang.String s = interned.get(literal);
        return s != null ? s : interned.computeIfAbsent(literal, l -> new solriTro.lang.String(l, true));
    }

    public static java.lang.String toString(solriTro.lang.String s) {
        return s.toString();
    }

    public static java.lang.String toStringAndFree(solriTro.lang.String s) {
        java.lang.String text = s.toString();
        s.dispose();
        return text;
    }

    /** The text of the whole runtime byte[] at bytes. */
    public static java.lang.String toStringFromBytes(int bytes) {
        return fromSolriTroByteArrayToJavaString(bytes, Memories.intMemory[(bytes - 4) >> 2]);
    }

    /** The text of the whole runtime char[] at chars. */
    public static java.lang.String toStringFromChars(int chars) {
        char[] c = new char[Memories.intMemory[(chars - 4) >> 2]];
        for (int i = c.length; --i >= 0;) {
            c[i] = Memories.getChar(chars + i * 2);
        }
        return new java.lang.String(c);
    }

    /** The text of the first count bytes of the runtime byte[] at bytes. */
    public static java.lang.String fromSolriTroByteArrayToJavaString(int bytes, int count) {
        return new java.lang.String(Memories.byteMemory, bytes, count, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** A new String of the text, each char cut to 8 bits. */
    public static solriTro.lang.String fromJavaLangString(java.lang.String s) {
        return new solriTro.lang.String(s, false);
    }

    public static solriTro.lang.String[] fromJavaLangString(java.lang.String[] s) {
        solriTro.lang.String[] r = new solriTro.lang.String[s.length];
        for (int i = s.length; --i >= 0;) {
            r[i] = s[i] == null ? null : fromJavaLangString(s[i]);
        }
        return r;
    }
}
