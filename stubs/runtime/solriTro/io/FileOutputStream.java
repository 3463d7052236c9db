// Stands in for the translator's support runtime (solriTro.io.FileOutputStream), which is not available.
package solriTro.io;

import solriTro.lang.Memories;
import solriTro.lang.String;

/** A java.io.FileOutputStream; the writes return the count written, or -1 on failure. */
public class FileOutputStream extends solriTro.lang.Object {

    private java.io.FileOutputStream out;

    public FileOutputStream(String path) {
        this(new java.io.File(path.toString()), false);
    }

    public FileOutputStream(File file) {
        this(file.file, false);
    }

    public FileOutputStream(File file, boolean append) {
        this(file.file, append);
    }

    private FileOutputStream(java.io.File file, boolean append) {
        try {
            out = new java.io.FileOutputStream(file, append);
        } catch (java.io.IOException | SecurityException e) {
            out = null;
        }
    }

    public FileOutputStream(FileDescriptor fd) {
        out = new java.io.FileOutputStream(fd.fd);
    }

    public int write(int b) {
        try {
            if (out == null) {
                return -1;
            }
            out.write(b);
            return 1;
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    public int write(byte[] b, int offset, int len) {
        try {
            if (out == null) {
                return -1;
            }
            out.write(b, offset, len);
            return len;
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    /** Writes from the runtime byte[] bytes, from offset. */
    public int write___3BII(int bytes, int offset, int len) {
        return write(Memories.byteMemory, bytes + offset, len);
    }

    public void close() {
        try {
            if (out != null) {
                out.close();
            }
        } catch (java.io.IOException e) {
            // nothing to report
        }
    }
}
