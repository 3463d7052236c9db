/*
 * Runs S3 with its -Xdebug option on the small debug application and drives the JDK's jdb against
 * it through jdb's standard input, checking both jdb's replies and the application's printed
 * output. Each test first calls attach, which compiles the application, picks a free port,
 * launches S3 and restarts jdb until it reports that the VM started. After that, command writes
 * one jdb line and waits for the text expected in reply. Two Output buffers collect each process's
 * merged output on daemon threads. Each buffer keeps a search position, so every expected text
 * must appear after the previous match, which makes the order of the replies part of the check.
 */
package ist.s3.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Test;

import ist.s3.S3Run;

/**
 * The JDWP job: S3 started with -Xdebug waits for the debugger; the JDK's jdb attaches to it and debugs the
 * application of apps/debug, which goes on to its end.
 */
public class JdwpSessionTest {
    /**
     * lineOf also reads this source, so breakpoints follow the marker comments instead of fixed
     * line numbers.
     */
    private static final String APP = "src/test/resources/apps/debug/Main.java";

    /**
     * S3's output has its own search position, separate from jdb's, so the two sequences of checks
     * do not move each other forward.
     */
    private final Output s3Out = new Output();
    private final Output jdb = new Output();
    private Process s3;
    private Process jdbProcess;

    @Test
    public void jdbStopsStepsAndContinuesToTheEnd() throws Exception {
        int breakpoint = lineOf("// breakpoint");
        attach();
        command("stop at Main:" + breakpoint, "Set breakpoint Main:" + breakpoint);
        command("cont", "Breakpoint hit: \"thread=main\", Main.main(), line=" + breakpoint);
        command("where", "[1] Main.main (Main.java:" + breakpoint + ")");
        command("locals", "s = \"hi\"");
        command("print a", " a = 6");
        command("step", "Step completed: \"thread=main\", Main.square(), line=" + lineOf("// square body"));
        // popping a synchronized method releases its monitor: the other thread enters them after main
        for (String method : new String[] {"locked", "held"}) {
            int line = lineOf("// " + method + " body");
            command("stop at Main:" + line, "Set breakpoint Main:" + line);
            command("cont", "Breakpoint hit: \"thread=main\", Main." + method + "(), line=" + line);
            // pop drops the frame of locked or held and leaves main stopped before the call, so
            // the next cont runs the call again and hits the same breakpoint.
            command("pop", "main[1]");
            command("cont", "Breakpoint hit: \"thread=main\", Main." + method + "(), line=" + line);
            // After the clear, the other thread's call runs without stopping.
            command("clear Main:" + line, "Removed: breakpoint Main:" + line);
        }
        command("cont", "The application ");
        assertApplicationEnds();
        // This output is add(6,1) = 7, then locked(1)+held(1) = 2+2 = 4, then locked(8)+held(8) =
        // 9+16 = 25, each printed once despite the popped frames.
        assertTrue(s3Out.toString(), s3Out.waitFor("7\n4\n25\n"));
    }

    @Test
    public void deferredBreakpointIsSetWhenItsClassIsLoaded() throws Exception {
        int line = lineOf("// later body");
        attach();
        // "Set deferred breakpoint", or "Set breakpoint" when jdb lists the classes after S3 loaded Later for the
        // ClassPrepare request that defers it
        command("stop at Later:" + line, "breakpoint Later:" + line + "\n");
        command("cont", "Breakpoint hit: \"thread=main\", Later.twice(), line=" + line);
        command("cont", "The application ");
        assertApplicationEnds();
    }

    @Test
    public void jdbStepsOverTheLibraryDefersAnUnknownClassSetsFieldsAndCallsMethods() throws Exception {
        int library = lineOf("// library");
        attach();
        // No class named Nope exists in the application, so jdb can only defer this breakpoint,
        // and the run still ends normally.
        command("stop in Nope.foo", "Deferring breakpoint Nope.foo.");
        command("stop at Main:" + library, "Set breakpoint Main:" + library);
        command("cont", "Breakpoint hit: \"thread=main\", Main.main(), line=" + library);
        // the step goes through StringBuilder and PrintStream, which jdb excludes, to the next line of main
        command("step", "Step completed: \"thread=main\", Main.main(), line=" + (library + 1));
        command("print m.width", " m.width = 3");
        // With width set to 5, the next println prints hi, 6, box, 5, arr[1] = 2, counter = 1 and
        // area() = 25, which together read hi6box52125.
        command("set m.width = 5", " m.width = 5 = 5");
        command("print m.area()", " m.area() = 25");
        command("cont", "The application ");
        assertApplicationEnds();
        assertTrue(s3Out.toString(), s3Out.waitFor("a=6\nhi6box52125\n7\n"));
    }

    @Test
    public void jdbStepsByInstructionTracesMethodsWatchesAFieldAndKillsAThread() throws Exception {
        int stepi = lineOf("// stepi");
        attach();
        command("stop at Main:" + stepi, "Set breakpoint Main:" + stepi);
        command("cont", "Breakpoint hit: \"thread=main\", Main.main(), line=" + stepi);
        // the third instruction calls the native Math.max
        for (int i = 0; i < 3; i++) {
            // Each stepi moves one bytecode instruction, so main stays on the same source line.
            command("stepi", "Step completed: \"thread=main\", Main.main(), line=" + stepi);
        }
        command("watch Main.width", "watch modification of Main.width");
        command("watch access Main.width", "watch accesses of Main.width");
        // An empty expected text matches at once, so no reply is awaited here.
        command("trace go methods", "");
        command("cont", "Method entered: \"thread=main\", Main.work()");
        assertTrue(jdb.toString(), jdb.waitFor("Field (Main.width) access encountered: \"thread=main\", Main.work()"));
        // This is the first work call. The access event comes before the modification because
        // m.width + 1 reads the field before writing it.
        command("cont", "Field (Main.width) is 3, will be 4: \"thread=main\", Main.work()");
        command("cont", "Method exited\"thread=main\", Main.work()");
        // The second work call reads width again, and main is stopped inside it when the kill is
        // sent.
        assertTrue(jdb.toString(), jdb.waitFor("Field (Main.width) access encountered: \"thread=main\", Main.work()"));
        command("threads", " main ");
        // Takes the digits jdb prints between a closing parenthesis and " main " as the thread id.
        Matcher thread = Pattern.compile("\\)(\\d+) main ").matcher(jdb.toString());
        assertTrue(jdb.toString(), thread.find());
        // Throws the static Main.ex in main while it is inside work, so the catch block in main
        // prints "caught prepared".
        command("kill " + thread.group(1) + " Main.ex", "killed");
        command("cont", "");
        assertApplicationEnds();
        // The 7 is add(6,1), printed before the stepi line; nothing later in the output is
        // checked.
        assertTrue(s3Out.toString(), s3Out.waitFor("7\ncaught prepared\n"));
    }

    @After
    public void stop() {
        // Either process is still null when attach failed before starting it. Forcible destruction
        // also ends a run that a failed check left suspended.
        if (s3 != null) {
            s3.destroyForcibly();
        }
        if (jdbProcess != null) {
            jdbProcess.destroyForcibly();
        }
    }

    /** starts S3 on the application, then jdb, until jdb is attached */
    private void attach() throws Exception {
        String classlib = S3Run.classlib();
        String agent = S3Run.compile("stubs/jdwp-agent");
        String app = Files.createTempDirectory("debugapp").toString();
        // -g keeps the local variable tables that locals and print read. Putting the S3 classlib
        // on the boot class path compiles the application against S3's library.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g", "-nowarn", "-source", "8",
                "-target", "8", "-bootclasspath", classlib, "-d", app, APP));
        int port;
        // Port 0 lets the system choose a free port. The socket is closed before S3 binds it, so
        // the port is only likely to still be free.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // S3 runs in a child JVM on this test's class path. The agent is added to the boot class
        // path, and the application directory to the class path.
        s3 = start(s3Out, new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "ist.s3.S3Launcher", "-Xdebug", Integer.toString(port),
                "-bootclasspath", classlib + File.pathSeparator + agent,
                "-classpath", classlib + File.pathSeparator + app, "Main");
        // S3 listens once it has started: attach until jdb gets in
        for (long end = System.currentTimeMillis() + 60000; !jdb.has("VM Started"); Thread.sleep(100)) {
            // The check on whether S3 is alive ends the wait early when S3 has exited, instead of
            // waiting the full minute.
            if (System.currentTimeMillis() > end || !s3.isAlive()) {
                fail("jdb could not attach\n" + jdb + "\nS3: " + s3Out);
            }
            // A jdb that could not connect yet exits, so a new one starts whenever the last has
            // died; the pause spaces out the retries.
            if (jdbProcess == null || !jdbProcess.isAlive()) {
                Thread.sleep(500);
                jdbProcess = start(jdb, new File(System.getProperty("java.home"), "bin/jdb").getPath(), "-attach",
                        "127.0.0.1:" + port);
            }
        }
    }

    /** sends a command to jdb, then waits for text in the output that follows the previous match */
    private void command(String command, String text) throws IOException, InterruptedException {
        // The flush sends each command at once, since jdb acts only on complete lines.
        jdbProcess.getOutputStream().write((command + "\n").getBytes(StandardCharsets.UTF_8));
        jdbProcess.getOutputStream().flush();
        if (!jdb.waitFor(text)) {
            fail("no \"" + text + "\" after " + command + "\n" + jdb + "\nS3: " + s3Out);
        }
    }

    private void assertApplicationEnds() throws InterruptedException {
        // exitValue would throw if S3 were still running; the assertion before it rules that out.
        assertTrue("S3 did not end\n" + s3Out, s3.waitFor(60, TimeUnit.SECONDS));
        assertEquals(s3Out.toString(), 0, s3.exitValue());
        // Every run begins with square(6) = 36 printed as hi36, then Later.twice(36) = 72. Later
        // checks on s3Out must match after this text.
        assertTrue(s3Out.toString(), s3Out.waitFor("hi36\n72"));
    }

    /**
     * Returns the 1-based number, which jdb also uses, of the first line containing marker, and
     * throws if no line contains it.
     */
    private static int lineOf(String marker) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(APP));
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).contains(marker)) {
                return i + 1;
            }
        }
        throw new IllegalStateException(marker);
    }

    private static Process start(Output output, String... command) throws IOException {
        // Merging stderr lets one reader drain all output, so the process never blocks on a full
        // pipe. The reader is a daemon, so it never keeps the test JVM running.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> output.copy(p.getInputStream()));
        reader.setDaemon(true);
        reader.start();
        return p;
    }

    /** The output of processes, searched in order. */
    private static final class Output {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        /**
         * An index into the decoded text just past the last match. Only waitFor moves it, so has
         * searches all of the output.
         */
        private int searchFrom;

        void copy(InputStream in) {
            byte[] b = new byte[4096];
            try {
                // The loop ends at end of stream, where read returns -1.
                for (int n; (n = in.read(b)) > 0;) {
                    // Locks against toString, which copies the buffer on the test thread while
                    // this reader appends.
                    synchronized (this) {
                        bytes.write(b, 0, n);
                    }
                }
            } catch (IOException e) {
                // the process ended
            }
        }

        boolean has(String text) {
            return toString().contains(text);
        }

        /** @return whether text comes after the previous match within a minute */
        boolean waitFor(String text) throws InterruptedException {
            // Polls every 100 ms; an empty text matches at searchFrom on the first try.
            for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100)) {
                int at = toString().indexOf(text, searchFrom);
                if (at >= 0) {
                    searchFrom = at + text.length();
                    return true;
                }
            }
            return false;
        }

        @Override
        public synchronized String toString() {
            // Removing carriage returns lets expected texts use \n alone, whatever line endings
            // the processes write.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8).replace("\r", "");
        }
    }
}
