/*
 * Runs two board-compliance jobs through S3Run and compares their whole output text. The first one
 * orders static initializers by soar files and stops a call to a method they leave out; the second
 * one sets object sizes from a microjvm file and caps the heap.
 */
package ist.s3.soar;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import ist.s3.S3Run;

public class BoardJobsTest {

    /** -soar/-soarCLDC: clinits in the file's rank order; a call of a method the file leaves out stops. */
    @Test
    public void soarFileOrdersClinitsAndStopsUnselectedCall() throws Exception {
        String app = S3Run.compile("src/test/resources/apps/board");
        S3Run.Result r = S3Run.runApp(app, List.of("-boardCompliance", "-soar", "src/test/resources/soar/board.soar.xml",
                "-soarCLDC", "src/test/resources/soar/board.cldc.soar.xml"), "board.Main");
        // Only the text before the frame at java.lang.MainThread is compared; if that frame were
        // missing, indexOf would give -1 and substring would throw.
        assertEquals(r.toString(), "clinit Second\nclinit First\n"
                + "Impossible to link unknown method (not selected by soar): board/Second::notSelected()V\n"
                + "main first second\n"
                + "Exception in thread \"main\" (id=1): java.lang.NoSuchMethodError: \n"
                + "\tat board.Main.main(Main.java:9)\n", r.out.substring(0, r.out.indexOf("\tat java.lang.MainThread")));
    }

    /** -microjvmInfo sizes (alignment 8, headers 12 and 16) and the -boardHeapSize limit. */
    @Test
    public void microJvmInfoSetsSizesAndHeapLimit() throws Exception {
        String app = S3Run.compile("src/test/resources/apps/microjvm");
        S3Run.Result r = S3Run.runApp(app, List.of("-boardCompliance", "-microjvmInfo",
                "src/test/resources/microjvm/board.microjvm.xml", "-boardHeapSize", "100000"), "Main");
        // With alignment 8, sizes round up to a multiple of 8: a 12-byte object header gives 16,
        // and a 16-byte array header plus one byte, 17, gives 24.
        assertEquals(r.toString(), "object 16, byte[1] 24\nOutOfMemoryError\n", r.out);
    }
}
