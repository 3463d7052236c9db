/*
 * Each test compiles an application with S3Run, runs it under S3 with an inspection option and
 * parses what it writes. Coverage files are searched for the counts of Main.square and its
 * executed-opcode string. The heap dump is matched with regular expressions that follow the field
 * ids of one node to its string literal, its next node and its int array. In the inspector output,
 * object numbers are replaced so it can be compared with a fixed expected file.
 */
package ist.s3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Code coverage, heap dump and object inspector, each on its application under src/test/resources/apps. */
public class InspectionJobsTest {

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void codeCoverWritesPeriodicAndFinalFiles() throws Exception {
        String app = S3Run.compile("src/test/resources/apps/codecover");
        File dir = Files.createTempDirectory("cc").toFile();
        S3Run.Result r = S3Run.runApp(app, List.of("-codeCover", dir.getPath(), "-codeCoverThread", "1"), "Main");
        // Only names of the form Main_ followed by digits and .cc are counted; at least two must
        // appear.
        File[] files = dir.listFiles((d, n) -> n.matches("Main_\\d+\\.cc"));
        assertTrue(r.toString(), files.length >= 2);
        for (File f : files) {
            String cc = read(f);
            // classpath entries, then "id descriptor methodIndex nOps nCalls", then "id executed-opcodes"
            assertTrue(cc, cc.startsWith("2\n" + S3Run.classlib() + "\n" + app + "\n"));
            // The id of Main.square is captured where it has 4 ops and 3 calls; the line for that
            // id must then hold 1111, one digit for each of its 4 opcodes.
            Matcher square = Pattern.compile("\n(\\d+) Main\\.square\\(I\\)I \\d+ 4 3\n").matcher(cc);
            assertTrue(cc, square.find() && cc.contains("\n" + square.group(1) + " 1111\n"));
            // main may have any method index and op count, but it must have been called exactly
            // once.
            assertTrue(cc, cc.matches("(?s).*\n\\d+ Main\\.main\\(\\[Ljava/lang/String;\\)V \\d+ \\d+ 1\n.*"));
            // The text neverCalled must not occur in any coverage file.
            assertTrue(cc, !cc.contains("neverCalled"));
        }
    }

    @Test
    public void gcWritesHeapDump() throws Exception {
        String app = S3Run.compile("src/test/resources/apps/heapdump");
        String prefix = Files.createTempDirectory("heap").resolve("dump").toString();
        S3Run.Result r = S3Run.runApp(app, List.of("-inspectHeap", prefix), "Main");
        assertEquals(r.toString(), "dumped 7second\n", r.out);
        // The dump file name is the prefix followed by -0.heap, the first dump.
        String heap = read(new File(prefix + "-0.heap"));
        assertTrue(heap, heap.endsWith("</heap>\n") && heap.contains("<class name=\"LMain;\""));
        // Groups 1 to 3 capture the ids of the label, next and data fields of the node whose value
        // is 7; the asserts below check the object behind each id.
        Matcher node = Pattern.compile("<object id=\"\\d+\" class=\"Main\\$Node\" [^>]*createdInMethod=\"Main::main"
                + "[^>]*>\n\t\t<field name=\"value\" value=\"7\" type=\"-10\"/>\n\t\t<field name=\"label\" id=\"(\\d+)\"/>\n"
                + "\t\t<field name=\"next\" id=\"(\\d+)\"/>\n\t\t<field name=\"data\" id=\"(\\d+)\"/>").matcher(heap);
        assertTrue(heap, node.find());
        // The label id must belong to the string literal first.
        assertTrue(heap, heap.contains("<!-- string value: \"first\" -->\n\t<stringLiteral id=\"" + node.group(1) + "\""));
        assertTrue(heap, heap.contains("<object id=\"" + node.group(2) + "\" class=\"Main$Node\""));
        // data must be an int array of length 3 holding 11 22 33, with the same element type code,
        // -10, as the int field value.
        assertTrue(heap, heap.matches("(?s).*<array id=\"" + node.group(3) + "\" class=\"\\[I\" [^>]* length=\"3\" "
                + "elementsType=\"-10\"[^>]*>\n\t\t11 22 33 \n\t</array>.*"));
        // A tab inside a string value is written as &#x9; in the comment that shows it.
        assertTrue(heap, heap.contains("<!-- string value: \"a&#x9;b\" -->"));
    }

    @Test
    public void printlnOfAnObjectPrintsItsGraph() throws Exception {
        String app = S3Run.compile("src/test/resources/apps/inspector");
        S3Run.Result r = S3Run.runApp(app, List.of(), "Main");
        // The number of the root object comes first in the output.
        Matcher root = Pattern.compile("^\\((\\d+)\\) ").matcher(r.out);
        assertTrue(r.toString(), root.find());
        // The root's number becomes (root) before every other number becomes (#), so the
        // comparison does not depend on the numbering.
        String out = r.out.replace("(" + root.group(1) + ")", "(root)").replaceAll("\\(\\d+\\)", "(#)");
        assertEquals(r.toString(), read(new File("src/test/resources/apps/inspector/Main.expected")), out);
    }
}
