/*
 * Splits the runtime char array "a/bc//d" at '/' and expects four slices, including the empty one
 * between the two slashes.
 */
package ist.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroArraySupport;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class ArrayOfCharsTest {

    @Test
    public void slicesCutAtEachSeparator() {
        int chars = SolritroRuntimeSupport.allocateArray("a/bc//d".toCharArray());
        int slices = ArrayOfChars.slices(chars, '/');
        assertEquals(4, SolritroArraySupport.length(slices));
        String[] texts = new String[4];
        for (int i = 0; i < 4; i++) {
            // slices is an array of 4-byte pointers, each to a char array.
            texts[i] = SolritroStringSupport.toStringFromChars(Memories.getInt(slices + i * 4));
        }
        assertEquals("[a, bc, , d]", java.util.Arrays.toString(texts));
    }
}
