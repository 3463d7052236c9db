package solriTro.lang.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ist.allocator.BestFitAllocator;

public class SolritroRuntimeSupportTest {

    @Test
    public void i2jReturnPopsTheAllocaFrame() {
        solritro.os.Thread thread = solritro.os.Thread.currentThread();
        int frame = SolritroRuntimeSupport.currentAllocaPtr();
        int array = thread.allocateArray(3, 4);
        assertEquals(5, SolritroRuntimeSupport.i2j_return(5, frame));
        frame = SolritroRuntimeSupport.currentAllocaPtr();
        assertEquals(array, thread.allocateArray(3, 4));
        assertEquals(null, SolritroRuntimeSupport.i2j_return(frame));
    }

    @Test
    public void freeIgnoresAllocaArrays() {
        int frame = SolritroRuntimeSupport.currentAllocaPtr();
        int onStack = solritro.os.Thread.currentThread().allocateArray(3, 4);
        int onHeap = SolritroRuntimeSupport.allocateArray(3, 4);
        int used = BestFitAllocator.usedChunks;
        SolritroRuntimeSupport.free(onStack);
        assertEquals(used, BestFitAllocator.usedChunks);
        SolritroRuntimeSupport.free(onHeap);
        assertEquals(used - 1, BestFitAllocator.usedChunks);
        SolritroRuntimeSupport.i2j_return(frame);
    }
}
