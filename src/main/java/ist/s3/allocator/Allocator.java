package ist.s3.allocator;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.SystemOut;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;
import solritro.os.OSSupport;
import solritro.os.Thread;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.bon.ResourceBufferSP;
import ist.s3.heapDump.HeapDumper;
import ist.s3.kf.Feature;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.ArrayS3;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfoSP;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Monitor;
import ist.s3.threads.S3Scheduler;
import ist.s3.threads.S3Thread;
import ist.s3.tool.ObjectInspector;

/**
 * The global allocator managing the Java heap.<br>
 * <i>Garbage collection</i> is made using a <i>copying collector</i>. Live
 * objects are <i>evacuated</i>: the heap is composed of two <i>zones</i> used
 * alternatively, i.e. <i>fromSpace</i> and <i>toSpace</i>. Objects are
 * allocated in <i>toSpace</i>. When a GC cycle occurs, both zones are swapped
 * and all alive objects are copied from <i>fromSpace</i> to the new
 * <i>toSpace</i>.
 */
public class Allocator extends solriTro.lang.Object {

    int counter = 0; // just for printObjectInspector
    ObjectInspector inspector;
    
    /** 
     * When set, the next GC clears all soft references.
     */
    private boolean clearAllSoftReferences;

    /** 
     * Set when the last GC kept at least one soft reference alive.
     */
    private boolean aliveSoftReferences;

    /** 
     * Allowed unused time of a soft reference, in ms per free Kb.
     */
    private long softRefLRUMsPerFreeKb;
    
    /**
     * Allocation areas
     */
    
    public final static int IMMUTABLE_AREA = 3;
    public final static int IMMORTAL_AREA = 2;
    public final static int HEAP_AREA = 1;
    public final static int NOJAVA_AREA = 0;
    
    /**
     * A monitor used to guard access to immortal objects' UID
     */
    private Monitor immortalUIDMonitor;
    
    /**
     * The pool of WeakReference objects to clear.<BR>
     */
    private static final int DEFAULT_POOL_INCR=10;
    private int poolOfWeakReferencesPtr;
    private int poolOfWeakReferences;

    /**
     * True if we are currently running a garbage collection because of a
     * gc command received from native side. False otherwise.
     */
    public static boolean gcFromNative;
    
    /**
     * True while a GC is running.
     */ 
    public static volatile boolean gcIsRunning;
    
    // Statistics
    public int allocated;
    public int nbObjects;
    public boolean doesStatistics;
    public DebugHandles debuggerHandles;

    public Handles handles;
    public S3 vm;                                                   // S3 vm ref.
    public int fromSpaceEnd;
    public int fromSpaceStart;
    public int free;                                                     // free ptr
    public int end;                                           // end of toSpace
    public int toSpace;                                               // start of toSpace
    public int fromSpace;                                                // start of fromSpace

    /**
     * The maximal allowed time for inactivity corresponding to soft references.<br>
     * A value of 1000 means 1&nbsp;s of unused time is allowed per Kb of available
     * free heap
     */
    public final static int DefaultSoftRefLRUMsPerFreeKb = 1000;

    // --- initial handle sizes 
    public final static int MaxDebugHandles = 0x1000;

    public final static int MaxHandles = 0x100;

    public Allocator(S3 vm) {
        this.vm = vm;
        this.fromSpace = S3Memories.HeapFromSpace;
        this.toSpace = S3Memories.HeapToSpace;
        this.end = S3Memories.HeapToSpace + S3Memories.HeapSize;
        // Allocation starts at the bottom of toSpace; both spaces span HeapSize bytes.
        this.free = S3Memories.HeapToSpace;
        this.doesStatistics = true;
        this.fromSpaceStart = S3Memories.HeapFromSpace;
        this.fromSpaceEnd = S3Memories.HeapFromSpace + S3Memories.HeapSize;
        this.handles = new Handles(MaxHandles);
        this.debuggerHandles = new DebugHandles(MaxDebugHandles);
        this.immortalUIDMonitor = new Monitor();
        this.softRefLRUMsPerFreeKb = DefaultSoftRefLRUMsPerFreeKb;
    }

    //------------------------------------------------------------------------
    // Releases the handles and the immortal UID monitor
    //------------------------------------------------------------------------
    @Override
    public void dispose() {
        if (handles != null) {
            handles.dispose();
            handles = null;
        }
        if (debuggerHandles != null) {
            debuggerHandles.dispose();
            debuggerHandles = null;
        }
        // Handles are set to null so a second dispose skips them. The monitor is freed without
        // such a check.
        immortalUIDMonitor.i2j_free();
    }

    /**
     * Ensures that room is available for <code>size</code> bytes on the toSpace
     * heap.
     */
    public boolean ensureCapacity(int size) {
        // A first failure has already run one GC inside tryEnsureCapacity. A second GC is tried
        // only when soft references survived the last one, and reclaimMemory makes that GC clear
        // them all.
        boolean success = tryEnsureCapacity(size);
        if (!success && reclaimMemory()) {
            success = tryEnsureCapacity(size);
        }
        if (!success) {
            if (S3OptionsManager.verbose(9)) {
                S3Messages.println(SolritroStringSupport.internString("<panic>OUT OF MEMORY<panic>"));
            }
            // A native thread has no interpreted current thread, so it gets only the false result
            // and no OutOfMemoryError.
            Interpretor currentThread = S3Scheduler.currentThread();
            if (currentThread != null) {
                currentThread.throwOutOfMemoryError();
            }
            return false;
        }
        return true;
    }

    /**
     * Rounds the request up to a multiple of 4, e.g. 77 bytes reserve 80. Without room, a GC runs
     * here, so the caller must re-read free and any heap address it held before the call.
     */
    private boolean tryEnsureCapacity(int size) {
        int newFree = free + ((size + 0x3) & 0xFFFFFFFC);
        long newFreeLong = S3Memories.securePtr(newFree);
        long endLong = S3Memories.securePtr(end);
        // A negative value means the int sum overflowed, which counts as no room just like passing
        // end.
        if (newFreeLong < 0 || newFreeLong > endLong) {
            if (S3OptionsManager.verbose(9)) {
                S3Messages.print(SolritroStringSupport.internString("\nReclaiming memory .... "));
            }
            flip();
            if (S3OptionsManager.verbose(9)) {
                S3Messages.print((endLong - free) * 4L);
                S3Messages.println(SolritroStringSupport.internString(" bytes reclaimed"));
            }
            // After the flip, free is the first cell after the survivors, so the same rounded size
            // is checked again from there.
            newFreeLong = S3Memories.securePtr(free) + ((size + 0x3) & 0xFFFFFFFC);
            if (newFreeLong > S3Memories.securePtr(end) || newFreeLong < 0) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Unlike ensureCapacity, the current thread is used without a null check, so this must run on
     * an interpreted thread.
     */
    public static void throwOutOfMemoryError(int allocationArea){
        Interpretor currentThread = S3Scheduler.currentThread();
        currentThread.overflow = true;
        currentThread.throwOutOfMemoryError();
    }

    /**
     * Allocates an application array in the heap area.
     */
    public int allocateArray(int arrayId, int eltId, int length) {
        return allocateArray(arrayId, eltId, length, HEAP_AREA);
    }
    
    public int allocateArray(int arrayId, int eltId, int length,
            int allocationArea) {
        return allocateArray(arrayId, eltId, length, allocationArea, true);
    }

    public int allocateArray(int arrayId, int eltId, int length,
            int allocationArea, boolean simulatedMemory) {
        // data length plus the 76-byte array header
        int size = NativeInterface.compactedLength(eltId, length) + 76;
        // A negative total means compactedLength plus the header overflowed int; the request is
        // refused before any simulated or real allocation.
        if (size < 0) {
            S3Scheduler.currentThread().throwOutOfMemoryError();
            return 0;
        }
        // With simulatedMemory false, the simulated size stored in the header stays 0.
        int simulatedSize = 0;
        if(simulatedMemory){
            simulatedSize = MemorySimulation.allocateArray(arrayId,
                    eltId, length, allocationArea);
            if(simulatedSize < 0){
                throwOutOfMemoryError(allocationArea);
                return 0;
            }
        }
        int result = allocate(size, arrayId);
        if(result == 0){
            return 0;
        }
        // The word at offset 68 of the header holds the simulated size, e.g. for a later
        // MemorySimulation.copy.
        Memories.intMemory[(result + 68) >> 2] =
                simulatedSize;
        if (EventLogger.NeedAllocationInfo) {
            EventLogger.allocateArray(S3Scheduler.currentThread(), arrayId, eltId, length);
        }
        return result;
    }

    /**
     * Allocates an application object in the heap area.
     */
    public int allocateObject(int size, int clazz) {
        return allocateObject(size, clazz, HEAP_AREA);
    }
    
    public int allocateObject(int size, int clazz, int allocationArea) {
        int simulatedSize = MemorySimulation.allocateObject(clazz,
                allocationArea);
        if(simulatedSize < 0){
            throwOutOfMemoryError(allocationArea);
            return 0;
        }
        int result = allocate(size, clazz);
        if(result == 0){
            return 0;
        }
        Memories.intMemory[(result + 68) >> 2] =
                simulatedSize;
        if (EventLogger.NeedAllocationInfo) {
            EventLogger.allocateObject(S3Scheduler.currentThread(), clazz);
        }
        return result;
    }

    /**
     * Clones an object or an array. The source object is passed pinned so that
     * it can be found again after a GC during the allocation.
     */
    public int clone(int object, int pinnedObject) {
        Type objectType = NativeInterface.getTypeFromId(Memories
                .intMemory[(object + 4) >> 2]);
        int clone;
        if (objectType.isArray()) {
            int array = object;
            ArrayS3 arrayType = (ArrayS3) objectType;
            // The source class word and array length (offset 72) are read before allocating. The
            // allocation may move the source, so these values must not be re-read from object
            // afterwards.
            clone = allocateArray(Memories.intMemory[(object + 4) >> 2], arrayType.elementsTypeId,
                    Memories.intMemory[(array + 72) >> 2]);
        } else {
            clone = allocateObject(Memories.intMemory[(object + 0) >> 2],
                    Memories.intMemory[(object + 4) >> 2]);
        }
        if (clone != 0) {
            // re-get the pinned object in case of moving GC during allocation
            object = NativeInterface.pinnedObject(pinnedObject);
            // The 72-byte header is skipped, so the clone keeps the size, class and simulated size
            // written by its own allocation.
            copyData(object, clone, false);
        }
        return clone;
    }

    /**
     * The size word at offset 0 counts the whole object including its header. Without the header,
     * e.g. a 100-byte object copies 28 bytes of data from offset 72.
     */
    public static void copyData(int source, int target, boolean includingHeader) {
        int sourceAddress = source, targetAddress = target;
        int size = Memories.intMemory[(source + 0) >> 2];
        if (!includingHeader) {
            sourceAddress = source + 72; // + 0x48 for
            // arrays and
            // objects
            targetAddress = target + 72;
            size = size - 72;
        }
        Memories.memcpy(S3Memories.Heap, sourceAddress, S3Memories.Heap, targetAddress, size);
    }

    /**
     * Allocate a chunk of memory of length <code>size</code> on the internal
     * heap and sets its class field to <code>clazz</code>, synchronized with GC.
     */
    private int allocate(int size, int clazz) {
        Interpretor currentThread = S3Scheduler.currentThread();
        // The flag is raised before blocking on the monitor, so a flipping thread that holds the
        // monitor sees this thread as ready for GC instead of busy-waiting on it forever.
        currentThread.isWaitingForGC = true;
        Monitor allocationMonitor = S3Scheduler.monitorAllocation;
        allocationMonitor.enter();
        try {
            // Once the monitor is held, this thread can no longer take part in a running GC, so it
            // stops counting as waiting.
            currentThread.isWaitingForGC = false;
            int result = allocateNotSafe(size, clazz);
            return result;
        } finally {
            allocationMonitor.exit();
        }
    }

    /**
     * Allocate a chunk of memory of length <code>size</code> on the internal heap
     * and sets its class field to <code>clazz</code>. This method is not
     * synchronized with GC: the caller must hold the allocation monitor.
     */
    public int allocateNotSafe(int size, int clazz) {
        // i2j_return frees every alloca allocation made after this point, including the char
        // arrays of the verbose trace.
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        if (S3OptionsManager.verbose(9)) {
            SystemOut.print(new solriTro.lang.StringBuilder().append(SolritroStringSupport.internString("Allocate "))
                    .append(size).append(SolritroStringSupport.internString(" bytes for type ")).toStringAndFree());
            Type t = NativeInterface.getTypeFromId(clazz);
            if (!t.isArray()) {
                int length = vm.symbols.charsLength(t.name);
                int bytes = Thread.currentThread().allocateArray(length, 2);
                vm.symbols.chars__I_3C(t.name, bytes);
                for (int i = 0; i < length; i++) {
                    SystemOut.print(Memories.getChar(bytes + (i * 2)));
                }
                SystemOut.println();
            } else {
                ArrayS3 array = (ArrayS3) t;
                int length = vm.symbols.charsLength(array.descriptor());
                int bytes = Thread.currentThread().allocateArray(length, 2);
                vm.symbols.chars__I_3C(array.descriptor(), bytes);
                for (int i = 0; i < length; i++) {
                    SystemOut.print(Memories.getChar(bytes + (i * 2)));
                }
                SystemOut.println();
            }
        }
        // ensureCapacity may flip, so the address and the new free pointer are only computed after
        // it, from the current free.
        if (!ensureCapacity(size)) {
            return SolritroRuntimeSupport.i2j_return(0, allocaPtr);
        }
        int newFree = free + ((size + 3) & 0xFFFFFFFC);
        int addr = free;
        // The header is zeroed first so that only size and class are set by ObjectSP.init and
        // every other header word starts at 0.
        resetObjectHeader(addr);
        ObjectSP.init(addr, size, clazz);
        // Everything from the end of the 72-byte header up to the new free, padding included, is
        // zeroed below, so fields start as 0 or null.
        free = newFree;
        long addrLong = S3Memories.securePtr(addr);
        long securePtr = S3Memories.securePtr(free);
        // clear the object data after the header
        {
            long start = addrLong + 0x48;
            Memories.memclear(toSpace, (int) start, (int) (securePtr - start));
        }
        if (doesStatistics) {
            nbObjects++;
            // Statistics count the rounded size, the same amount free moved by.
            int statSize = ((size + 0x3) & 0xFFFFFFFC);
            allocated += statSize;
        }
        return SolritroRuntimeSupport.i2j_return((int) addrLong, allocaPtr);
    }

    /**
     * Tries to make more memory reclaimable by the next GC.
     * 
     * @return true if a new GC may free more memory
     */
    public boolean reclaimMemory() {
        /*
         * look for soft references currently alive
         */
        if (softRefReclaimMemory()) {
            return true;
        }
        return false;
    }

    /**
     * 72 bytes is the full object header (18 words).
     */
    public static void resetObjectHeader(int objPtr) {
        Memories.memclear(Memories.ram(), objPtr, 72);
    }

    // Flip ---------------------------------------------------------------------

    /**
     * Return an object copied. If object is already copied, then return the new
     * address.
     */
    public int copy(int ptr) {
        // Null stays null. Only addresses inside fromSpace are moved; any other address is
        // returned as it is.
        if (ptr == 0)
            return 0;
        long ptrLong = S3Memories.securePtr(ptr);
        int object = (int) ptrLong;
        long fromSpaceStartLong = S3Memories.securePtr(fromSpaceStart);
        long fromSpaceEndLong = S3Memories.securePtr(fromSpaceEnd);
        // A forwarded object returns its new address, so each object is copied once and shared
        // references stay shared after the GC.
        if (ptrLong >= fromSpaceStartLong && ptrLong < fromSpaceEndLong) {
            // ptr in FromSpace, so a ptr has to be changed.
            if (forwarded((int) ptrLong)) {
                return forwardingAddress((int) ptrLong);
            }
            
            MemorySimulation.copy(object);
            
            // if the object has not been moved yet
            int addr = free;
            // The copy goes to free, so survivors pack densely in copy order, which is the order
            // scanGreyObject later walks.
            move((int) ptrLong, addr);
            // The size must be read before setForwardingAddress, which overwrites the size word
            // with 0.
            free += (Memories.intMemory[object + 0 >> 2] + 0x3) & 0xFFFFFFFC;
            setForwardingAddress((int) ptrLong, addr);
            return addr;
        }
        return (int) ptrLong;
    }

    /**
     * Before starting the GC, a busy-wait loop is performed, which will wait
     * until all threads are waiting on the lock that allocation and GC
     * synchronized for.
     */
    private void waitAllThreadsReadyForGC() {
        // Busy-waits under the scheduler monitor, so the thread list does not change while it is
        // scanned. Indices run from allThreadsPtr down to 0.
        Interpretor[] threads = S3Scheduler.allThreads;
        boolean oneThreadIsNotWaiting = true;
        while (oneThreadIsNotWaiting) {
            oneThreadIsNotWaiting = false;
            Monitor schedulerMonitor = S3Scheduler.monitorScheduler;
            schedulerMonitor.enter();
            try {
                for (int i = S3Scheduler.allThreadsPtr + 1; --i >= 0;) {
                    Interpretor t = threads[i];
                    int state = t.getState();
                    // A thread counts as ready if it is in one of the listed states, inside a
                    // blocking operation or queued on an allocation. One thread in any other state
                    // restarts the whole scan.
                    if (!(state == 2
                            || state == 3
                            || state == 6
                            || t.isOnBlockingOp || t.isWaitingForGC)) {
                        oneThreadIsNotWaiting = true;
                        break;
                    }
                }
            } finally {
                schedulerMonitor.exit();
            }
        }
    }

    /**
     * After the GC, notifies the threads waiting on the GC monitor until no
     * thread is still waiting for GC.
     */
    private void ensureAllThreadsReadyAfterGC() {
        // Sleeps 1 ms before each check. Each round notifies the GC monitor once if a thread still
        // flags isWaitingForGC and is not in state 4. The loop ends only when no such thread
        // remains.
        Interpretor[] threads = S3Scheduler.allThreads;
        boolean oneThreadIsWaiting = true;
        while (oneThreadIsWaiting) {
            Thread.sleep(1);
            oneThreadIsWaiting = false;
            for (int i = S3Scheduler.allThreadsPtr + 1; --i >= 0;) {
                Interpretor t = threads[i];
                if (!t.isWaitingForGC) {
                    continue;
                }
                if (t.getState()
                        == 4) {
                    continue;
                }
                oneThreadIsWaiting = true;
                Monitor gcMonitor = S3Scheduler.monitorGC;
                gcMonitor.enter();
                try {
                    // notify all threads waiting on the GC monitor
                    S3Scheduler.monitorGC.i2j_notifyAll();
                } finally {
                    gcMonitor.exit();
                }
                break;
            }
        }
    }

    /**
     * Copies the objects referenced by the statics.
     */
    private void scanStatics() {
        // Scan Interpretor statics
        int staticsIndex = S3Memories.Statics;
        // Every word from Statics up to and including staticsBottomPtr is passed to copy, so this
        // area may only hold references or values outside fromSpace.
        int staticsEnd = vm.staticsBottomPtr;
        long staticsIndexLong = S3Memories.securePtr(staticsIndex);
        long staticsEndLong = S3Memories.securePtr(staticsEnd);
        while (staticsIndexLong <= staticsEndLong) {
            int staticAddr = (int) staticsIndexLong;
            int ptr = Memories.intMemory[(staticAddr) >> 2];
            Memories.intMemory[(staticAddr) >> 2] = copy(ptr);
            staticsIndexLong += 4L;
        }
        if (S3.INSTANCE.isKfEnabled) {
            S3.INSTANCE.kernel.gcScan(this);
        }
    }

    private void scanOutOfMemoryError(){
        Loader[] allLoaders = vm.allLoaders;
        int length = allLoaders.length;
        int i = length;
        while (--i >= 0) {
            allLoaders[i].copyOutOfMemoryError();
        }
    }

    /**
     * Copy the objects held by monitors.
     */
    private void scanMonitors() {
        S3Monitor[] monitors = S3Scheduler.AllMonitors;
        int i = monitors.length;
        while (--i >= 0) {
            S3Monitor monitor = monitors[i];
            if (monitor != null) {
                // Only the application monitor object reference is updated; empty slots are
                // skipped.
                monitor.appMonitor = copy(monitor.appMonitor);
            }
        }
    }

    private void scanJavaThread() {
        // scan Java threads on both stack and javaThread
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        Interpretor[] all = S3Scheduler.allThreads;
        int threadsPtr = S3Scheduler.allThreadsPtr + 1;
        int i = threadsPtr;
        while (--i >= 0) {
            Interpretor thread = all[i];
            int applicationThread = thread.applicationThread;
            if (applicationThread != 0) {
                thread.applicationThread = copy(applicationThread);
                // The first field after the 72-byte header of the thread object is rewritten with
                // the object's own new address.
                Memories.intMemory[((thread.applicationThread + 0x48) >> 2)] = thread.applicationThread;
                thread.exceptionObject = copy(thread.exceptionObject);
                thread.externalException = copy(thread.externalException);
            }
        }
        // The copy action lives in the alloca area and is released by freeAllocaObjects below,
        // after every stack has been walked.
        WalkStackAction walkStackAction = (WalkStackActionCopy) Thread
                .currentThread().alloca(new WalkStackActionCopy(this));
        i = threadsPtr;
        while (--i >= 0) {
            if (all[i].isAlive()) {
                // scan only if alive
                walkStack(all[i], walkStackAction);
            }
        }
        Thread.currentThread().freeAllocaObjects(allocaPtr);
    }

    private void scanLoaders() {
        Loader[] loaders = S3.INSTANCE.allLoaders;
        if (loaders != null) {
            int i = loaders.length;
            while (--i >= 0) {
                loaders[i].gcScan(this);
            }
        }
    }

    private void scanFeatures() {
        Feature[] features = S3.INSTANCE.features;
        if (features != null) {
            int i = features.length;
            while (--i >= 0) {
                features[i].gcScan(this);
            }
        }
    }

    /**
     * Creates a new pool of WeakReference.
     * 
     * @param javaLangRefWeakReference
     *            WeakReference class. null if not in the bootstrap classpath.
     * @param javaLangRefSoftReference
     *            SoftReference class. null if not in the bootstrap classpath.
     */
    private void newPoolOfWeakReference(Type javaLangRefWeakReference,
            Type javaLangRefSoftReference) {
        // The pool is only allocated when a reference class is loaded. Otherwise no object is ever
        // added, because isAReferenceToClear then always returns false.
        if (javaLangRefWeakReference != null || javaLangRefSoftReference != null) {
            poolOfWeakReferences = SolritroRuntimeSupport.allocateArrayNoInit(
                    DEFAULT_POOL_INCR, 4);
        }
        // -1 means the pool is empty; the index always points at the last stored entry.
        poolOfWeakReferencesPtr=-1;
    }

    /**
     * Adds a weak reference to the pool of weak references.
     */
    private void addToPoolOfWeakReference(int wRef){
        // The capacity is the array length word just before the array. When full, e.g. 10 entries
        // and index 9, the pool grows to 20 and the next entry goes to index 10.
        if (poolOfWeakReferencesPtr == Memories
                .intMemory[(poolOfWeakReferences - 4) >>2]
                - 1) {
            int size = Memories.intMemory[(poolOfWeakReferences - 4) >>2];
            int newPool = SolritroRuntimeSupport.allocateArrayNoInit(size
                    + DEFAULT_POOL_INCR, 4);
            Array.copy32Bits(poolOfWeakReferences, 0, newPool, 0, size);
            SolritroRuntimeSupport.free(poolOfWeakReferences);
            poolOfWeakReferences=newPool;
        }
        // Pre-increment: the entry is written at the first unused slot.
        Memories.setInt(poolOfWeakReferences + ++poolOfWeakReferencesPtr
                * 4, wRef);
    }

    /**
     * Destroys the pool of weak reference.
     */
    private void disposePoolOfWeakReference() {
        if (poolOfWeakReferences != 0) {
            SolritroRuntimeSupport.free(poolOfWeakReferences);
            poolOfWeakReferences = 0;
        }
    }

    /**
     * Cheney scan: objects between the scan pointer and free are grey. Copying their fields moves
     * free forward, so free is re-read on every pass. The scan ends when scanning catches up with
     * copying.
     */
    private void scanGreyObject(int firstToSpace, Type javaLangRefWeakReference,
            Type javaLangRefSoftReference) {
        
        /* for each grey objects */
        int objSize;
        long scanLong = S3Memories.securePtr(firstToSpace);
        while (scanLong < S3Memories.securePtr(free)) {
            int scanned = (int) scanLong;
            objSize = Memories.intMemory[scanned + 0 >> 2];
            Type type = NativeInterface.getTypeFromId(Memories
                    .intMemory[scanned + 4 >> 2]);
            // copy references held in the header
            Memories.intMemory[scanned + 24 >> 2] = copy(Memories
                    .intMemory[scanned + 24 >> 2]);
            // Header words 24 and 28 are references held outside the referenceness table.
            Memories.intMemory[scanned + 28 >> 2] = copy(Memories
                    .intMemory[scanned + 28 >> 2]);
            if (type.isClass()) {
                // referenceness has one byte per word of the object, counted from the start of the
                // object; its length is the word before it. A nonzero byte marks a reference.
                int referenceness = ((ist.s3.load.Class) type).referenceness;

                boolean isAReferenceToClear = isAReferenceToClear(scanned,
                        type, javaLangRefWeakReference,
                        javaLangRefSoftReference);
                // Byte 18 covers offset 72, the referent field. Zeroing it keeps the referent from
                // being copied through this reference.
                if (isAReferenceToClear) {
                    // If it is a ref to clear, don't copy its referent
                    // (and the objects it points to) and
                    Memories.byteMemory[referenceness + 18] = 0;
                    // keep it in pool (so to update it when GC is over).
                    if(Memories.getInt(scanned + 72) != 0){
                        // A reference with a null referent has nothing to clear and stays out of
                        // the pool.
                        addToPoolOfWeakReference(scanned);
                    }
                }

                // need to copy data of fields
                int i = Memories.intMemory[referenceness - 4 >> 2];
                while (--i >= 0) {
                    if (Memories.byteMemory[referenceness + i * 1] == 0) {
                        continue; // not a reference
                    }
                    int ptr = Memories.intMemory[(int) scanLong + i * 4 >> 2];
                    Memories.intMemory[(int) scanLong + i * 4 >> 2] = copy(ptr);
                }

                if (isAReferenceToClear) {
                    // The referenceness table is shared by all instances of the class, so the
                    // referent byte must be restored before the next object is scanned.
                    Memories.byteMemory[referenceness + 18] = 1;
                }

            } else if (!type.isArrayOfBaseType()) {
                // need to copy data of array
                // elements start after the 76-byte array header
                for (int i = objSize - 4; i >= 76; i -= 4) {
                    // Array elements are scanned from the last one down to offset 76, the first
                    // element after the array header.
                    int ptr = Memories.intMemory[(int) scanLong + i >> 2];
                    Memories.intMemory[(int) scanLong + i >> 2] = copy(ptr);
                }
            }
            // Steps over the object with the same 4-byte rounding that allocation used.
            scanLong += (objSize + 3) & 0xFFFFFFFC;
        }
    }
    

    private boolean isAReferenceToClear(int obj, Type objType, Type javaLangRefWeakReference, Type javaLangRefSoftReference){
        boolean isWeakReference = javaLangRefWeakReference != null
                && objType.checkcast(javaLangRefWeakReference);
        // checkcast also matches subclasses, so subclasses of WeakReference are cleared too.
        if (isWeakReference) { // a weak reference is always cleared
            return true;
        }
        // If it is a softReference, clear it only if unused for too long
        boolean isSoftReference = javaLangRefSoftReference != null
                && objType.checkcast(javaLangRefSoftReference);
        if (isSoftReference) { 
            if(clearAllSoftReferences){ // really clear as last chance
                return true;
            }
            int softRef = obj;
            // referent already cleared
            if (Memories.getInt(softRef + 72) == 0) {
                // A soft reference whose referent is already null is neither cleared nor counted
                // as alive.
                return false;
            }
            long currentTime = OSSupport.currentTime();
            // The long at offset 92 is taken as the last use time of the soft reference.
            long unusedTime = (currentTime - Memories.getLong(softRef + 92));
            if (unusedTime > getSoftRefMaxAllowedUnusedTime()) {
                return true;
            }
            // A soft reference kept alive arms reclaimMemory, so that under memory pressure the
            // next GC clears all soft references.
            aliveSoftReferences = true;
        }
        return false;
    }

    private long getSoftRefMaxAllowedUnusedTime(){
        long freeMem = MemorySimulation.getFreeMemoryAfterLastGC();
        // Free memory over 1024 gives Kb, times the allowed ms per Kb: with 524288 free and the
        // default 1000, a referent may stay unused for 512000 ms.
        long maxAllowedUnusedTime = (freeMem * softRefLRUMsPerFreeKb) / 1024;
        return maxAllowedUnusedTime;
    }
    
    private void softRefGCStart(){
        aliveSoftReferences = false;
    }
    
    private void softRefGCEnd(){
        // clearAllSoftReferences holds for a single GC only.
        clearAllSoftReferences = false;
    }

    private boolean softRefReclaimMemory(){
        if (aliveSoftReferences) { // next GC clears all soft references
            clearAllSoftReferences = true;
            return true;
        }
        return false;
    }
    
    /**
     * Update enqueued WeakReference
     */
    private void updateEnqueuedWeakReference(){
        Type ejSniAutoCloseWeakRef = vm.kernelLoader
                .typeNamedNoLoad(JavaSymbols.ejSniAutoCloseWeakRef);
        // Each pool entry has a non-null referent at offset 72, as addToPoolOfWeakReference
        // requires.
        int i= poolOfWeakReferencesPtr + 1;
        while (--i>=0) {
            int wRef = Memories.getInt(poolOfWeakReferences + i * 4);
            // header is 18 words long
            int ref=Memories.getInt(wRef + 72);
            // if not an internString
            if ( ! ObjectSP.isInternString__List_s3_allocator_ObjectSP_2(ref)) {
                // A size word of 0 in the old copy of the referent shows it was reached through
                // another path. In that case the reference keeps the new address.
                if (forwarded__List_s3_allocator_ObjectSP_2(ref)) { // copied to other space, keep it by
                    // updating the ref field
                    Memories.setInt(wRef + 72,
                            forwardingAddress__List_s3_allocator_ObjectSP_2(ref));
                } else { // not copied, clear it by putting 0 and enqueued
                    // reference
                    Memories.setInt(wRef + 72, 0); // putting to null
                    int queue=Memories.getInt(wRef + 80);
                    if(queue != 0){
                        // add this reference in the pending list
                        int previousHead=Memories.getInt(queue + 72);
                        // The reference is pushed at the head of the queue's list at offset 72 and
                        // linked to the old head through offset 84.
                        Memories.setInt(queue + 72, wRef);
                        Memories.setInt(wRef + 84, previousHead);
                        Memories.intMemory[(wRef + 88)>>2]=1; // set enqueued
                        // An enqueued reference keeps its pool slot so updateReferenceQueue can
                        // notify its queue; every other slot is zeroed below.
                        continue;
                    } else {
                        updateSniAutoCloseRefOnClear(ejSniAutoCloseWeakRef, wRef);
                    }
                }
            }
            Memories.setInt(poolOfWeakReferences + i * 4, 0);
        }
    }
    
    /**
     * If the (ref) is a AutoCloseWeakRef, then autocloses the native
     * resource it holds.
     * 
     * @param ejSniAutoCloseWeakRef
     *            the <code>ej.sni.AutoCloseWeakRef</code> or null if not
     *            loaded.
     * @param weakReference
     *            the cleared weak reference
     */
    public void updateSniAutoCloseRefOnClear(Type ejSniAutoCloseWeakRef,
            int weakReference) {
        Type objType = NativeInterface.getTypeFromId(Memories
                .intMemory[weakReference + 4 >> 2]);
        boolean isAutoCloseWeakRef = ejSniAutoCloseWeakRef != null
                && objType.checkcast(ejSniAutoCloseWeakRef);
        if (isAutoCloseWeakRef) {
            int autocloseRef = (int)(weakReference);
            int nativeResource = Memories.getInt(
                    autocloseRef + 92);
            // The handle at offset 92 is zeroed after closing, so the native resource is closed
            // only once.
            if (nativeResource != 0) {
                S3.INSTANCE.nativeResourceManager
                        .closeAndUnregisterNativeResource(nativeResource);
                Memories.setInt(autocloseRef
                        + 92, 0);
            }
        }
    }
    
    /**
     * Update references queues
     * @param currentThread
     */
    private void updateReferenceQueue(S3InterpretedThread currentThread){
        int i= poolOfWeakReferencesPtr + 1;
        while (--i>=0) {
            int eWRef = Memories.getInt(poolOfWeakReferences + i * 4);
            if(eWRef != 0){
                int referenceQueue=Memories.getInt(eWRef + 80);
                // put to null to avoid this set of references
                // to be referenced here again (and again).
                Memories.setInt(eWRef + 80, 0);
                    
                // The queue's monitor object is at offset 76. Waiters are woken while the monitor
                // is held, as the notify requires.
                int monitor=Memories.getInt(referenceQueue + 76);
                currentThread.monitorenter__List_s3_allocator_ObjectSP_2(monitor);
                currentThread.notifyObject(monitor, false);
                currentThread.monitorexit__List_s3_allocator_ObjectSP_2(monitor);
                    
                // remove reference to queue from any other
                // references fields
                Memories.setInt(poolOfWeakReferences + i * 4, 0);
                // Entries left in the pool share the same queue are cleared here, so each queue is
                // notified once per GC.
                int j=i;
                while(--j>=0){
                    int elt=Memories.getInt(poolOfWeakReferences + j * 4);
                    if(elt != 0 && Memories.getInt(elt + 80) == referenceQueue){
                        Memories.setInt(elt + 80, 0);
                        Memories.setInt(poolOfWeakReferences + j * 4, 0);
                    }
                }
            }
            
        }
        // The pool is freed here, so the next GC starts a new one.
        disposePoolOfWeakReference();        
    }

    // --- entry of the Flip algorithm
    public void flip() {
        // The reference classes are looked up without loading. A class that was never loaded gives
        // null, and then no reference of that kind is cleared.
        Type javaLangRefWeakReference = vm.kernelLoader
                .typeNamedNoLoad(JavaSymbols.JavaLangRefWeakReference);
        Type javaLangRefSoftReference = vm.kernelLoader
                .typeNamedNoLoad(JavaSymbols.JavaLangRefSoftReference);

        S3Thread currentThread = S3Scheduler.currentInterpretedOrNativeThread();
        
        S3Scheduler.removePotentialTerminatedThread(currentThread);
        // Same protocol as allocate: two threads flipping at once do not wait for each other while
        // one is blocked on the allocation monitor.
        currentThread.isWaitingForGC = true;
        Monitor allocationMonitor = S3Scheduler.monitorAllocation;
        allocationMonitor.enter();
        try {
            currentThread.isWaitingForGC = false;
            gcIsRunning = true;
            
            // aliveSoftReferences must be reset before scanning, since isAReferenceToClear sets it
            // during this GC.
            softRefGCStart();
            
            waitAllThreadsReadyForGC();
            
            newPoolOfWeakReference(javaLangRefWeakReference,
                    javaLangRefSoftReference);

            MemorySimulation.gcStarts();

            Monitor gcMonitor = S3Scheduler.monitorGC;
            gcMonitor.enter();
            try {
                // swap toSpace and fromSpace
                int tmp = fromSpace;
                // After the swap, the survivors of the previous toSpace are the fromSpace to
                // evacuate. fromSpaceStart and fromSpaceEnd give copy its range test.
                fromSpace = toSpace;
                toSpace = tmp;
                end = toSpace + S3Memories.HeapSize;
                fromSpaceStart = fromSpace;
                fromSpaceEnd = fromSpace + S3Memories.HeapSize;
                // the free pointer is on the first free cell of toSPace
                int scan = free = toSpace;
                // All roots are copied first. Their targets then sit between scan and free, and
                // scanGreyObject walks them transitively.
                scanStatics();
                scanOutOfMemoryError();
                scanMonitors();
                handles.flipPinnedObjects(this);
                scanJavaThread();
                scanLoaders();
                scanFeatures();
                debuggerHandles.gcScan(this);
                ResourceBufferSP.gcScan(this);
                scanGreyObject(scan, javaLangRefWeakReference,
                        javaLangRefSoftReference);
                // Must follow the grey scan: only once every reachable object is copied is it
                // known whether a referent survived.
                updateEnqueuedWeakReference();
                if (S3ApplicationMode.optionsManager.inspectHeap
                        && gcFromNative) {
                    HeapDumper.dump();
                }
                // Receives the old fromSpace bounds, which now hold only forwarded or dead
                // objects.
                debuggerHandles.gcIsDone(fromSpaceStart, fromSpaceEnd);
                // gcIsRunning is cleared and waiters are notified while the GC monitor is still
                // held.
                gcIsRunning = false;
                
                // wake up the threads waiting for the end of GC
                S3Scheduler.monitorGC.i2j_notifyAll();
                
                if(EventLogger.LogSystem){
                    EventLogger.gcEnds(false);
                }
            } finally {
                gcMonitor.exit();
            }

            softRefGCEnd();

            MemorySimulation.gcEnds();

            // reference queues are notified from an interpreted thread only
            if(currentThread instanceof S3InterpretedThread){
                // Queue monitors are entered through an interpreted thread. From a native thread,
                // waiters are not notified in this GC.
                updateReferenceQueue((S3InterpretedThread)currentThread);
            }
            // wait until no thread is still waiting for GC
            ensureAllThreadsReadyAfterGC();
        } finally {
            allocationMonitor.exit();
        }
    }

    public void printObjectInspector(int ptr) {
        // The allocation monitor keeps a GC from moving objects while they are inspected.
        Monitor allocationMonitor = S3Scheduler.monitorAllocation;
        allocationMonitor.enter();
        try {
            if (ptr != 0) {
                if (inspector == null) {
                    int depth = 10;
                    if (depth <= 0) {
                        inspector = new ObjectInspector(ptr);
                    } else {
                        inspector = new ObjectInspector(ptr, depth);
                    }
                } else {
                    inspector.root = ptr;
                    inspector.loader =
                            NativeInterface.getLoaderFromId(Memories.intMemory[
                                    ptr + 4 >> 2]);
                    inspector.computeFrames();
                }
                int lastVisitedPtr = inspector.previous.at(ptr);
                S3Messages.printlnFree(new solriTro.lang.StringBuilder().append(
                        SolritroStringSupport.internString("\n=============== Root #")).append(++counter).append(
                        SolritroStringSupport.internString(": Object #")).append(lastVisitedPtr).append(
                        SolritroStringSupport.internString(" ===============")).toStringAndFree());
                S3Messages.printlnFree(inspector.toStringPtr(ptr));
            }
        } finally {
            allocationMonitor.exit();
        }
    }

    /**
     * @return true if forwarding address is set
     */
    public boolean forwarded(int ptr) {
        return forwarded__List_s3_allocator_ObjectSP_2(ptr);
    }

    public boolean forwarded__List_s3_allocator_ObjectSP_2(int obj) {
        // A live object never has a size of 0 since its header alone is 72 bytes, so 0 marks a
        // forwarded object.
        return Memories.intMemory[obj + 0 >> 2] == 0;
    }

    /**
     * @return the forwarding address
     */
    public int forwardingAddress(int ptr) {
        return forwardingAddress__List_s3_allocator_ObjectSP_2(ptr);
    }

    public int forwardingAddress__List_s3_allocator_ObjectSP_2(int obj) {
        // Only meaningful after forwarded returned true; the class word then holds the new
        // address.
        return Memories.intMemory[obj + 4 >> 2];
    }

    /**
     * Copies the object at addr1 to addr2.
     */
    public void move(int addr1, int addr2) {
        Memories.memcpy(fromSpace, addr1, fromSpace, addr2,
                Memories.intMemory[addr1 + 0 >> 2]);
    }

    /**
     * Set the forwarding address
     */
    public void setForwardingAddress(int ptr, int addr) {
        int object = ptr;
        // The size word becomes 0 and the class word the new address, so the old header can no
        // longer describe the object. move must have run before.
        Memories.intMemory[object + 0 >> 2] = 0;
        Memories.intMemory[object + 4 >> 2] = addr;
        debuggerHandles.setForwardingAddress(ptr, addr);
    }

    @Override
    public String toString() {
        return SolritroStringSupport.toStringAndFree(i2j_toString());
    }

    public solriTro.lang.String i2j_toString() {
        solriTro.lang.StringBuilder stream = new solriTro.lang.StringBuilder();
        stream.append(SolritroStringSupport.internString("\ntoSpace size : ["));
        stream.append(toSpace);
        stream.append(SolritroStringSupport.internString("..."));
        stream.append((toSpace + S3Memories.HeapSize));
        stream.append(SolritroStringSupport.internString("] size="));
        stream.append(S3Memories.HeapSize);
        stream.append(SolritroStringSupport.internString("\nfromSpace size : ["));
        stream.append(fromSpace);
        stream.append(SolritroStringSupport.internString("..."));
        stream.append((fromSpace + S3Memories.HeapSize));
        stream.append(SolritroStringSupport.internString("] size="));
        stream.append(S3Memories.HeapSize);
        stream.append(SolritroStringSupport.internString("\nfree_space="));
        stream.append(((toSpace + S3Memories.HeapSize) - free));
        stream.append(SolritroStringSupport.internString(" (free="));
        stream.append(free);
        stream.append(SolritroStringSupport.internString(")"));
        return stream.i2j_toString();
    }

    // ------------- stack iterator used especially for flip

    public void walkStack(Interpretor thread, WalkStackAction action) {
        // Frame layout read below, from a frame base bp: +4 caller bp, +12 caller ip, +24 method
        // info, +32 head of the alloca object list, +44 first operand stack slot. Locals lie just
        // below bp.
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        
        long currentSp = thread.sp;
        long currentBp = thread.bp;
        long currentIp = thread.ip;
        thread.lastGcIp = currentIp;
        int stack = thread.stack;
        long referenceness;
        if (currentBp != 0) {
            // A negative bp is stored negated and is turned back into the address before use.
            if (currentBp < 0) { // means a computation has to be done
                currentBp = -currentBp;
            }
            referenceness = thread.referencenessAtOpcode(currentIp, currentBp);
        } else { // no referenceness if no bp
            referenceness = 0;
        }
        // Buffer for two 64-bit local reference maps.
        int referenceMaps = Thread.currentThread().allocateArrayNoInit(2, 8);

        LOOP: {
            while (currentBp != 0) {
                int currentConventionCallSP = (int) currentBp;
                if(!action.browseFrame(currentConventionCallSP)){
                    break LOOP;
                }
                //
                // allocations (alloca/mark/release-allocaobjects)
                //
                int allocaObj = Memories.intMemory[currentConventionCallSP + 32 >> 2];
                // Alloca objects of the frame are chained through offset 16 until 0.
                while (allocaObj != 0) {
                    if (!action.browseAllocaReference(allocaObj)) {
                        break LOOP;
                    }
                    allocaObj = Memories.intMemory[allocaObj + 16 >> 2];
                }
                
                //
                // 1/ operand stack
                //
                int shift = 1;
                // One referenceness bit per 4-byte operand stack slot, lowest bit for the slot at
                // bp+44, up to and including sp.
                for (long ptr = currentBp + 44; ptr <= currentSp; ptr += 4) {
                    // test if it is a reference
                    if ((referenceness & shift) != 0
                            && (!action.browseReference((int) ptr))) {
                        break LOOP;
                    }
                    shift <<= 1;
                }
                // 2/ locals

                // read the map for reference
                long maddr = Memories.getLong(currentConventionCallSP
                        + 24);
                int methodInfoSP = (int) maddr;
                MethodInfoSP.getLocalReferenceMap(methodInfoSP, referenceMaps);
                int
                        currentMaxLocals = Memories.intMemory[methodInfoSP + 4 >> 2];
                // current ptr is at the beginning of the locals
                long ptr = currentBp - (currentMaxLocals * 4);
                // A new 64-bit map is loaded after every 64 locals.
                int referenceMapIndex = 0;
                int remainingReferenceInMap = 0;
                // each map holds one bit per local, the lowest bit for the first local
                int i = currentMaxLocals;
                while (--i >= 0) {
                    if (remainingReferenceInMap == 0) {
                        referenceness = Memories.getLong(referenceMaps + referenceMapIndex++ * 8);
                        remainingReferenceInMap = 64;
                    }
                    // test if it is a reference
                    if ((referenceness & 0x1) != 0
                            && (!action.browseReference((int) ptr))) {
                        break LOOP;
                    }

                    referenceness >>= 1;
                    --remainingReferenceInMap;
                    ptr += 4;
                }
                // The caller's operand stack ends one word below this frame's locals.
                currentSp = currentBp - (currentMaxLocals * 4) - 4;

                currentIp = Memories.getLong(currentConventionCallSP
                        + 12);
                currentBp = Memories.getLong(currentConventionCallSP
                        + 4);
                if (currentBp != 0) {
                    if (currentBp < 0) { // means a computation has to be done
                        currentBp = -currentBp;
                    }
                    referenceness = thread.referencenessAtOpcode(currentIp, currentBp);
                }
            }
            
        }
        Thread.currentThread().freeAllocaObjects(allocaPtr);
    }


    /**
     * Walks toSpace up to free, object by object. It relies on each object starting with its size
     * word and on every class word resolving to a type.
     */
    public static void checkHeap() {
        Monitor allocationMonitor = S3Scheduler.monitorAllocation;
        allocationMonitor.enter();
        try {
            Allocator allocator = S3.INSTANCE.allocator;
            int ptr = allocator.toSpace;
            int end = allocator.free;
            int objSize;
            long ptrLong = S3Memories.securePtr(ptr);
            while (ptrLong < S3Memories.securePtr(end)) {
                int addr = (int) ptrLong;
                objSize = Memories.intMemory[addr + 0 >> 2];
                int objType = Memories.intMemory[addr + 4 >> 2];
                // resolving the type checks the object header
                NativeInterface.getTypeFromId(objType);
                ptrLong += (objSize + 3) & 0xFFFFFFFC;
            }
        } finally {
            allocationMonitor.exit();
        }
    }

    /**
     * This method tries to keep the object alive from any GC. This is generally
     * used by a library to  avoid that an object becomes  a victim of the GC.
     * 
     * @return false if the object has already been marked as immortal
     */
    public boolean markImmortal(int obj){
        // The monitor makes the check and the marking one step, so concurrent callers cannot both
        // get true for the same object.
        Monitor immortalMonitor = immortalUIDMonitor;
        immortalMonitor.enter();
        try {
            if (ObjectSP.isImmortal(obj)) {
                return false;
            }
            ObjectSP.setImmortal(obj);
            return true;
        } finally {
            immortalMonitor.exit();
        }
    }
    
    /**
     * This method tries to keep the object alive from any GC. This is generally
     * used by a library to  avoid that an object becomes  a victim of the GC.
     * 
     * @return false if the object has already been marked as immortal or if no
     *         more space is left
     */
    public boolean markImmortalIfEnoughSize(Type type, int objPtr) {
        int instanceSize;
        if (type.isArray()) {
            instanceSize = ((ArrayS3) type).getInstanceSize(Memories.intMemory[(objPtr
                    + 72) >> 2]);
        } else {
            instanceSize = type.getInstanceSize();
        }

        Monitor immortalMonitor = immortalUIDMonitor;
        immortalMonitor.enter();
        try {
            if (ObjectSP.isImmortal(objPtr)) {
                return false;
            }
            // The OutOfMemoryError is thrown once only; after the overflow flag is set, later
            // failures just return false.
            if(!MemorySimulation.checkEnoughImmortalSize(instanceSize)){
                if(!MemorySimulation.ImmortalsOverflow){
                    throwOutOfMemoryError(IMMORTAL_AREA);
                    MemorySimulation.ImmortalsOverflow=true;
                }
                return false;
            }
            // The object's size moves from simulated heap usage to immortal usage.
            MemorySimulation.SimulatedHeapUsage -= instanceSize;
            MemorySimulation.ImmortalsAllocation += instanceSize;
            ObjectSP.setImmortal(objPtr);
            return true;
        } finally {
            immortalMonitor.exit();
        }
    }
    
    /**
     * @return the UID used to identify uniquely the object among immortals
     */
    public int getImmortalUID(int obj) {
        Monitor immortalMonitor = immortalUIDMonitor;
        immortalMonitor.enter();
        try {
            // -1 in the word at offset 20 marks an immortal without a UID. The pin handle then
            // becomes the UID, so the object can be found after later moves.
            if (Memories.intMemory[(obj + 20) >> 2] == -1) {
                // this an immortal not yet identified, lets identify it with the
                // UID
                Memories
                        .intMemory[(obj + 20) >> 2] = NativeInterface
                        .pin(obj);
            }
            return Memories.intMemory[(obj + 20) >> 2];
        } finally {
            immortalMonitor.exit();
        }
    }
    
    /**
     * @return the immortal with the specified UID
     */
    public int getImmortal(int immortalUID) {
        // The UID is a pin handle, so the object is looked up through the pin table and reflects
        // any GC moves.
        int obj = NativeInterface.pinnedObject(immortalUID);
        return obj;
    }
    
    /**
     * Iterates over the heap and tags all the remaining objects as immortal.
     * 
     */
    public void tagRemainingObjectsAsImmortals() {
        int ptr = toSpace;
        int objSize;
        long ptrLong = S3Memories.securePtr(ptr);
        long freeLong = S3Memories.securePtr(free);
        while (ptrLong < freeLong &&
                !MemorySimulation.ImmortalsOverflow) {
            int addr = (int) ptrLong;
            objSize = Memories.intMemory[addr + 0 >> 2];
            int objType = Memories.intMemory[addr + 4 >> 2];
            Type type = NativeInterface.getTypeFromIdOrNull(objType);
            // The pointer moves on before the type check, so skipping an object never stalls the
            // walk.
            ptrLong += (objSize + 3) & 0xFFFFFFFC;
            if(type == null){ // object initializing its header
                continue;
            }
            markImmortalIfEnoughSize(type, addr);
        }
    }
    
    
    /**
     * Tells that the given object belongs to the managed heap and is considered
     * as alive.
     * 
     * @param object
     *            an object to be checked
     * @return true if the object belongs to the potential generated garbage
     */
    public boolean isAnAliveGCManagedObject(int object) {
        // Immutable and immortal objects are never garbage, whatever their address.
        if(ObjectSP.isImmutable__List_s3_allocator_ObjectSP_2(object)||ObjectSP.isImmortal(object)){
            return false;
        }
        int addr = object;
        // Only the allocated toSpace range, start inclusive and end exclusive, counts as managed.
        return ((addr >= toSpace) && (addr < end));
    }

    /**
     * Resets the GC state statics.
     */
    public static void i2j_clinitCall() {
        gcIsRunning = false;
        gcFromNative = false;
    }
}
