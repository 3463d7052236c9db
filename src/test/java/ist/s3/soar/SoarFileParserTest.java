/*
 * Parses a malformed soar file and checks the line number, error description and caret line that
 * the parser reports, then frees the parser's tag tree and the parser itself.
 */
package ist.s3.soar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

import solriTro.lang.support.SolritroStringSupport;

public class SoarFileParserTest {

    /** As S3.loadSoarFile reports it: the line, the description and the line with a caret. */
    @Test
    public void malformedFileIsReportedWithItsLine() throws Exception {
        // The resource is turned into a filesystem path because loadFile takes a path string.
        String path = new File(getClass().getResource("/soar/malformed.soar.xml").toURI()).getPath();
        SoarFileParser parser = new SoarFileParser();
        parser.loadFile(SolritroStringSupport.fromJavaLangString(path));
        assertFalse(parser.parse());
        assertEquals(5, parser.currentLineNumber());
        // toStringAndFree converts the runtime string and frees it, so each result is read once.
        assertEquals("missing attribute [stacksize]", SolritroStringSupport.toStringAndFree(parser.getErrorDescription()));
        // The caret line repeats the faulty line's leading tabs, which puts the caret under its
        // first character.
        assertEquals("\t\t<method descriptor=\"board/Main.&lt;init&gt;()V\" codesize=\"5\"/>\n\t\t^",
                SolritroStringSupport.toStringAndFree(parser.currentLineInError()));
        // The tag tree is disposed of before the parser.
        parser.currentXmlTag.disposeSubTree();
        parser.dispose();
    }
}
