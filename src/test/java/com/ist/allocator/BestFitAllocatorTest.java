package com.ist.allocator;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

import solriTro.lang.Memories;

public class BestFitAllocatorTest {

    @Test
    public void blocksDoNotOverlapAndFreedNeighboursMerge() {
        int big = BestFitAllocator.malloc(1 << 20, 0);
        BestFitAllocator.free(big);
        Random random = new Random(3);
        int[] blocks = new int[500];
        int[] sizes = new int[blocks.length];
        for (int round = 0; round < 4000; round++) {
            int i = random.nextInt(blocks.length);
            if (blocks[i] != 0) {
                for (int j = sizes[i]; --j >= 0;) {
                    assertEquals((byte) i, Memories.byteMemory[blocks[i] + j]);
                }
                BestFitAllocator.free(blocks[i]);
            }
            sizes[i] = random.nextInt(random.nextBoolean() ? 40 : 3000);
            blocks[i] = BestFitAllocator.malloc(sizes[i], 0);
            assertEquals(0, blocks[i] & 3);
            java.util.Arrays.fill(Memories.byteMemory, blocks[i], blocks[i] + sizes[i], (byte) i);
        }
        for (int i = blocks.length; --i >= 0;) {
            if (blocks[i] != 0) {
                BestFitAllocator.free(blocks[i]);
            }
        }
        assertEquals(big, BestFitAllocator.malloc(1 << 20, 0));
        BestFitAllocator.free(big);
    }
}
