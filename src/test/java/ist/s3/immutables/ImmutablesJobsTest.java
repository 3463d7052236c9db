/*
 * Runs the immutables test application under S3 with the folder of XML files added to its class
 * path. It checks either the values the application reads back or the single error line S3 prints
 * for a bad file. -immutables names a file found on the class path, while -immutableFilenames
 * takes a file path, which then shows up absolute in the message.
 */
package ist.s3.immutables;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;

import ist.s3.S3Run;

/** Immutable objects loaded from XML files and read through ej.bon.Immutables. */
public class ImmutablesJobsTest {

    private static final String FILES = "src/test/resources/ist/s3/immutables/job";

    /** Runs the application with the XML files (and job.immutables.list) in its class path. */
    private static S3Run.Result run(String... options) throws Exception {
        // The XML folder comes after the compiled classes, so S3 finds the files there as
        // class-path resources.
        String app = S3Run.compile("src/test/resources/apps/immutables") + File.pathSeparator + FILES;
        return S3Run.runApp(app, List.of(options), "Main");
    }

    private static void assertError(String expected, S3Run.Result r) {
        assertEquals(r.toString(), "IMMUTABLES ERROR at line " + expected + "\n", r.out);
    }

    @Test
    public void applicationReadsTheImmutables() throws Exception {
        S3Run.Result r = run("-immutables", "app.immutables.xml");
        assertEquals(r.toString(), "greeting: Hello world!\n"
                + "primes: 4 2 7\n"
                + "item: count 42, label answer, name Hello world!, values 2 3 5 7\n"
                + "stamp: 5\n"
                + "hello is greeting: true\n"
                + "imported: from the shared file\n"
                + "none: NoSuchElementException\n", r.out);
    }

    @Test
    public void unknownTypeStopsWithFileAndLine() throws Exception {
        String path = new File(FILES, "unknownType.xml").getAbsolutePath();
        assertError("3 of " + path + ": unknown type 'immutablesjob.NoSuchType'", run("-immutableFilenames", path));
    }

    @Test
    public void duplicateIdStopsWithFileAndLine() throws Exception {
        assertError("3 of duplicateId.xml: duplicate id 's'", run("-immutables", "duplicateId.xml"));
    }

    @Test
    public void cyclicAlias() throws Exception {
        assertError("2 of cyclicAlias.xml: cyclic alias 'a'", run("-immutables", "cyclicAlias.xml"));
    }

    @Test
    public void unresolvedImport() throws Exception {
        assertError("2 of unresolvedImport.xml: unresolved import 'missing'", run("-immutables", "unresolvedImport.xml"));
    }
}
