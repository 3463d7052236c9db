/*
 * Receives feature files streamed in chunks, writes each into its own uniquely named .fs3 file,
 * and hands the finished file to S3 to load as a dynamic feature. A transfer runs openTransfer,
 * then any number of transfer calls, then closeTransfer, all keyed by the id that openTransfer
 * returned. Open files live in the fs3s map, and ids come from a counter shared by every instance.
 * getDynamicFeaturesClassPath separately lists the .fs3 files already present in the configured
 * directory.
 */
package ist.s3.kf;

import solriTro.lang.support.SolritroArraySupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class Fs3ManagerI2jNatives{

    /**
     * The same suffix both names new files and filters the directory listing, so every file
     * written here shows up in the class path.
     */
    private static final String FS3_EXTENSION = ".fs3";

    private static final String FEATURE_PATH_SEPARATOR = ",";

    /**
     * The counter is static, so ids do not repeat across instances, and it advances even when
     * opening fails.
     */
    private static int nextResourceId = 0;
    
    private final Fs3Manager ref;

    private final File fs3Directory;

    /**
     * Entries are added by openTransfer and removed only when a write fails.
     */
    private final Map<Integer, Fs3File> fs3s;

    private static class Fs3File {

        private final String path;

        private final OutputStream output;

        public Fs3File(File fs3Directory) throws FileNotFoundException {
            // A random UUID name keeps simultaneous transfers from writing to the same file.
            File outFile = new File(fs3Directory, UUID.randomUUID().toString()+FS3_EXTENSION);
            this.path = outFile.getAbsolutePath();
            // Opening the stream creates or truncates the file; its FileNotFoundException is
            // caught as an IOException in openTransfer.
            this.output = new FileOutputStream(outFile);
        }

        public String getPath() {
            return path;
        }

        public void write(byte[] data, int length) throws IOException {
            output.write(data, 0, length);
        }

        /**
         * Close errors are swallowed so that both the failure path and closeTransfer always
         * continue.
         */
        public void close() {
            try {
                output.close();
            } catch (IOException e) {
            }
        }
    }

    public Fs3ManagerI2jNatives(Fs3Manager ref) {
        this.ref = ref;
        this.fs3Directory = fs3Directory(ref);
        this.fs3s = new HashMap<>();
    }

    /**
     * A configured path is used only if it exists. Otherwise, files go to a new temporary
     * directory, which getDynamicFeaturesClassPath does not list, because that method reads the
     * configured path directly.
     */
    private File fs3Directory(Fs3Manager ref) {
        if (ref.fs3DirectoryPath == null) {
            return newTemporaryDirectory();
        } else {
            File file = new File(SolritroStringSupport.toString(ref.fs3DirectoryPath));
            return file.exists() ? file : newTemporaryDirectory();
        }
    }

    private File newTemporaryDirectory() {
        try {
            return Files.createTempDirectory(null).toFile();
        } catch (IOException e) {
            e.printStackTrace();
            // The result is null if the directory cannot be created.
            return null;
        }
    }

    public solriTro.lang.String getDynamicFeaturesClassPath() {
        if (ref.fs3DirectoryPath==null) {
            return new solriTro.lang.String();
        }
        File installationDir = new File(ref.fs3DirectoryPath.toString());

        if(installationDir.exists() && !installationDir.isFile()) {
            FileFilter onlyApplicationDirs = new FileFilter() {
                @Override
                public boolean accept(File fs3File) {
                    return fs3File.isFile() && fs3File.getName().endsWith(FS3_EXTENSION);
                }
            };
            File[] fs3Files = installationDir.listFiles(onlyApplicationDirs);
            // For example, a.fs3 and b.fs3 in /d give "/d/a.fs3,/d/b.fs3", and an empty folder
            // gives "". The order depends on listFiles, which does not guarantee one.
            String path = Arrays.stream(fs3Files).map(f -> f.getAbsolutePath()).collect(Collectors.joining(FEATURE_PATH_SEPARATOR));
            return SolritroStringSupport.fromJavaLangString(path);
        } else {
            // A path that is missing or names a plain file gives an empty string, just as no
            // configured path does.
            return new solriTro.lang.String();
        }
    }

    public int openTransfer() {
        int id = nextResourceId++;

        try {
            fs3s.put(id, new Fs3File(fs3Directory));
        } catch (IOException e) {
            // -1 marks failure, and the id is still consumed.
            return -1;
        }

        return id;
    }

    public long closeTransfer(int id) {
        Fs3File fs3 = fs3s.get(id);
        if (fs3 == null) {
            return -1;
        }
        fs3.close();
        solriTro.lang.String path = SolritroStringSupport.fromJavaLangString(fs3.getPath());
        // The file must be closed before loading so that every written byte is flushed; the
        // returned feature index is widened to long, while -1 means an unknown id.
        int featureIndex = S3.INSTANCE.loadDynamicFeature(path.toByteArray());
        path.dispose();
        return featureIndex;
    }

    public void transfer(int id, int dataPtr, int length) {
        // The bytes are copied out of runtime memory before the id is checked, and data for an
        // unknown id is dropped without error.
        byte[] data = SolritroArraySupport.fromSolriTroToJavaArray(dataPtr, length);
        Fs3File fs3 = fs3s.get(id);
        if (fs3 != null) {
            try {
                fs3.write(data, length);
            } catch (IOException e) {
                e.printStackTrace();
                fs3.close();
                fs3s.remove(id);
                // After a failed write, the partial file is closed and deleted and the id is
                // forgotten, so later transfer calls for that id do nothing and closeTransfer
                // returns -1.
                new File(fs3.getPath()).delete();
            }
        }
    }
    
    public boolean unload(Feature feature) {
    	// This returns true without doing any work.
    	return true;
    }

}
