/*
 * Runs the HIL test application under S3 with its natives answered by Java mocks, either loaded by
 * S3 from -mockclasspath or served by a separate mock engine JVM that connects on the
 * -hilConnection port. Each test compares the application's standard output, and for stops its
 * exit code, with the expected lines. options picks a free port for -hilConnection, mocks compiles
 * one folder of mocks on the test class path, and runWithEngine starts the engine before S3 and
 * waits for it to end afterwards.
 */
package ist.s3.hil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import org.junit.Test;

import ist.s3.S3Run;

/** The HIL jobs: natives of the application served by mocks, in process and by the mock engine. */
public class HILJobsTest {

    private static final String DIR = "src/test/resources/apps/hil/";
    /**
     * Compiled once, when the class is loaded, and shared by every test.
     */
    private static final String APP = S3Run.compile(DIR + "app");

    @Test
    public void mockOnMockClasspathServesNatives() throws Exception {
        S3Run.Result r = S3Run.runApp(APP, options("-mockclasspath", mocks("mock")), "Main");
        assertEquals(r.toString(), "add 42\nfill 7 8 10\nsigned -5 -300\n", r.out);
    }

    @Test
    public void failingMockReleasesArrayArguments() throws Exception {
        S3Run.Result r = S3Run.runApp(APP, options("-mockclasspath", mocks("mock")), "Main", "throws");
        assertEquals(r.toString(), "caught 300\nfill 7 10\n", r.out);
    }

    @Test
    public void mockEngineServesNatives() throws Exception {
        S3Run.Result r = runWithEngine(List.of());
        assertEquals(r.toString(), "add 42\nfill 7 8 10\nsigned -5 -300\n", r.out);
    }

    @Test
    public void noMockReportsMissingImplementorAfterTimeout() throws Exception {
        long start = System.nanoTime();
        S3Run.Result r = S3Run.runApp(APP, options("-hilTimeout", "2"), "Main");
        // Taking at least the 2 seconds of -hilTimeout shows the run waited for an implementor
        // before it failed.
        assertTrue(r.toString(), System.nanoTime() - start >= TimeUnit.SECONDS.toNanos(2));
        assertTrue(r.toString(), r.out.startsWith("Exception in thread \"main\" (id=1): java.lang.UnsatisfiedLinkError: "
                + "No HIL client implementor found (timeout)\n"));
    }

    @Test
    public void mockStopsS3() throws Exception {
        S3Run.Result r = S3Run.runApp(APP, options("-mockclasspath", mocks("mock")), "Main", "stop");
        // the application loops after "stopping": only the stop ends it before S3Run gives up and kills it
        assertEquals(r.toString(), "stopping\n0", r.out + r.exitCode);
        r = runWithEngine(List.of(), "stop");
        assertEquals(r.toString(), "stopping\n0", r.out + r.exitCode);
    }

    @Test
    public void requestOverMaxFrameSizeFails() throws Exception {
        S3Run.Result r = runWithEngine(List.of("-hilMaxFrameSize", "4096"), "big");
        // With a 4096-byte limit the first small call still succeeds and the call made for "big"
        // fails.
        assertTrue(r.toString(), r.out.startsWith("add 42\nException in thread \"main\" (id=1): "
                + "java.lang.UnsatisfiedLinkError: Max frame size reached\n"));
    }

    /** Runs S3 with the mock engine started beside it in its own JVM, the engine's mocks on its class path. */
    private static S3Run.Result runWithEngine(List<String> extraOptions, String... appArgs) throws Exception {
        List<String> options = options("-hilTimeout", "20");
        String port = options.get(1).substring("127.0.0.1:".length());
        options.addAll(extraOptions);
        // The engine gets the same host and port; inheritIO sends its output to the test's
        // console, so it never reaches r.out.
        Process engine = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path") + File.pathSeparator + mocks("engine"),
                "com.fenreren.hil.mock.HILMockEngine", "127.0.0.1", port).inheritIO().start();
        try {
            return S3Run.runApp(APP, options, "Main", appArgs);
        } finally {
            // After S3 ends, the engine gets 10 seconds to end on its own before it is killed.
            if (!engine.waitFor(10, TimeUnit.SECONDS)) {
                engine.destroyForcibly();
            }
        }
    }

    /** -hilConnection on a free port, then the given options. */
    private static List<String> options(String... more) throws Exception {
        int port;
        // Port 0 makes the system choose a free port; the socket is closed so the port can be
        // handed on.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        List<String> options = new ArrayList<>(List.of("-hilConnection", "127.0.0.1:" + port));
        options.addAll(Arrays.asList(more));
        return options;
    }

    /** Compiles the host Java mocks of a folder of apps/hil; returns the classes folder. */
    private static String mocks(String folder) throws Exception {
        String out = Files.createTempDirectory("hilmocks").toString();
        File[] sources = new File(DIR + folder).listFiles();
        // Mocks are compiled against the test's own class path with the JDK's default target,
        // unlike the Java 8 application.
        List<String> args = new ArrayList<>(List.of("-cp", System.getProperty("java.class.path"), "-d", out));
        for (File f : sources) {
            args.add(f.getPath());
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        return out;
    }
}
