/*
 * Collects per-method coverage records keyed by MethodInfo in a table guarded by MonitorCodeCover,
 * and writes them to ".cc" files. Files are written either periodically by a background thread or
 * once through storeTace. i2j_clinitCall must run first to create the lock and the table.
 * initTraceWriterThread sets Tick, startTraceWriterThread launches the writer only when coverage
 * is enabled and Tick is positive, stop ends the writer's loop, and freeTrace releases everything.
 * Each file lists the classpath entry count and paths, then the method count, the method
 * description lines and the coverage lines.
 */
package ist.s3.codeCover;

import solriTro.io.File;
import solriTro.io.FileOutputStream;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;
import solritro.os.OSSupport;
import solritro.os.ThreadRunMethod;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3OptionsManager;
import ist.s3.load.ClasspathEntry;
import ist.s3.load.MethodInfo;
import ist.tools.ObjectToObjectTable;

public class Trace extends solriTro.lang.Object {

    // String used to calculate the name of the code cover file to write
    public static solriTro.lang.String rootFilename;

    // Thread that wake up periodically to write the trace
    public static solritro.os.Thread TraceThread;

    /**
     * run's loop reads this flag on the writer thread while stop clears it from another thread,
     * which is why it is volatile.
     */
    private static volatile boolean IsRunning;

    // All methods executed so far
    public static ObjectToObjectTable MethodExecuted;

    // Lock guarding the code cover table
    public static Monitor MonitorCodeCover;

    // Delay (in millisecond) between two consecutive writing of the code cover
    // file.
    public static int Tick;

    /**
     * The table is keyed by the record's MethodInfo, so getMethod(MethodInfo) finds the record
     * later.
     */
    public static void addMethod(MethodCoverInfo m) {
        Monitor monitor = MonitorCodeCover;
        monitor.enter();
        try {
            MethodExecuted.atPut(m.minfo, m);
        } finally {
            monitor.exit();
        }
    }

    /**
     * Also gates run, so a Tick of zero or less means nothing is ever written periodically.
     */
    public static boolean ready() { return (Tick > 0); }

    /**
     * Every stored record is disposed and its slot cleared before the table itself is disposed.
     * addMethod, getMethod and writeFiles use the lock and the table without null checks, so none
     * of them may run after this call.
     */
    public static void freeTrace() {
        if (MethodExecuted != null) {
            solriTro.lang.Object[] values = MethodExecuted.values;
            int i = values.length;
            while (--i >= 0) {
                if (values[i] != null) {
                    ((MethodCoverInfo) values[i]).dispose();
                    values[i] = (solriTro.lang.Object) null;
                }
            }
            MethodExecuted.dispose();
            MethodExecuted = null;
        }
        if (rootFilename != null) {
            rootFilename.dispose();
        }
        if (MonitorCodeCover != null) {
            MonitorCodeCover.i2j_free();
            MonitorCodeCover = null;
        }
    }

    public static MethodCoverInfo getMethod(MethodCoverInfo m) {
        return getMethod(m.minfo);
    }

    public static MethodCoverInfo getMethod(MethodInfo m) {
        Monitor monitor = MonitorCodeCover;
        monitor.enter();
        try {
            return (MethodCoverInfo) MethodExecuted.at(m);
        } finally {
            monitor.exit();
        }
    }

    /**
     * The table is read under the lock into two in-memory builders, and the file is written only
     * after the lock is released. Keys are visited from last to first and numbered from 0, so
     * methodID ends equal to the method count. For example, two methods get ids 0 and 1 and a
     * count line of "2".
     */
    public static void writeFiles(solriTro.lang.String filename) {
        ClasspathEntry[] e = S3.INSTANCE.kernelLoader.classpath;
        solriTro.lang.StringBuilder constantPool = new solriTro.lang.StringBuilder();
        solriTro.lang.StringBuilder bodyCover = new solriTro.lang.StringBuilder();
        int methodID = 0;
        Monitor monitor = MonitorCodeCover;
        monitor.enter();
        try {
            solriTro.lang.Object[] array = MethodExecuted.getKeys();
            int n = array.length;
            while (--n >= 0) {
                MethodCoverInfo m = (MethodCoverInfo) MethodExecuted.at(array[n]);
                m.generate(methodID, constantPool, bodyCover);
                methodID++;
            }
            SolritroRuntimeSupport.free(array);
        } finally {
            monitor.exit();
        }

        File targetFile = new File(filename);
        FileOutputStream fos = new FileOutputStream(targetFile);
        // The File object is released once the stream has been built from it.
        targetFile.dispose();

        // number of classpath entries, then one entry per line
        solriTro.lang.String str = new solriTro.lang.StringBuilder().append(SolritroStringSupport.internString(""))
                .append(e.length).toStringAndFree();
        int bytes = str.toByteArray();
        str.dispose();
        // The byte length is read from the int stored just before the array start.
        fos.write___3BII(bytes, 0, Memories.intMemory[bytes - 4 >> 2]);
        SolritroRuntimeSupport.free(bytes);
        fos.write(10);
        for (int i = 0; i < e.length; i++) {
            ClasspathEntry e_i = e[i];
            int entryName = e_i.path;
            for (int j = 0; j < Memories.intMemory[entryName - 4 >> 2]; j++) {
                // Each path is written byte by byte, with its length taken from the int before the
                // path array.
                fos.write((char) Memories.byteMemory[entryName + j * 1]);
            }
            fos.write(10);
        }

        // number of methods, then the method descriptions and their coverage
        str = new solriTro.lang.StringBuilder().append(SolritroStringSupport.internString("")).append(methodID)
                .toStringAndFree();
        bytes = str.toByteArray();
        str.dispose();
        fos.write___3BII(bytes, 0, Memories.intMemory[bytes - 4 >> 2]);
        SolritroRuntimeSupport.free(bytes);
        fos.write(10);
        // The builders are written one character at a time, descriptions first and coverage lines
        // second, matching the ids generate gave them.
        int nbBytes = constantPool.length();
        for (int i = 0; i < nbBytes; i++) {
            fos.write(constantPool.charAt(i));
        }
        nbBytes = bodyCover.length();
        for (int i = 0; i < nbBytes; i++) {
            fos.write(bodyCover.charAt(i));
        }
        fos.close();
        fos.dispose();
        bodyCover.dispose();
        constantPool.dispose();
    }

    /**
     * Converts seconds to milliseconds, so "30" becomes 30000.
     */
    public static void initTraceWriterThread(solriTro.lang.String t) { Tick = solriTro.lang.Integer.parseInt(t) * 1000; }

    public static void startTraceWriterThread() {
        // The writer thread is created only when coverage is enabled and a positive Tick has been
        // set.
        if (S3.codeCoverageEnabled() && (Tick > 0)) {
            solritro.os.Thread thread = new solritro.os.Thread(new ThreadRunMethod() {
                @Override
                public void call() {
                    Trace.run();
                }
            }, false, 5, S3Memories.ThreadStackSize);
            TraceThread = thread;
            thread.start();
        }
    }

    // this thread is in charge of writing regularly the coverage of the
    // application
    public static void run() {
        // The loop sleeps before each write, so the first file appears one Tick after start. The
        // do-while writes at least once, and it stops after the write that follows stop clearing
        // IsRunning. Each name is codeCoverDir + root name + "_" + current time + ".cc", with no
        // separator added. For example, "cov/", "Main" and 1234 give "cov/Main_1234.cc".
        S3OptionsManager optionsManager = S3ApplicationMode.optionsManager;
        if (S3.codeCoverageEnabled() && ready()) {
            solriTro.lang.String mainClassname = getRootFilename();
            do {
                solritro.os.Thread.sleep(Tick);
                solriTro.lang.String txt = new solriTro.lang.StringBuilder().append(optionsManager.codeCoverDir)
                        .append(mainClassname).append(SolritroStringSupport.internString("_"))
                        .append(OSSupport.currentTime()).append(SolritroStringSupport.internString(".cc"))
                        .toStringAndFree();
                writeFiles(txt);
                txt.dispose();
            } while (IsRunning);
        }
    }

    /**
     * The result is computed once and cached in rootFilename; it keeps only the text after the
     * last '/', so "a/b/Main" becomes "Main".
     */
    private static solriTro.lang.String getRootFilename() {
        if (rootFilename == null) {
            solriTro.lang.String optMainClassname = new solriTro.lang.String(S3ApplicationMode.optionsManager.mainClassname,
                    null);
            rootFilename = optMainClassname.substring(optMainClassname.lastIndexOf((byte) '/') + 1);
            optMainClassname.dispose();
        }
        return rootFilename;
    }

    /**
     * Writes one file with the same naming as run, without depending on Tick or the writer thread.
     */
    public static void storeTace() {
        S3OptionsManager optionsManager = S3ApplicationMode.optionsManager;
        solriTro.lang.String mainClassname = getRootFilename();
        solriTro.lang.String txt = new solriTro.lang.StringBuilder().append(optionsManager.codeCoverDir)
                .append(mainClassname).append(SolritroStringSupport.internString("_")).append(OSSupport.currentTime())
                .append(SolritroStringSupport.internString(".cc")).toStringAndFree();
        writeFiles(txt);
        txt.dispose();
    }

    // stop the thread that write the current coverage regularly
    public static void stop() {
        // Has no effect unless coverage is enabled and startTraceWriterThread actually created the
        // thread.
        if (S3.codeCoverageEnabled() && TraceThread != null) {
            IsRunning = false;
            TraceThread.interrupt();
        }
    }

    /**
     * IsRunning starts true so that run's loop keeps going until stop clears it.
     */
    public static void i2j_clinitCall() {
        MonitorCodeCover = new Monitor();
        MethodExecuted = new ObjectToObjectTable();
        IsRunning = true;
    }

    /**
     * Index 0 appends value to rootFilename and stores the result, which requires rootFilename to
     * be set already. Any other index returns null.
     */
    public solriTro.lang.String i2j_setStringHelper(int i, solriTro.lang.String value) {
        switch (i) {
            case 0 :
                rootFilename = rootFilename.concat(value);
                return rootFilename;
            default:
                return null;
        }
    }

}
