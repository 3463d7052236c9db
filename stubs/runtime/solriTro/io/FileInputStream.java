// Stands in for the translator's support runtime (solriTro.io.FileInputStream), which is not available.
package solriTro.io;

import solriTro.lang.Memories;
import solriTro.lang.String;

/** A java.io.FileInputStream; a file that cannot be opened or read gives -1. */
public class FileInputStream extends solriTro.lang.Object {

    private java.io.FileInputStream in;

    public FileInputStream(String path) {
        try {
            in = new java.io.FileInputStream(path.toString());
        } catch (java.io.IOException | SecurityException e) {
            in = null;
        }
    }

    public FileInputStream(FileDescriptor fd) {
        in = new java.io.FileInputStream(fd.fd);
    }

    public int available() {
        try {
            return in == null ? -1 : in.available();
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    public int read() {
        try {
            return in == null ? -1 : in.read();
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    public int read(byte[] b, int offset, int len) {
        try {
            return in == null ? -1 : in.read(b, offset, len);
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    /** Reads into the runtime byte[] bytes, from offset. */
    public int read___3BII(int bytes, int offset, int len) {
        return read(Memories.byteMemory, bytes + offset, len);
    }

    public void close() {
        try {
            if (in != null) {
                in.close();
            }
        } catch (java.io.IOException e) {
            // nothing to report
        }
    }
}
