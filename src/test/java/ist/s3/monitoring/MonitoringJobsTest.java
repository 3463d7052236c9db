package ist.s3.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Test;

import ist.s3.S3Run;

/** Event logs (-log dir:mask:period) and JTWP (-enableJTWP) on an application with two threads. */
public class MonitoringJobsTest {

    private static final String APP = "src/test/resources/apps/monitoring";

    /** Runs the application with -log mask (period 1 s) plus these options; returns the log file. */
    private static String runLogged(String mask, String... options) throws Exception {
        Path dir = Files.createTempDirectory("logs");
        List<String> all = new java.util.ArrayList<>(List.of(options));
        // The three parts are joined with File.pathSeparator; the log goes to Main.log, named
        // after the main class.
        all.addAll(List.of("-log", dir + File.pathSeparator + mask + File.pathSeparator + "1000"));
        S3Run.Result r = S3Run.runApp(S3Run.compile(APP), all, "Main");
        assertEquals(r.toString(), "done\n", r.out);
        assertEquals(r.toString(), 0, r.exitCode);
        return new String(Files.readAllBytes(dir.resolve("Main.log")), "UTF-8");
    }

    private static int freePort() throws Exception {
        // The port is released before S3 or the viewer uses it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void assertLine(String text, String regex) {
        // The pattern is anchored to one whole line, so a partial match elsewhere in a line does
        // not count.
        assertTrue(regex + " in\n" + text, Pattern.compile("^" + regex + "$", Pattern.MULTILINE).matcher(text).find());
    }

    /** System and life cycle (mask 3): both threads, their start, stop and states. JTWP without a viewer changes nothing. */
    @Test
    public void logShowsTheThreadsAndTheirStates() throws Exception {
        String log = runLogged("3", "-enableJTWP", "-jtwpConnection", "127.0.0.1:" + freePort());
        assertLine(log, "\\d+ THREAD_START 1 main");
        assertLine(log, "\\d+ THREAD_START 2 worker");
        assertLine(log, "\\d+ THREAD_STOP 2");
        assertLine(log, "\\d+ ALIVE_THREADS 2 \\d+ \\d+");
        assertLine(log, "  thread 2 SLEEPING objects=.*");
        assertLine(log, "  thread 1 WAITING objects=.*");
        assertLine(log, "\\d+ VM_END 0");
        assertTrue(log, !log.matches("(?s).*(SCHEDULE|MONITOR|ACTIVITY|MEMORY).*"));
    }

    /** Schedule, activity, monitors and memory (mask 0x3C = 60), without system and life cycle events. */
    @Test
    public void logMaskSelectsTheEvents() throws Exception {
        // 60 is 0x3C: every event but those of mask 3.
        String log = runLogged("60");
        assertLine(log, "\\d+ SCHEDULE 2 \\d+");
        assertLine(log, "\\d+ THREADS_ACTIVITY 2");
        assertLine(log, "\\d+ MONITOR_ENTER 1 .*");
        assertLine(log, "\\d+ MEMORY");
        assertTrue(log, !log.matches("(?s).*(THREAD_START|THREAD_STOP|ALIVE_THREADS|GC_START).*"));
    }

    /** The viewer attached to S3's JTWP server prints the trace frames of the VM until its end. */
    @Test
    public void jtwpViewerPrintsTheTraceFrames() throws Exception {
        int port = freePort();
        // The viewer starts before S3 so it is there to connect to S3's JTWP server; all events
        // (63) are logged.
        Process viewer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "com.fenreren.jtwp.viewer.JTWPViewer", "127.0.0.1", "" + port)
                .redirectErrorStream(true).start();
        runLogged("63", "-enableJTWP", "-jtwpConnection", "127.0.0.1:" + port);
        // The viewer ends on its own once the connection closes, within 30 seconds.
        assertTrue(viewer.waitFor(30, TimeUnit.SECONDS));
        String out = new String(viewer.getInputStream().readAllBytes(), "UTF-8");
        assertLine(out, "HANDSHAKE flag=1 JTWP-Handshake");
        assertLine(out, "\\d+ thread 2 THREAD_START worker");
        assertLine(out, "\\d+ vm ALIVE_THREADS alive=2 max=2 total=3 \\{\\d SLEEPING .*\\} \\{\\d WAITING .*\\}");
        assertLine(out, "\\d+ vm THREADS_ACTIVITY alive=2 \\{2 .*\\} \\{1 .*\\}");
        assertLine(out, "\\d+ vm MEMORY heap=\\d+ immortals=\\d+");
        assertLine(out, "\\d+ thread 2 THREAD_STOP");
        // The output must end with VM_END exit=0 followed by CONNECTION_CLOSED.
        assertTrue(out, out.matches("(?s).*\n\\d+ vm VM_END exit=0\nCONNECTION_CLOSED\n"));
    }
}
