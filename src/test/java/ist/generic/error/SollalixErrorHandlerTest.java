/*
 * Checks that SollalixErrorHandler prints an error with its number, message, line and file, then
 * the source line with carets under the wrong range.
 */
package ist.generic.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenreren.tools.error.FileLocationInfos;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SollalixErrorHandlerTest {

    @Test
    public void errorIsShownUnderItsLine() {
        FileLocationInfos location = new FileLocationInfos();
        location.text = "first line\nsecond line\r\nthird line".toCharArray();
        location.filename = "f.txt";
        SollalixErrorHandler handler = new SollalixErrorHandler();
        // "first line\n" takes offsets 0 to 10, so 18 to 21 is the word line in the second line;
        // the report shows 7 spaces and then 4 carets.
        handler.addErrorOn(location, new SollalixError("bad word", 18, 21));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(handler.outputError(new PrintStream(out, true)));
        // The \r before the line break is left out of the shown line, and the platform line
        // separators are turned into \n before the comparison.
        assertEquals("1 : Error :\nbad word\n(line 2 of f.txt)\nsecond line\n       ^^^^\n",
                out.toString().replace(System.lineSeparator(), "\n"));
    }
}
