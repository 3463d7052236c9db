package solritro.os.internal;

import com.ist.allocator.BestFitAllocator;

import solriTro.lang.Memories;
import solriTro.lang.support.AllocationOutOfMemory;
import solriTro.lang.support.I2jConstants;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.TraceHelper;
import solriTro.lang.support.UnrecoverableErrorHandler;

import solritro.os.OS;
import solritro.os.ThreadRunMethod;

import java.util.Hashtable;

/**
 * Platform dependent part of solritro.os.Thread. Each solritro thread runs on a
 * java.lang.Thread, and owns a stack from which its objects, arrays and
 * memories are allocated frame by frame.
 *
 */
public class InternThread extends solriTro.lang.Object implements I2jConstants {

    /** Maps associating java threads with ice OS threads.
     */
    static private Hashtable javaThreadToSolriTroThread = new Hashtable();
    /**
     * Indexed by the native id returned by startNativeThread; a null slot is free. In this file,
     * an unqualified Thread is java.lang.Thread.
     */
    static private Thread[] solritroThreadIdToJavaThread = new Thread[1024];
    /** start adress of the thread stack used by the bestFit allocator */
    public int allocaStackStart;
    /** end address of the thread stack used by the bestfit allocator */
    public int allocaStackEnd;
    /** index of the last object and of the last array allocated in the frames */
    private int objectsStackPtr;
    /**
     * -1 when the array stack is empty, like objectsStackPtr.
     */
    private int arraysStackPtr;
    /** stores the current allocation position in the thread stack */
    private int bpAlloca;
    /** Store the thread allocated objects */
    private Object[] objectsStack;
    private Object[][] arraysStack;
    /** array of frame boundaries, each of them made of the
     *  objectsStack and arraysStack pointers and bpAlloca
     * */
    private int[][] stackPointers;
    /**
     * Index of the innermost frame record; -1 when no frame is open.
     */
    private int stackPointersPtr;
    /**
     * The object and array stacks grow in steps of 16 entries, and the frame table in steps of
     * DEFAULT_NBFRAME.
     */
    private static final int ALLOCA_OBJECT_STACK_SIZE = 16;
    private static final int ALLOCA_ARRAY_STACK_SIZE = 16;
    private static final int NATIVE_STACK_SIZE = 16 * 1024;
    private static final int DEFAULT_NBFRAME = 10;
    /**
     * Indices into each frame record built by currentAllocaPtr.
     */
    private static final int MEMORIES_PTR = 0;
    private static final int OBJECT_PTR = 1;
    private static final int ARRAY_PTR = 2;
    /** the maximum used size of the stack. This is a performance evaluation information */
    private int maxStackSize;

    /** Construct the thread implementation: allocate the thread stack and
     * the frame bookkeeping.
     */
    public InternThread() {
        allocateStack();
        // init java object stack
        objectsStackPtr = -1;
        objectsStack = new Object[ALLOCA_OBJECT_STACK_SIZE];
        arraysStackPtr = -1;
        arraysStack = new Object[ALLOCA_ARRAY_STACK_SIZE][];
        // stack informations
        stackPointersPtr = -1;
        stackPointers = new int[DEFAULT_NBFRAME][];

    }

    private void allocateStack() {
        // do not trace callerAddress for bestFitAllocator malloc function
        final int callerAddress = 0;
        // allocate thread stack to use with bestfit allocator
        allocaStackStart = BestFitAllocator.malloc(NATIVE_STACK_SIZE, callerAddress);
        // The stack is a fixed 16384 bytes; allocateArrayNoInit refuses to move past
        // allocaStackEnd.
        allocaStackEnd = allocaStackStart + NATIVE_STACK_SIZE;
        bpAlloca = allocaStackStart;

        if (TraceHelper.MEMORIES_STACK_ALLOCATION && TraceHelper.TRACE_ALLOCATION > 0) {
            // This runs from the constructor, before solritro.os.Thread has set nativeThreadId, so
            // the traced id is the default 0.
            System.err.println("\nAllocate frame for thread: " + this.getId() + "at: [" + allocaStackStart + ',' + allocaStackEnd + '[');
        }

        // intialize maxStackSize, this value will be replaced by the maximum bpAlloca value
        // when frames are freed
        if (TraceHelper.MEMORIES_STACK_ALLOCATION) {
            // Starts at the stack base, so the reported maximum stays 0 until a frame is freed.
            maxStackSize = allocaStackStart;
        }

    }

    private int getId() {
        // Assumes this object is a solritro.os.Thread; the cast fails otherwise.
        return ((solritro.os.Thread) this).nativeThreadId;
    }

    /**
     * Disposing the allocated thread stack.
     */
    public void disposeStack() {
        // The stack is not freed once Memories is disposed.
        if (!Memories.isDisposed()) {
            BestFitAllocator.free(allocaStackStart);
        }

        if (TraceHelper.MEMORIES_STACK_ALLOCATION && TraceHelper.TRACE_FREE > 0) {
            System.err.println("\nFree stack for thread: " + this.getId() + " at: [" + allocaStackStart + ',' + allocaStackEnd + '[');
        }
    }

    /**
     * Join with the java thread of the given thread
     * @param t the solritro thread
     */
    static public void join(solritro.os.Thread t) {
        Thread javaThread;
        synchronized (javaThreadToSolriTroThread) {
            int id = t.nativeThreadId;
            javaThread = solritroThreadIdToJavaThread[id];
            solritroThreadIdToJavaThread[id] = null;
            // Both mappings are dropped before waiting, so the id slot can be taken by a new
            // thread while the join is still in progress.
            Object o = javaThreadToSolriTroThread.remove(javaThread);
            SolritroRuntimeSupport.assertCheck(o != null);
        }
        try {
            javaThread.join();
        } catch (InterruptedException e) {
            // An interruption of the joining java thread is treated as an assertion failure.
            SolritroRuntimeSupport.assertCheck(false);
        }
    }

    static public void dispose(solritro.os.Thread thread) {
        thread.disposeStack();
    }

    static public int startNativeThread(solritro.os.Thread thread) {
        int id = -1;
        // Takes the lowest free slot, so ids freed by join are reused.
        while (solritroThreadIdToJavaThread[++id] != null) {
        }

        // The run method is read once here; a later change of runMethod does not affect this java
        // thread.
        final ThreadRunMethod method = thread.runMethod;
        // The fourth argument is the java stack size, taken from the stackSize of the solritro
        // thread.
        Thread t =
                new Thread(null,
                new Runnable() {
                    public void run() {
                        try {
                            method.call();
                            // After the run method returns, terminate() throws TerminateException,
                            // which is caught just below; catching it silently is what ends the
                            // java thread.
                            solritro.os.Thread.terminate();
                        } catch (TerminateException e) {
                        } catch (Throwable e) {
                            // Any other throwable goes to the unrecoverable error handler.
                            UnrecoverableErrorHandler.getHandler().handleError(e);
                        }
                    }
                },
                "iceOSThread" + id, thread.stackSize);


        javaThreadToSolriTroThread.put(t, thread);
        solritroThreadIdToJavaThread[id] = t;

        if (thread == OS.alarmPump) {
            // As a daemon, the alarm pump thread does not keep the JVM alive.
            t.setDaemon(true);
        }

        // set 1 as mininum priority
        int javaPriority = (thread.getPriority() + 9) / 10;
        if (javaPriority == 0) {
            javaPriority = 1;
        }
        if (javaPriority > 10) {
            javaPriority = 10;
        }

        t.setPriority(javaPriority);
        t.start();
        return id;
    }

    static public void terminate(solritro.os.Thread t) {
        // Unwinds the native thread back to the run method built in startNativeThread, where this
        // exception is caught.
        throw new TerminateException();
    }

    static public void changeNativePriority(solritro.os.Thread thread, int newPriority) {
        // Requires an attached native thread, whose id indexes the java thread table.
        Thread javaThread = solritroThreadIdToJavaThread[thread.nativeThreadId];
        javaThread.setPriority(getJavaPriorityFromIceOSPriority(newPriority));
    }

    static public int getJavaPriorityFromIceOSPriority(int iceosPriority) {
        int javaNbPriorities = 10;
        // ice OS priorities are in the range [0, 100] while java priorities are in
        // the range [Thread.MIN_PRIORITY, Thread.MAX_PRIORITY]; 1 is added to the
        // result so that no thread gets java priority 0
        int iceosNbPriorities = 101;
        // Truncating division, then plus 1: 0 gives 1, 50 gives 500/101 = 4 then 5, and 100 gives
        // 1000/101 = 9 then 10.
        return iceosPriority * javaNbPriorities / iceosNbPriorities + 1;
    }

    static public void yieldNative() {
        Thread.yield();
    }

    static public solritro.os.Thread currentThread() {
        return getThread(Thread.currentThread());
    }

    /**
     * Stores an object allocated in the current frame, so that it is freed
     * when the frame is freed.
     *
     * @param o added onto the objects stack
     * @return the given object
     */
    public Object alloca(Object o) {
        try {
            objectsStack[++objectsStackPtr] = o;
        } catch (ArrayIndexOutOfBoundsException e) {
            // On overflow, the index is already one past the end. The array grows by 16 and the
            // old entries are copied: with length 16 the index is 16, the new length is 32, and
            // entry 16 receives o.
            System.arraycopy(objectsStack, 0, objectsStack = new Object[objectsStackPtr + ALLOCA_OBJECT_STACK_SIZE], 0, objectsStackPtr);
            objectsStack[objectsStackPtr] = o;
        }

        return o;
    }

    public Object[] allocaArray(Object[] o) {
        try {
            arraysStack[++arraysStackPtr] = o;
        } catch (ArrayIndexOutOfBoundsException e) {
            System.arraycopy(arraysStack, 0, arraysStack = new Object[arraysStackPtr + ALLOCA_ARRAY_STACK_SIZE][], 0, arraysStackPtr);
            arraysStack[arraysStackPtr] = o;
        }

        return o;
    }

    public int currentAllocaPtr() {
        // A frame record holds bpAlloca at MEMORIES_PTR (0) and the object and array stack tops at
        // 1 and 2.
        int[] store = new int[3];
        store[OBJECT_PTR] = this.objectsStackPtr;
        store[ARRAY_PTR] = this.arraysStackPtr;
        store[MEMORIES_PTR] = this.bpAlloca;
        try {
            stackPointers[++stackPointersPtr] = store;
        } catch (ArrayIndexOutOfBoundsException e) {
            // Same growth scheme as alloca, in steps of DEFAULT_NBFRAME frames.
            System.arraycopy(stackPointers, 0, stackPointers = new int[stackPointersPtr + DEFAULT_NBFRAME][], 0, stackPointersPtr);
            stackPointers[stackPointersPtr] = store;
        }
        if (TraceHelper.MEMORIES_STACK_ALLOCATION && TraceHelper.TRACE_ALLOCATION > 0) {
            System.err.print("\nThread: " + this.getId() + "-> push frame " + stackPointersPtr);
        }
        // The returned index must be passed to freeAllocaObjects. Frames are freed innermost
        // first, since only one record is popped per call.
        return stackPointersPtr;
    }

    public void freeAllocaObjects(int stackPointersPtr) {
        if (TraceHelper.MEMORIES_STACK_ALLOCATION && TraceHelper.TRACE_FREE > 0) {
            System.err.print("\nThread: " + this.getId() + "-> pop frame " + stackPointersPtr);
            if (TraceHelper.TRACE_FREE > 1) {
                System.err.print(printStackMemories());
                System.err.println(printStackObject(stackPointersPtr));
            }
        }
        // maxStackSize holds an address, the highest bpAlloca seen; traceEndAllocation subtracts
        // allocaStackStart to report bytes.
        if (TraceHelper.MEMORIES_STACK_ALLOCATION && maxStackSize < bpAlloca) {
            maxStackSize = bpAlloca;
        }

        // first free the objects
        int objectsPtr = stackPointers[stackPointersPtr][OBJECT_PTR];
        // Frees from the top down to, but not including, the entry recorded when the frame opened,
        // so only objects pushed inside the frame are freed.
        for (int i = objectsStackPtr + 1; --i > objectsPtr;) {
            SolritroRuntimeSupport.free(objectsStack[i]);
            objectsStack[i] = null;
        }

        objectsStackPtr = objectsPtr;

        int arraysPtr = stackPointers[stackPointersPtr][ARRAY_PTR];
        for (int i = arraysStackPtr + 1; --i > arraysPtr;) {
            SolritroRuntimeSupport.free(arraysStack[i]);
            arraysStack[i] = null;
        }

        arraysStackPtr = arraysPtr;

        // then free the memories
        bpAlloca = stackPointers[stackPointersPtr][MEMORIES_PTR];

        // Update the stack pointer
        this.stackPointersPtr--;

        // A value below -1 means more frames were freed than pushed; this is only traced.
        if (TraceHelper.MEMORIES_STACK_ALLOCATION && this.stackPointersPtr < -1) {
            System.out.println("InternThread.freeAllocaObjects() " + this.stackPointersPtr);
        }
    }

    /**
     * Allocate a cleared array of memories
     * @param nbElement int
     * @param elementSize int
     * @return int
     */
    public int allocateArray(int nbElement, int elementSize) {
        int header = allocateArrayNoInit(nbElement, elementSize);
        // Only the element bytes after the count are cleared.
        Memories.memclear(header, header, nbElement * elementSize);
        return header;
    }

    /**
     * Allocate an uninitialized array of memories.
     * @param nbElement int
     * @param elementSize int
     * @return int
     */
    public int allocateArrayNoInit(int nbElement, int elementSize) {
        // A 4 byte element count sits at begin and the data follows from begin + 4. Example:
        // bpAlloca 1000 and 5 elements of 2 bytes give 1000 + 10 + 4 + 3 = 1017, rounded down to
        // 1016, with the count at 1000 and the data at 1004.
        int begin = bpAlloca;
        // the 4 byte header holds the number of elements, the size is aligned on 4 bytes
        int newBp = (bpAlloca + nbElement * elementSize
                + 4
                + 3)
                & ~3;
        // On failure bpAlloca is unchanged, and the name string is disposed before throwing.
        if (newBp >= allocaStackEnd) {
            solriTro.lang.String str = getName();
            String msg = "in thread " + str.toString();
            str.dispose();
            throw new AllocationOutOfMemory(msg);
        }
        bpAlloca = newBp;
        Memories.setInt(begin, nbElement);
        return begin + 4;
    }

    /**
     * Allocates an array in the thread stack and copies the given values
     * into it.
     */
    public int allocateArray(int[] values) {
        int nbElement = values.length;
        int header = allocateArrayNoInit(nbElement, 4);
        for (int i = 0; i < nbElement; i++) {
            Memories.setInt(header + i * 4, values[i]);
        }
        return header;
    }

    /**
     * Allocates an array in the thread stack and copies the given values
     * into it.
     */
    public int allocateArray(byte[] values) {
        int nbElement = values.length;
        int header = allocateArrayNoInit(nbElement, 1);
        for (int i = 0; i < nbElement; i++) {
            Memories.setByte(header + i * 1, values[i]);
        }
        return header;
    }

    /**
     * Allocates an array in the thread stack and copies the given values
     * into it.
     */
    public int allocateArray(long[] values) {
        int nbElement = values.length;
        int header = allocateArrayNoInit(nbElement, 8);
        for (int i = 0; i < nbElement; i++) {
            Memories.setLong(header + i * 8, values[i]);
        }
        return header;
    }

    /**
     * Allocates an array in the thread stack and copies the given values
     * into it.
     */
    public int allocateArray(short[] values) {
        int nbElement = values.length;
        int header = allocateArrayNoInit(nbElement, 2);
        for (int i = 0; i < nbElement; i++) {
            Memories.setShort(header + i * 2, values[i]);
        }
        return header;
    }

    /**
     * Allocates an array in the thread stack and copies the given values
     * into it.
     */
    public int allocateArray(char[] values) {
        int nbElement = values.length;
        int header = allocateArrayNoInit(nbElement, 2);
        for (int i = 0; i < nbElement; i++) {
            Memories.setChar(header + i * 2, values[i]);
        }
        return header;
    }

    /**
     * Allocates an array in the thread stack and copies the given values
     * into it.
     */
    public int allocateArray(double[] values) {
        int nbElement = values.length;
        int header = allocateArrayNoInit(nbElement, 8);
        for (int i = 0; i < nbElement; i++) {
            Memories.setDouble(header + i * 8, values[i]);
        }
        return header;
    }

    /**
     * Allocates an array in the thread stack and copies the given values
     * into it.
     */
    public int allocateArray(boolean[] values) {
        int nbElement = values.length;
        int header = allocateArrayNoInit(nbElement, 1);
        for (int i = 0; i < nbElement; i++) {
            Memories.setBoolean(header + i * 1, values[i]);
        }
        return header;
    }

    public int allocateArrayMultiDimNoInit(
            int[] dims,
            int elementSize,
            int lastDimension,
            int step) {
        int sizeCurrentDim = dims[step];

        // Dimensions after lastDimension are not allocated; the element array is made at
        // lastDimension.
        if (step == lastDimension) {
            // last allocated dimension holds the elements
            return allocateArrayNoInit(sizeCurrentDim, elementSize);
        } else if (step + 1 == dims.length) {
            // last dimension for sure allocate table of pointers
            return allocateArrayNoInit(sizeCurrentDim, 4);
        } else {
            // allocate new array
            int header = allocateArrayNoInit(sizeCurrentDim, 4);

            // get adress of the last element of the array
            int offset = header + (sizeCurrentDim - 1) * 4;
            // allocate one dimension at a time
            while (offset >= header) {
                // Sub-arrays are allocated from the last slot back to the first, each placed after
                // the previous one on the stack. With dims {2,3} and lastDimension 1, this gives a
                // 2 slot pointer table, then two 3 element arrays, slot 1 filled first.
                int elt =
                        allocateArrayMultiDimNoInit(
                        dims,
                        elementSize,
                        lastDimension,
                        step + 1);

                Memories.setInt(offset, elt);
                offset -= 4;
            }

            return header;
        }
    }

    public int allocateArrayMultiDim(
            int[] dims,
            int elementSize,
            int lastDimension,
            int step) {
        int sizeCurrentDim = dims[step];

        // A pointer table with no sub-arrays is cleared here, while allocateArrayMultiDimNoInit
        // leaves it uninitialized.
        if (step == lastDimension) {
            // last allocated dimension holds the elements
            return allocateArray(sizeCurrentDim, elementSize);
        } else if (step + 1 == dims.length) {
            // last dimension for sure allocate table of pointers
            return allocateArray(sizeCurrentDim, 4);
        } else {
            // allocate new array
            int header = allocateArrayNoInit(sizeCurrentDim, 4);

            // get adress of the last element of the array
            int offset = header + (sizeCurrentDim - 1) * 4;
            // allocate one dimension at a time
            while (offset >= header) {
                // The pointer table above is not cleared, because every slot is written in this
                // loop.
                int elt =
                        allocateArrayMultiDim(
                        dims,
                        elementSize,
                        lastDimension,
                        step + 1);

                Memories.setInt(offset, elt);
                offset -= 4;
            }

            return header;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    private String printStackMemories() {
        StringBuilder sb = new StringBuilder();
        int level = stackPointersPtr;
        int end = bpAlloca;

        int stackPtr = stackPointersPtr;
        do {
            // Index 0 is MEMORIES_PTR, so each frame spans from its saved bpAlloca to the start of
            // the next inner frame.
            int start = stackPointers[stackPtr][0];
            appendFrameDesc(sb, level--, start, end);
            end = start;
            --stackPtr;
        } while (end > allocaStackStart);
        return sb.toString();
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    public String printStackObject(int stackPtr) {
        StringBuilder sb = new StringBuilder();
        int objectPtr = stackPointers[stackPtr][OBJECT_PTR];
        int arrayPtr = stackPointers[stackPtr][ARRAY_PTR];

        // Pointers are top indices, so their differences count the entries pushed since the frame
        // record, with no +1 needed.
        int nbObject = objectsStackPtr - objectPtr + arraysStackPtr - arrayPtr;

        if (nbObject > 0) {
            sb.append("\n").append(nbObject).append(" objects in current frame");
        } else {
            sb.append("\nNo object in current frame");
        }

        for (int i = objectsStackPtr; i > objectPtr; --i) {
            sb.append("\n\t");
            sb.append(i).append(": ");
            sb.append(objectsStack[i].toString());
        }

        for (int i = arraysStackPtr; i > arrayPtr; --i) {
            sb.append("\n\t");
            sb.append(i).append(": ");
            sb.append(arraysStack[i].toString());
        }

        return sb.toString();
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    private void appendFrameDesc(StringBuilder sb, int level, int begin, int end) {
        sb.append("\nFrame ").append(level).append(" [");
        sb.append(begin).append(',').append(end).append("[");

    }

    public void traceEndAllocation() {
        // A pointer other than -1 means objects or arrays were left unfreed; pointer + 1 is their
        // count.
        if (arraysStackPtr != -1) {
            System.err.println("Still " + (arraysStackPtr + 1) + " java Arrays in stack");
        }
        if (objectsStackPtr != -1) {
            System.err.println("Still " + (objectsStackPtr + 1) + " java Objects in stack");
        }
        if (bpAlloca != allocaStackStart) {
            System.err.println(
                    "Still "
                    + (bpAlloca - allocaStackStart)
                    + " bytes not desallocated in stack Memories");
        }
        System.err.println("Max Memories allocated=" + (maxStackSize - allocaStackStart));
    }

    public solriTro.lang.String getName() {
        // Returns a new string on every call, which the caller disposes, as allocateArrayNoInit
        // does.
        return new solriTro.lang.String();
    }

    /** Retrieve the solritro thread running on the given java thread. The idle
     * java thread gives the OS idle thread; an unknown java thread gives null.
     *
     */
    static public solritro.os.Thread getThread(Thread t) {
        if (t == InternOS.getIdleThread()) {
            return solritro.os.OS.getIdleThread();
        }
        return (solritro.os.Thread) javaThreadToSolriTroThread.get(t);
    }

    static public void internInterrupt(solritro.os.Thread thread) {

        // Requires an attached native thread, whose id indexes the java thread table.
        Thread javaThread = solritroThreadIdToJavaThread[thread.nativeThreadId];
        javaThread.interrupt();
    }
}
