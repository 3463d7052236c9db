// Stands in for the translator's support runtime (solriTro.io.File), which is not available.
package solriTro.io;

import solriTro.lang.String;
import solriTro.lang.support.SolritroStringSupport;

/** A java.io.File; failures give false, 0 or null. */
public class File extends solriTro.lang.Object {

    final java.io.File file;

    public File(String path) {
        file = new java.io.File(path.toString());
    }

    /** Releases the class's statics at the end of the run; it has none. */
    public static void freeFile() {
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public boolean isHidden() {
        return file.isHidden();
    }

    public boolean canRead() {
        return file.canRead();
    }

    public boolean canWrite() {
        return file.canWrite();
    }

    public boolean mkdir() {
        return file.mkdir();
    }

    public boolean delete() {
        return file.delete();
    }

    public boolean createNewFile() {
        try {
            return file.createNewFile();
        } catch (java.io.IOException | SecurityException e) {
            return false;
        }
    }

    public boolean renameTo(File dest) {
        return file.renameTo(dest.file);
    }

    public boolean setReadOnly() {
        return file.setReadOnly();
    }

    public boolean setLastModified(long time) {
        return file.setLastModified(time);
    }

    public long lastModified() {
        return file.lastModified();
    }

    public long length() {
        return file.length();
    }

    public String getAbsolutePath() {
        return SolritroStringSupport.fromJavaLangString(file.getAbsolutePath());
    }

    public String getCanonicalPath() {
        try {
            return SolritroStringSupport.fromJavaLangString(file.getCanonicalPath());
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** The names in the directory, or null if it is not one. */
    public String[] list() {
        java.lang.String[] names = file.list();
        return names == null ? null : SolritroStringSupport.fromJavaLangString(names);
    }
}
