// Stands in for the translator's support runtime (solriTro.lang.StringBuilder), which is not available.
package solriTro.lang;

/** Builds a String of bytes (Latin-1) in a growing Java byte[]. */
public class StringBuilder extends Object {

    private byte[] buf = new byte[32];
    private int count;

    public StringBuilder() {
    }

    public StringBuilder(String s) {
        append(s);
    }

    private void room(int n) {
        if (count + n > buf.length) {
            buf = java.util.Arrays.copyOf(buf, java.lang.Math.max(2 * buf.length, count + n));
        }
    }

    private StringBuilder appendJava(java.lang.String s) {
        int n = s.length();
        room(n);
        for (int i = 0; i < n; i++) {
            buf[count++] = (byte) s.charAt(i);
        }
        return this;
    }

    public StringBuilder append(String s) {
        if (s == null) {
            return appendJava("null");
        }
        room(s.length);
        java.lang.System.arraycopy(Memories.byteMemory, s.chars, buf, count, s.length);
        count += s.length;
        return this;
    }

    /** Appends the i2j_toString() of o, then disposes that String. */
    public StringBuilder append(Object o) {
        if (o == null) {
            return appendJava("null");
        }
        String s = o.i2j_toString();
        append(s);
        s.dispose();
        return this;
    }

    public StringBuilder append(char c) {
        room(1);
        buf[count++] = (byte) c;
        return this;
    }

    public StringBuilder append(int v) {
        return appendJava(java.lang.Integer.toString(v));
    }

    public StringBuilder append(long v) {
        return appendJava(java.lang.Long.toString(v));
    }

    public StringBuilder append(boolean v) {
        return appendJava(v ? "true" : "false");
    }

    /** Appends the whole runtime byte[] at bytes. */
    public StringBuilder append___3B(int bytes) {
        int n = Memories.intMemory[(bytes - 4) >> 2];
        room(n);
        java.lang.System.arraycopy(Memories.byteMemory, bytes, buf, count, n);
        count += n;
        return this;
    }

    public int length() {
        return count;
    }

    public byte charAt(int i) {
        return buf[i];
    }

    /** Copies the bytes [begin,end) into the runtime byte[] dst, from dstOffset. */
    public void getChars__II_3BI(int begin, int end, int dst, int dstOffset) {
        java.lang.System.arraycopy(buf, begin, Memories.byteMemory, dst + dstOffset, end - begin);
    }

    /** A new String with the content; the builder is kept. */
    @Override
    public String i2j_toString() {
        return new String(buf, count);
    }

    /** A new String with the content; the builder is disposed. */
    public String toStringAndFree() {
        String s = new String(buf, count);
        dispose();
        return s;
    }

    @Override
    public java.lang.String toString() {
        return new java.lang.String(buf, 0, count, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    @Override
    public void dispose() {
        count = 0;
    }
}
