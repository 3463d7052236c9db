// Stands in for the translator's support runtime (solriTro.lang.SystemOut), which is not available.
package solriTro.lang;

/** Writes bytes (Latin-1) to java.lang.System.out; the ...Free methods dispose their String. */
public final class SystemOut {

    private SystemOut() {
    }

    public static void print(String s) {
        java.lang.System.out.write(Memories.byteMemory, s.chars, s.length);
    }

    public static void print(char c) {
        java.lang.System.out.write((byte) c);
    }

    public static void print(int v) {
        java.lang.System.out.print(v);
    }

    public static void print(long v) {
        java.lang.System.out.print(v);
    }

    /** Prints the whole runtime byte[] at bytes. */
    public static void print___3B(int bytes) {
        java.lang.System.out.write(Memories.byteMemory, bytes, Memories.intMemory[(bytes - 4) >> 2]);
    }

    public static void println() {
        java.lang.System.out.println();
    }

    public static void println(String s) {
        print(s);
        println();
    }

    public static void printFree(String s) {
        print(s);
        s.dispose();
    }

    public static void printlnFree(String s) {
        println(s);
        s.dispose();
    }
}
