// Stands in for the translator's support runtime (solriTro.lang.String), which is not available.
package solriTro.lang;

import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

/**
 * A string of bytes (Latin-1) held in a runtime byte[] of the simulated memory, at chars.
 * Each String owns its bytes; dispose() frees them, except for interned strings.
 */
public final class String extends Object {

    /** Address of the runtime byte[] holding the bytes. */
    public int chars;
    /** Number of bytes. */
    public int length;
    private final boolean immortal;

    public String() {
        chars = SolritroRuntimeSupport.allocateArrayNoInit(0, 1);
        immortal = false;
    }

    /** A copy of the runtime byte[] bytes; ram is always null. */
    public String(int bytes, Ram ram) {
        this(bytes, ram, 0, Memories.intMemory[(bytes - 4) >> 2]);
    }

    /** A copy of count bytes of the runtime byte[] bytes, from offset. */
    public String(int bytes, Ram ram, int offset, int count) {
        chars = SolritroRuntimeSupport.allocateArrayNoInit(count, 1);
        length = count;
        java.lang.System.arraycopy(Memories.byteMemory, bytes + offset, Memories.byteMemory, chars, count);
        immortal = false;
    }

    public String(String s) {
        this(s.chars, null, 0, s.length);
    }

    /** The text cut to 8 bits a char; an immortal String ignores dispose(). */
    public String(java.lang.String text, boolean immortal) {
        this(text.length(), immortal);
        for (int i = length; --i >= 0;) {
            Memories.byteMemory[chars + i] = (byte) text.charAt(i);
        }
    }

    String(byte[] bytes, int count) {
        this(count, false);
        java.lang.System.arraycopy(bytes, 0, Memories.byteMemory, chars, count);
    }

    private String(int count, boolean immortal) {
        chars = SolritroRuntimeSupport.allocateArrayNoInit(count, 1);
        length = count;
        this.immortal = immortal;
    }

    public static String valueOf(int v) {
        return new String(java.lang.Integer.toString(v), false);
    }

    public static String valueOf(long v) {
        return new String(java.lang.Long.toString(v), false);
    }

    public static String valueOf(boolean v) {
        return new String(v ? "true" : "false", false);
    }

    public int length() {
        return length;
    }

    public byte charAt(int i) {
        return Memories.byteMemory[chars + i];
    }

    /** A new runtime byte[] with the bytes; the caller frees it. */
    public int toByteArray() {
        int p = SolritroRuntimeSupport.allocateArrayNoInit(length, 1);
        java.lang.System.arraycopy(Memories.byteMemory, chars, Memories.byteMemory, p, length);
        return p;
    }

    public String concat(String s) {
        String r = new String(length + s.length, false);
        java.lang.System.arraycopy(Memories.byteMemory, chars, Memories.byteMemory, r.chars, length);
        java.lang.System.arraycopy(Memories.byteMemory, s.chars, Memories.byteMemory, r.chars + length, s.length);
        return r;
    }

    private boolean regionMatches(int from, String s) {
        if (from < 0 || from + s.length > length) {
            return false;
        }
        byte[] m = Memories.byteMemory;
        for (int i = s.length; --i >= 0;) {
            if (m[chars + from + i] != m[s.chars + i]) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(String s) {
        return s != null && s.length == length && regionMatches(0, s);
    }

    @Override
    public boolean equals(java.lang.Object o) {
        return o instanceof String && equals((String) o);
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < length; i++) {
            h = 31 * h + Memories.byteMemory[chars + i];
        }
        return h;
    }

    public boolean startsWith(String s) {
        return regionMatches(0, s);
    }

    public boolean endsWith(String s) {
        return regionMatches(length - s.length, s);
    }

    public int indexOf(byte c) {
        return indexOf(c, 0);
    }

    public int indexOf(byte c, int from) {
        for (int i = from < 0 ? 0 : from; i < length; i++) {
            if (Memories.byteMemory[chars + i] == c) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(String s) {
        for (int i = 0; i + s.length <= length; i++) {
            if (regionMatches(i, s)) {
                return i;
            }
        }
        return -1;
    }

    public int lastIndexOf(byte c) {
        for (int i = length; --i >= 0;) {
            if (Memories.byteMemory[chars + i] == c) {
                return i;
            }
        }
        return -1;
    }

    public String replace(byte from, byte to) {
        String r = new String(this);
        for (int i = length; --i >= 0;) {
            if (Memories.byteMemory[r.chars + i] == from) {
                Memories.byteMemory[r.chars + i] = to;
            }
        }
        return r;
    }

    public String substring(int begin) {
        return substring(begin, length);
    }

    public String substring(int begin, int end) {
        return new String(chars, null, begin, end - begin);
    }

    @Override
    public java.lang.String toString() {
        return SolritroStringSupport.fromSolriTroByteArrayToJavaString(chars, length);
    }

    @Override
    public void dispose() {
        if (!immortal) {
            SolritroRuntimeSupport.free(chars);
            chars = 0;
            length = 0;
        }
    }
}
