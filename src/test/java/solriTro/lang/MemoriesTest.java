package solriTro.lang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import solriTro.lang.support.SolritroRuntimeSupport;

public class MemoriesTest {

    @Test
    public void memcpyMovesBothViews() {
        int src = SolritroRuntimeSupport.allocateArray(24, 1);
        int dst = SolritroRuntimeSupport.allocateArray(24, 1);
        Memories.setInt(src, 7);
        Memories.setLong(src + 4, -3L);
        Memories.setChar(src + 12, 'x');
        Memories.setShort(src + 14, (short) -5);
        Memories.byteMemory[src + 16] = 9;
        Memories.memcpy(Memories.ram(), src, Memories.ram(), dst, 17);
        assertEquals(7, Memories.getInt(dst));
        assertEquals(-3L, Memories.getLong(dst + 4));
        assertEquals('x', Memories.getChar(dst + 12));
        assertEquals(-5, Memories.getShort(dst + 14));
        assertEquals(9, Memories.byteMemory[dst + 16]);
        // a char moved to a 2-aligned address, as System.arraycopy of char[] does
        Memories.memcpy(src, src + 12, dst, dst + 18, 2);
        assertEquals('x', Memories.getChar(dst + 18));
    }

    @Test
    public void memclearZeroesBothViews() {
        int p = SolritroRuntimeSupport.allocateArrayNoInit(4, 4);
        Memories.setInt(p, -1);
        Memories.setLong(p + 4, -1L);
        Memories.setChar(p + 12, 'y');
        Memories.memclear(p, p, 16);
        assertEquals(0L, Memories.getLong(p) | Memories.getLong(p + 4));
        assertEquals(0, Memories.getChar(p + 12));
    }

    @Test
    public void longKeepsItsHighWordFirst() {
        int p = SolritroRuntimeSupport.allocateArray(2, 8);
        Memories.setLong(p + 4, java.lang.Double.doubleToLongBits(java.lang.Double.NaN));
        assertEquals(0x7FF80000, Memories.intMemory[(p + 4) >> 2]);
        assertEquals(0, Memories.intMemory[(p + 8) >> 2]);
        Memories.intMemory[p >> 2] = 1;
        Memories.intMemory[(p >> 2) + 1] = -1;
        assertEquals(0x1FFFFFFFFL, Memories.getLong(p));
    }

    @Test
    public void charAndShortShareStorage() {
        int p = SolritroRuntimeSupport.allocateArray(2, 2);
        Memories.setShort(p, (short) -2);
        Memories.setChar(p + 2, '\u8001');
        assertEquals('\uFFFE', Memories.getChar(p));
        assertEquals((short) 0x8001, Memories.getShort(p + 2));
    }
}
