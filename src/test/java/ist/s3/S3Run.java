/*
 * Builds and launches test runs of S3. The JDK's javac compiles the stub class library once into a
 * temporary folder and then compiles application sources against it, and run starts S3Launcher in
 * a child JVM that uses the test's own class path. runApp puts the compiled library first on both
 * the -bootclasspath and the -classpath, with the application folder after it on the class path.
 * The child's output is drained on two threads into memory and returned in a Result with the exit
 * code, carriage returns removed so expected text can use \n alone.
 */
package ist.s3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

/** Test helper: compiles the class library and small applications, and runs S3 as the README starts it. */
public final class S3Run {

    /**
     * Outcome of one child JVM: its exit code plus its decoded standard output and standard error.
     */
    public static final class Result {
        public final int exitCode;
        public final String out;
        public final String err;

        Result(int exitCode, String out, String err) {
            this.exitCode = exitCode;
            this.out = out;
            this.err = err;
        }

        @Override
        public String toString() {
            return "exit " + exitCode + "\n--- out\n" + out + "--- err\n" + err;
        }
    }

    /**
     * Output folder of the compiled class library; null until classlib() first compiles it, and
     * read and written only under that method's lock.
     */
    private static File classlib;

    private S3Run() {
    }

    /** The class library of stubs/classlib, compiled once for Java 8. */
    public static synchronized String classlib() {
        if (classlib == null) {
            // A null boot class path makes javac compile the library against its own sources, used
            // as both boot path and source path.
            classlib = javac(null, sources(new File("stubs/classlib")));
        }
        return classlib.getPath();
    }

    /** Compiles the .java files of these folders or files against the class library; returns the output folder. */
    public static String compile(String... paths) {
        List<String> files = new ArrayList<>();
        for (String p : paths) {
            files.addAll(sources(new File(p)));
        }
        // classlib() runs first, so the library exists before the application that needs it on its
        // boot path is compiled.
        return javac(classlib(), files).getPath();
    }

    /** Runs S3Launcher with these arguments in a new JVM; gives up after the timeout. */
    public static Result run(long timeoutSeconds, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "ist.s3.S3Launcher"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).start();
        // Closing stdin gives the child an immediate end of input, so a read from System.in cannot
        // block the run.
        process.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Both streams are drained at the same time; reading one after the other could deadlock
        // once the child fills the other pipe's buffer.
        Thread outReader = copy(process.getInputStream(), out);
        Thread errReader = copy(process.getErrorStream(), err);
        if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            // On timeout the JVM is killed and then awaited, so its pipes close, the reader
            // threads can finish and exitValue below has a value.
            process.destroyForcibly().waitFor();
        }
        // Joining after the process has ended makes sure every byte is in the buffers before they
        // are decoded.
        outReader.join();
        errReader.join();
        return new Result(process.exitValue(), out.toString("UTF-8").replace("\r", ""),
                err.toString("UTF-8").replace("\r", ""));
    }

    /**
     * Runs S3 on the application main found in the folder app (its classes, list and resource files) with the
     * class library on both class paths: S3 options first, then main, then the application's arguments.
     */
    public static Result runApp(String app, List<String> options, String main, String... appArgs)
            throws IOException, InterruptedException {
        List<String> all = new ArrayList<>(Arrays.asList("-bootclasspath", classlib(),
                "-classpath", classlib() + File.pathSeparator + app));
        all.addAll(options);
        all.add(main);
        all.addAll(Arrays.asList(appArgs));
        // Every application run is given at most 60 seconds.
        return run(60, all.toArray(new String[0]));
    }

    private static Thread copy(InputStream in, ByteArrayOutputStream out) {
        Thread t = new Thread(() -> {
            try {
                // Copies until end of stream, which comes when the child closes its side.
                in.transferTo(out);
            } catch (IOException e) {
                // the process ended
            }
        });
        t.start();
        return t;
    }

    private static List<String> sources(File root) {
        if (root.isFile()) {
            return List.of(root.getPath());
        }
        // Walks the whole tree, so sources in nested package folders are all included, and
        // anything not ending in .java is skipped.
        try (Stream<java.nio.file.Path> s = Files.walk(root.toPath())) {
            return s.map(java.nio.file.Path::toString).filter(n -> n.endsWith(".java")).collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File javac(String bootclasspath, List<String> files) {
        try {
            File out = Files.createTempDirectory("s3run").toFile();
            List<String> args = new ArrayList<>(Arrays.asList("-nowarn", "-source", "8", "-target", "8",
                    "-encoding", "UTF-8", "-d", out.getPath()));
            args.addAll(bootclasspath == null
                    ? Arrays.asList("-bootclasspath", "stubs/classlib", "-sourcepath", "stubs/classlib")
                    : Arrays.asList("-bootclasspath", bootclasspath, "-classpath", bootclasspath));
            args.addAll(files);
            ByteArrayOutputStream errors = new ByteArrayOutputStream();
            // Diagnostics go to a buffer and become the exception message, so a compile error
            // fails the calling test and shows javac's output.
            if (ToolProvider.getSystemJavaCompiler().run(null, null, errors, args.toArray(new String[0])) != 0) {
                throw new IllegalStateException("javac failed:\n" + errors);
            }
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
