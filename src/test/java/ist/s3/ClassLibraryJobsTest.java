/*
 * Compiles each job application with S3Run, runs it under S3 and compares its stdout with the
 * job's Main.expected, requiring exit code 0. Some jobs check more. Job 2 runs under two
 * scheduling policies. Job 3 checks the uncaught exception trace. Job 8 checks that its host
 * folder is empty at the end. Job 9 checks the verbose output and the usage messages for bad
 * command lines.
 */
package ist.s3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** Jobs 2 to 9, each on its application of src/test/resources/apps/jobN (job 1: FirstRunTest). */
public class ClassLibraryJobsTest {

    private static String dir(int job) {
        return "src/test/resources/apps/job" + job;
    }

    /** The compiled classes, then the job's folder (its list, properties and resource files). */
    private static String app(int job) {
        return S3Run.compile(dir(job)) + File.pathSeparator + dir(job);
    }

    private static String expected(int job) throws Exception {
        // The expected text is decoded as UTF-8 and has to match the captured output exactly,
        // trailing line breaks included.
        return new String(Files.readAllBytes(Paths.get(dir(job), "Main.expected")), "UTF-8");
    }

    private static void assertRuns(int job, List<String> options, String... appArgs) throws Exception {
        S3Run.Result r = S3Run.runApp(app(job), options, "Main", appArgs);
        // r.toString() is the assertion message, so a failure shows the whole run result.
        assertEquals(r.toString(), expected(job), r.out);
        assertEquals(r.toString(), 0, r.exitCode);
    }

    @Test
    public void threadsUnderBothSchedulingPolicies() throws Exception {
        assertRuns(2, List.of());
        // The same output and exit code are required with scheduling policy 1 as with the default
        // policy.
        assertRuns(2, List.of("-schedPolicy", "1"));
    }

    @Test
    public void exceptionsCaughtThenUncaughtWithStackTrace() throws Exception {
        // Main.expected holds only the output printed before the uncaught exception; the thread id
        // in the header changes between runs and is not matched.
        S3Run.Result r = S3Run.runApp(app(3), List.of(), "Main");
        // S3Messages.err writes on stdout
        assertTrue(r.toString(), r.out.startsWith(expected(3) + "Exception in thread \"main\" (id="));
        // The frames give line numbers in Main.java, so editing that source means updating 49 and
        // 44 here.
        assertTrue(r.toString(), r.out.contains("java.lang.IllegalStateException: boom\n"
                + "\tat Main.fail(Main.java:49)\n\tat Main.main(Main.java:44)\n\tat java.lang.MainThread.runWrapper("));
    }

    @Test
    public void systemPropertiesFromCommandLineAndFiles() throws Exception {
        assertRuns(4, List.of("-Dcmd.key=fromCmd", "-Dboth.key=fromCmd", "-Dover.key=fromCmd"));
    }

    @Test
    public void declaredResourceReadUndeclaredRefused() throws Exception {
        assertRuns(5, List.of());
    }

    @Test
    public void forNameOfRequiredTypesOnly() throws Exception {
        assertRuns(6, List.of());
    }

    @Test
    public void constantsThroughBon() throws Exception {
        assertRuns(7, List.of());
    }

    @Test
    public void hostFilesWrittenReadListedDeleted() throws Exception {
        Path host = Files.createTempDirectory("job8");
        // The temporary directory is passed as the application argument and must be empty
        // afterwards, so the job has to delete all it writes.
        assertRuns(8, List.of(), host.toString());
        assertEquals(0, host.toFile().list().length);
    }

    @Test
    public void verboseMessagesAndUsage() throws Exception {
        S3Run.Result r = S3Run.runApp(app(9), List.of("-verbose", "info,load,thread"), "Main");
        for (String s : new String[] { "job 9\n", "Loading Main.class", " (priority=5) ready to run.\n", "done(",
                "Total number of allocated objects", "The Smart Software Simulator is exiting....done.\n" }) {
            assertTrue(s + "\n" + r, r.out.contains(s));
        }
        String usage = "Usage : S3 [option] [classname]";
        // With no arguments at all, S3 prints the usage on stdout and nothing on stderr.
        S3Run.Result none = S3Run.run(60);
        assertTrue(none.toString(), none.out.startsWith(usage) && none.err.isEmpty());
        // An unknown option also gives the usage, and Main must not run.
        S3Run.Result unknown = S3Run.runApp(app(9), List.of("-unknownOption"), "Main");
        assertTrue(unknown.toString(), unknown.out.startsWith(usage) && !unknown.out.contains("job 9"));
        assertTrue(unknown.toString(), unknown.err.isEmpty());
        // A -verbose with nothing after it leaves no main class, so the missing-class message
        // comes before the usage.
        S3Run.Result noValue = S3Run.run(60, "-bootclasspath", S3Run.classlib(), "-verbose");
        assertTrue(noValue.toString(), noValue.out.startsWith("Unspecified main class name.\n" + usage));
        assertTrue(noValue.toString(), noValue.err.isEmpty());
    }
}
