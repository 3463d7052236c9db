/*
 * Runs the job 1 application with two arguments and checks its output and exit code, then runs S3
 * with only a class name to see the error given when no class library is set.
 */
package ist.s3;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class FirstRunTest {

    @Test
    public void mainWithArgumentsPrintsValues() throws Exception {
        String app = S3Run.compile("src/test/resources/apps/job1");
        S3Run.Result r = S3Run.runApp(app, List.of(), "Main", "one", "two");
        String expected = new String(Files.readAllBytes(Paths.get("src/test/resources/apps/job1/Main.expected")));
        assertEquals(r.toString(), expected, r.out);
        // This run must end with exit code 3, where jobs 2 to 9 must end with 0.
        assertEquals(r.toString(), 3, r.exitCode);
    }

    @Test
    public void mainWithoutOptionsLooksForTheClassLibrary() throws Exception {
        // Without -bootclasspath, S3 cannot find java/lang/Object and reports it on stdout, with
        // stderr left empty.
        S3Run.Result r = S3Run.run(60, "Main");
        assertEquals(r.toString(), "Cannot locate java/lang/Object\n", r.out);
        assertEquals(r.toString(), "", r.err);
    }
}
