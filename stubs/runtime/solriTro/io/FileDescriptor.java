// Stands in for the translator's support runtime (solriTro.io.FileDescriptor), which is not available.
package solriTro.io;

/** The standard streams. */
public final class FileDescriptor extends solriTro.lang.Object {

    public static final FileDescriptor in = new FileDescriptor(java.io.FileDescriptor.in);
    public static final FileDescriptor out = new FileDescriptor(java.io.FileDescriptor.out);
    public static final FileDescriptor err = new FileDescriptor(java.io.FileDescriptor.err);

    final java.io.FileDescriptor fd;

    private FileDescriptor(java.io.FileDescriptor fd) {
        this.fd = fd;
    }

    /** Releases the class's statics at the end of the run; the standard streams stay. */
    public static void freeFileDescriptor() {
    }
}
