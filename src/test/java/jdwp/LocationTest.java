/*
 * Checks that Location's type tag strings stay intact after a new alloca frame is filled with '?'
 * and popped again.
 */
package jdwp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

public class LocationTest {

    @Test
    public void typeTagStringsOutliveTheirAllocaFrame() {
        Location.i2j_clinitCall();
        int frame = SolritroRuntimeSupport.currentAllocaPtr();
        int scratch = solritro.os.Thread.currentThread().allocateArray(64, 1);
        java.util.Arrays.fill(Memories.byteMemory, scratch, scratch + 64, (byte) '?');
        // Returning to the saved frame frees the 64-byte scratch.
        SolritroRuntimeSupport.i2j_return(frame);
        assertEquals("class", Location.typeTagStr[1].toString());
        assertEquals("", Location.typeTagStr[0].toString());
    }
}
