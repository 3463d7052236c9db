package ist.s3.monitoring.logs;

import solriTro.io.File;
import solriTro.lang.Memories;
import solriTro.lang.String;
import solriTro.lang.StringBuilder;
import solriTro.lang.support.SolritroRuntimeSupport;

import solritro.os.Monitor;
import solritro.os.OSSupport;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3OptionsManager;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.debug.DebugInterface;
import ist.s3.lang.java.JavaNativesPool;
import ist.s3.load.ArrayS3;
import ist.s3.load.Loader;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.microjvm.MicroJvm;
import ist.s3.monitoring.MonitoredThread;
import ist.s3.monitoring.ThreadMonitoring;
import ist.s3.monitoring.jtwp.JTWPManager;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Monitor;
import ist.s3.threads.S3Scheduler;
import ist.s3.tool.ParseNumber;

/**
 * Manage S3's logs.
 */
public class EventLogger extends LogConstants {
    
    /** JTWP Manager . */
    public static JTWPManager jtwpManager;
    
    /**
     * List of all monitored types. Index = type index, value = informations about a monitored type.
     */
    public static MonitoredType[] MonitoredTypes;
    
    /**
     * reference time from which scheduling times are measured.
     */
    public static long ReferenceTime;
    
    /**
     * current running thread.
     */
    public static MonitoredThread CurrentThread;
    
    
    /**
     * when a monitor is locked, this is the default size of the queue containing all threads waiting for the monitor.
     */
    public static final int MONITOR_QUEUE_INC = 5;
        
    /**
     * Specialized thread that wakes regularly and asks for storing some informations in the logs.
     */
    public static LoggerThread LoggerThread;
    
    /**
     * Log manager. Direct store info in textual format.
     */
    public static LogsManager LogsManager;
    
    // flags indicate what kind of informations must be stored ///////////////////////
    
    public static boolean NeedInvokeInfo;
    public static boolean NeedAllocationInfo;
    public static boolean NeedThreadsInfo;
    public static boolean LogMemoryAllocation;
    public static boolean LogSchedule;
    public static boolean LogMonitorsUse;
    public static boolean LogThreadsActivity;
    public static boolean LogThreadsLifeCycle;
    public static boolean LogSystem;
    /**
     * log period must be at least MIN_LOG_PERIOD.
     */
    public static final int MIN_LOG_PERIOD = 1000;
    
    /**
     * Mask for options activation.
     */
    public static final int LOGS_MASK = 63;
    
    /**
     * Debug mode.
     */
    public static final boolean DEBUG = false;
    
    /**
     * Initialize the logger (if needed).
     */
    public static void initialize() {
        MicroJvm mJvm = S3.INSTANCE.microJvm;
        S3OptionsManager options = S3ApplicationMode.optionsManager;
        NeedThreadsInfo = true;
        // NeedThreadsInfo is set before this check, so it is true even when no log options are
        // given.
        if (options.logMask == null || options.logPeriod == null || options.logDir == null) {
            return;
        }
        // creates logger processing ///////////////////////////////////////////////////
        // compute the mask (the array length is stored just before its first element)
        int mask = options.logMask.toByteArray();
        // The array's length word sits 4 bytes before its first element, and ">> 2" turns that
        // byte address into an int index. For example, a mask array at address 1000 has its length
        // at 996, which is intMemory[249].
        int logMask = ParseNumber.internParseInt___3BII(mask, 0, Memories.intMemory[(mask - 4) >> 2]);
        // free memory allocated for the mask
        SolritroRuntimeSupport.free(mask);
        // A parse failure shows up as a pending exception on the current thread. It is cleared
        // here so it does not leak into the caller, and initialization stops with every log flag
        // left false.
        if (S3Scheduler.currentThread().exceptionCheck()) {
            S3Scheduler.currentThread().exceptionClear();
            if (S3OptionsManager.verbose(1)) {
                S3ApplicationMode.messages.printS3Message(10, options.logMask);
            }
            return;
        }
        // compute the period.
        int logPeriod = options.logPeriod.toByteArray();
        int logPeriodX = ParseNumber.internParseInt___3BII(logPeriod, 0, Memories.intMemory[(logPeriod - 4) >> 2]);
        // free memory allocated for the period
        SolritroRuntimeSupport.free(logPeriod);
        if (S3Scheduler.currentThread().exceptionCheck()) {
            S3Scheduler.currentThread().exceptionClear();
            if (S3OptionsManager.verbose(1)) {
                S3ApplicationMode.messages.printS3Message(11, options.logPeriod);
            }
            return;
        }
        // LOGS_MASK (63) covers bits 0 to 5, one per log flag below. A mask with none of these
        // bits set leaves the logger off, and jtwpManager stays unassigned.
        if ((logMask & LOGS_MASK) != 0) {
            String dir = options.logDir;
            if (dir == null || !new File(dir).exists() || !new File(dir).isDirectory()) {
                S3ApplicationMode.messages.printS3Message(12, dir);
                return;
            }
            // initilize the name of the file
            String mainClassName = new String(options.mainClassname, null);
            // replace may hand back the same instance. The identity check below keeps that
            // instance from being disposed twice.
            String mainClassNameDot = mainClassName.replace((byte) '/', (byte) '.');
            StringBuilder sb = new StringBuilder(dir);
            // A separator is added only when dir lacks one. For example, "logs" becomes
            // "logs/Main" and "logs/" also becomes "logs/Main".
            if (dir.charAt(dir.length() - 1) != '/') {
                sb.append('/');
            }
            sb.append(mainClassNameDot);
            LogsManager = new LogsManager(sb.toStringAndFree());
            if (mainClassNameDot != mainClassName) {
                mainClassNameDot.dispose();
            }
            mainClassName.dispose();
            // check which information needs to be parse.
            ReferenceTime = OSSupport.currentTime();
            // Each flag is one mask bit. For example, a mask of 0x12 turns on only
            // LogThreadsLifeCycle (2) and LogMonitorsUse (0x10).
            LogSystem = (logMask & 1) != 0;
            LogThreadsLifeCycle = (logMask & 2) != 0;
            LogThreadsActivity = (logMask & 8) != 0;
            LogMonitorsUse = (logMask & 0x10) != 0;
            LogSchedule = (logMask & 4) != 0;
            LogMemoryAllocation = (logMask & 0x20) != 0;
            NeedInvokeInfo = LogThreadsLifeCycle;
            // This local shadows the field. The field takes its value only after the logger thread
            // has been created.
            final boolean NeedAllocationInfo = LogThreadsLifeCycle | LogMemoryAllocation;
            // if logs are needed, creates if needed a new thread that wakes up periodically
            // and asks for store some info.
            if (logPeriodX > 0
                    && (LogThreadsLifeCycle | LogThreadsActivity | LogMemoryAllocation)) {
                // Periods below the floor are raised to it. For example, 250 becomes 1000, while
                // 5000 stays as is.
                if (logPeriodX < MIN_LOG_PERIOD) {
                    // computes the delay
                    logPeriodX = MIN_LOG_PERIOD;
                }
                // creates the thread
                if (NeedAllocationInfo && mJvm.areAllocationSizeInitialized) {
                    // This is created only when allocation info is needed and allocation sizes are
                    // known. getMonitoredType grows it on demand.
                    MonitoredTypes = new MonitoredType[100];
                }
                LoggerThread = new LoggerThread(logPeriodX);
                LoggerThread.start();
            }
            // store the flag
            EventLogger.NeedAllocationInfo = NeedAllocationInfo;
            // Every logging method uses this after initialize has reached this point.
            jtwpManager = S3.INSTANCE.jtwpManager;
        }
    }
    
    /**
     * Free all resources used by the logger.
     */
    public static void freeLogger() {
        // stop the thread
        if (LoggerThread != null) {
            LoggerThread.dispose();
        }
        // store all info
        if (LogsManager != null) {
            LogsManager.dispose();
        }
        if (MonitoredTypes != null) {
            // free memory used by MonitoredTypes
            SolritroRuntimeSupport.free(MonitoredTypes);
        }
    }
    
    /**
     * check if it must terminate the logger.
     */
    private static void checkEnd() {
        // This runs when a thread ends. Once no monitored thread is alive, the periodic logger
        // thread is interrupted.
        if (ThreadMonitoring.NbAliveThreads == 0 && LoggerThread != null) {
            LoggerThread.interrupt();
        }
    }
    
    /**
     * store heap memory settings.
     */
    public static void memoryInits() {
        // 1. acquire the thread lock
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        // Each entry point takes this lock so that log records and thread states change as one
        // step per event.
        threadsMonitor.enter();
        try {
            // 1. stores the log
            LogsManager.storeLog(18, OSSupport.currentTime(), -1L, null);
            LogsManager.storeHeapsSize(MemorySimulation.getMaxHeap(), MemorySimulation.MaxImmortals);
            jtwpManager.sendHeapsSize(18, OSSupport.currentTime(), -1L, MemorySimulation.getMaxHeap(), MemorySimulation.MaxImmortals);
        } finally {
            threadsMonitor.exit();
        }

    }
    
    /**
     * indicates that the vm has loaded a class.
     * 
     * @param type
     *            type to be information about.
     */
    public static void loadType(Type type) {
        // 1. acquire the thread lock
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            int size;
            SymbolsTable symbols = S3.INSTANCE.kernelLoader.symbols;
            int name = type.name();
            // The class name is copied into a temporary byte array. It is freed after both the log
            // and the JTWP message have used it.
            int charsLength = symbols.charsLength(name);
            int chars = SolritroRuntimeSupport.allocateArrayNoInit(charsLength, 1);
            symbols.bytes__I_3B(name, chars);
            String classStr = new String(chars, null);
            // Array types are logged with size 0, because their size depends on the length of each
            // instance.
            if (type.isArray()) {
                size = 0;
            } else {
                size = type.getInstanceSize();
            }
            LogsManager.storeLog(19, OSSupport.currentTime(), -1L, null);
            // stores the new class.
            LogsManager.storeLoadType(classStr, size);
            jtwpManager.sendLoadType(19, OSSupport.currentTime(), -1L, chars, size);
            SolritroRuntimeSupport.free(chars);
            classStr.dispose();
        } finally {
            threadsMonitor.exit();
        }
    }
    
    /**
     * Retrieve the MonitoredType associated with the typeId taken in argument, creating it if needed.
     * 
     * @param typeId
     *            the MonitoredType identifier.
     * @return the MonitoredType associated to the id.
     */
    private static MonitoredType getMonitoredType(int typeId) {
        // 1. extraxt the classId from the typeId
        int id = typeId;
        // Precondition: MonitoredTypes is non-null, since it is created only in initialize. The
        // slot is the class index taken from the type id, not the id itself.
        int classId = Loader.getTypeIndexFrom(id);
        if (classId >= MonitoredTypes.length) {
            // 1. get the size of the needed array
            int length = S3.INSTANCE.kernelLoader.classes.length;
            // The new length is the larger of the loader's class table and the current array.
            // Existing entries are copied into it, and the old array is freed.
            int monitoredTypeLength = MonitoredTypes.length;
            if (monitoredTypeLength > length) {
                length = MonitoredTypes.length;
            }
            // 2. creates a new array and copyes values.
            MonitoredType[] oldMonitoredTypes = MonitoredTypes;
            MonitoredTypes = new MonitoredType[length];
            System.arraycopy(oldMonitoredTypes, 0, MonitoredTypes, 0, oldMonitoredTypes.length);
            // free memory used by the old MonitoredType array
            SolritroRuntimeSupport.free(oldMonitoredTypes);
        }
        MonitoredType type = MonitoredTypes[classId];
        // Entries are created lazily, so each class index gets at most one MonitoredType.
        if (type == null) {
            type = MonitoredTypes[classId] = new MonitoredType(id);
        }
        return type;
    }
    
    /**
     * a thread trieds to acquire a monitor.
     * 
     * @param thread
     *            thread reference.
     * @param monitor
     *            the monitor reference.
     */
    public static void triesToEnterMonitor(Interpretor thread, S3Monitor monitor) {
        // This marks the alloca stack. Objects allocated on it from here on are released by the
        // freeAllocaObjects call at the end.
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // 1. acquire the thread lock
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            // schedule re-enters ThreadsMonitor while this method already holds it, so the monitor
            // must allow re-entry by its owner.
            schedule(thread);
            // 2. check if the thread is monitored.
            int id = thread.logId;
            // A negative logId marks a thread that is not monitored. Such threads get no state
            // change and no log entry.
            if (id >= 0) {
                if (LogMonitorsUse) {
                    // 3. store this info.
                    String idx = String.valueOf(thread.uuid);
                    String monitorDesc = LogsManager.getMonitorDesc(monitor);
                    LogsManager.storeLog(12, OSSupport.currentTime(), -1L,
                            new String[] { idx, monitorDesc });
                    String simpleMonitorDesc = LogsManager.getSimpleMonitorDesc(monitor);
                    jtwpManager.sendMonitorEnterQuery(12, OSSupport.currentTime(), -1L, thread.uuid,
                            simpleMonitorDesc);
                    // 4. free the idx.
                    idx.dispose();
                    monitorDesc.dispose();
                    simpleMonitorDesc.dispose();
                }
                // 5. and if the thread doesn't have the monitor, add the thread to the queue.
                if (monitor.getOwner() != thread) {
                    ThreadMonitoring.AliveThreads[id].changeState((byte) 1);
                    if (LogMonitorsUse) {
                        Interpretor[] queue = monitor.queue;
                        if (queue == null) {
                            queue = monitor.queue = new Interpretor[MONITOR_QUEUE_INC];
                        }
                        // The search runs from the last slot down, and the thread goes into the
                        // first empty slot it finds.
                        for (int i = queue.length; --i >= 0;) {
                            if (queue[i] == null) {
                                queue[i] = thread;
                                break;
                            }
                        }
                    }
                }
            }
        } finally {
            threadsMonitor.exit();
        }
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * a thread enters the monitor.
     * 
     * @param thread
     *            thread reference.
     * @param monitor
     *            the monitor reference.
     */
    public static void entersMonitor(Interpretor thread, S3Monitor monitor) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // 1. acquire the thread lock
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            schedule(thread);
            // 2. check if the thread is monitored.
            int id = thread.logId;
            if (id >= 0) {
                // 3. indicates that the thread is running.
                ThreadMonitoring.AliveThreads[id].changeState((byte) 5);
                if (LogMonitorsUse) {
                    // 4. update the queue by removing the thread.
                    Interpretor[] queue = monitor.queue;
                    if (queue != null) {
                        boolean acquire = false;
                        int queueSize = 0;
                        for (int i = queue.length; --i >= 0;) {
                            if (queue[i] == thread) {
                                queue[i] = null;
                                acquire = true;
                                continue;
                            }
                            if (queue[i] != null) {
                                queueSize++;
                            }
                        }
                        // if the monitor is not acquired the queue is not modified and there is no modification
                        // of the log file.
                        if (acquire) {
                            // 5. read all informations
                            String idx = String.valueOf(thread.uuid);
                            String monitorDesc = LogsManager.getMonitorDesc(monitor);
                            String queueString = String.valueOf(queueSize);
                            // The array holds the thread id, the monitor description, the queue
                            // count, and one id per waiting thread. For example, queueSize 2 gives
                            // length 5, with the ids in entries 3 and 4.
                            String[] strings = (String[]) solritro.os.Thread.currentThread()
                                    .allocaArray(new String[3 + queueSize]);
                            strings[0] = idx;
                            strings[1] = monitorDesc;
                            strings[2] = queueString;
                            // i starts at 2 and is pre-incremented, so the first waiting thread's
                            // id lands in strings[3].
                            for (int i = 2, j = queue.length; --j >= 0;) {
                                if (queue[j] != null) {
                                    strings[++i] = String.valueOf(queue[j].logId);
                                }
                            }
                            LogsManager.storeLog(10, OSSupport.currentTime(), -1L, strings);
                            // monitorDesc now points to the simple description. The full
                            // description stays in strings[1] and is disposed by the loop below.
                            monitorDesc = LogsManager.getSimpleMonitorDesc(monitor);
                            jtwpManager.sendAcquireMonitor(10, OSSupport.currentTime(), -1L, thread.uuid, monitorDesc,
                                    queueSize, queue);
                            monitorDesc.dispose();
                            // 6. free idx.
                            for (int i = strings.length; --i >= 0;) {
                                strings[i].dispose();
                            }
                        }
                    }
                }
            }
        } finally {
            threadsMonitor.exit();
        }
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * a thread finish to use the monitor.
     * 
     * @param thread
     *            thread reference.
     * @param monitor
     *            the monitor reference.
     */
    public static void exitsMonitor(Interpretor thread, S3Monitor monitor) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // The lock is taken and schedule is called only when monitor logging is on. Exits with
        // this flag off update nothing.
        if (LogMonitorsUse) {
            // 1. acquire the thread lock
            Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
            threadsMonitor.enter();
            try {
                schedule(thread);
                // 2. check if the thread is monitored.
                int id = thread.logId;
                if (id >= 0) {
                    // 3. stores the thread idx.
                    String idx = String.valueOf(thread.uuid);
                    String monitorDesc = LogsManager.getMonitorDesc(monitor);
                    // The same array is reused for the release record below and is disposed only
                    // through idx and monitorDesc.
                    String[] strings = new String[] { idx, monitorDesc };
                    LogsManager.storeLog(13, OSSupport.currentTime(), -1L, strings);
                    String simpleMonitorDesc = LogsManager.getSimpleMonitorDesc(monitor);
                    jtwpManager.sendMonitorExitQuery(13, OSSupport.currentTime(), -1L, thread.uuid, simpleMonitorDesc);
                    simpleMonitorDesc.dispose();
                    // 4. if the thread no longer owns the monitor, logs its release.
                    Interpretor owner = (Interpretor) monitor.getOwner();
                    // A release is logged only when the monitor no longer names this thread as
                    // owner. An exit that leaves the thread owning the monitor logs only event 13.
                    if (owner != thread) {
                        LogsManager.storeLog(11, OSSupport.currentTime(), -1L, strings);
                        jtwpManager.sendReleaseMonitorQuery(11, OSSupport.currentTime(), -1L, thread.uuid);
                    }
                    // free idx
                    idx.dispose();
                    monitorDesc.dispose();
                }
            } finally {
                threadsMonitor.exit();
            }
        }
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * a thread sleeps.
     * 
     * @param thread
     *            thread reference.
     * @param timeOut
     *            time out in ms.
     */
    public static void sleeps(Interpretor thread, long timeOut) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // 1. acquire the thread lock
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            schedule(thread);
            // 2. check if the thread is monitored.
            int id = thread.logId;
            if (id >= 0) {
                // 3. update the thread state.
                ThreadMonitoring.AliveThreads[id].changeState((byte) 3);
                if (LogMonitorsUse) {
                    // 4. stores the timeout.
                    String idx = String.valueOf(thread.uuid);
                    String time = String.valueOf(timeOut);
                    LogsManager.storeLog(14, OSSupport.currentTime(), -1L, new String[] { idx, time });
                    jtwpManager.sendSleepEnterQuery(14, OSSupport.currentTime(), -1L, thread.uuid, timeOut);
                    // 5. free idx.
                    idx.dispose();
                    time.dispose();
                }
            }
        } finally {
            threadsMonitor.exit();
        }
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * a thread wakes up.
     * 
     * @param thread
     *            thread reference.
     */
    public static void wakesUp(Interpretor thread) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // 1. acquire the thread lock
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            schedule(thread);
            // 2. check if the thread is monitored.
            int id = thread.logId;
            if (id >= 0) {
                // 3. update the thread state.
                ThreadMonitoring.AliveThreads[id].changeState((byte) 5);
                if (LogSchedule) {
                    // 4. micro seconds before launch.
                    String idx = String.valueOf(thread.uuid);
                    // The log record gets the absolute time, while the JTWP message gets the time
                    // relative to ReferenceTime.
                    long microSecondsBeforeLaunched = OSSupport.currentTime();
                    String time = String.valueOf(microSecondsBeforeLaunched);
                    LogsManager.storeLog(7, OSSupport.currentTime(), -1L, new String[] { idx, time });
                    jtwpManager.sendScheduling(7, OSSupport.currentTime(), -1L, thread.uuid,
                            microSecondsBeforeLaunched - ReferenceTime);
                    // 5. free idx.
                    time.dispose();
                    idx.dispose();
                }
            }
        } finally {
            threadsMonitor.exit();
        }
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * a thread waits.
     * 
     * @param thread
     *            thread reference.
     * @param monitor
     *            the monitor reference.
     */
    public static void waits(Interpretor thread, S3Monitor monitor) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // 1. acquire the thread lock
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            schedule(thread);
            // 2. check if the thread is monitored.
            int id = thread.logId;
            if (id >= 0) {
                // 3. update the thread state.
                ThreadMonitoring.AliveThreads[id].changeState((byte) 2);
                if (LogMonitorsUse) {
                    // 4. stores the monitor.
                    String idx = String.valueOf(thread.uuid);
                    String monitorDesc = LogsManager.getMonitorDesc(monitor);
                    LogsManager.storeLog(15, OSSupport.currentTime(), -1L, new String[] { idx, monitorDesc });
                    String simpleMonitorDesc = LogsManager.getSimpleMonitorDesc(monitor);
                    jtwpManager.sendWaitQuery(15, OSSupport.currentTime(), -1L, thread.uuid, simpleMonitorDesc);
                    // 5. free idx.
                    idx.dispose();
                    monitorDesc.dispose();
                    simpleMonitorDesc.dispose();
                }
            }
        } finally {
            threadsMonitor.exit();
        }
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * a thread joins.
     * 
     * @param thread
     *            thread reference.
     */
    public static void joins(Interpretor thread) {
        // 1. acquire the thread lock
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            schedule(thread);
            // 2. check if the thread is monitored.
            int id = thread.logId;
            // The return inside try still runs the finally, so the lock is always released.
            if (id < 0) {
                return;
            }
            // 3. update the thread state.
            ThreadMonitoring.AliveThreads[id].changeState((byte) 4);
        } finally {
            threadsMonitor.exit();
        }
    }
    
    /**
     * notifies a monitor.
     * 
     * @param monitor
     *            monitor reference.
     * @param isNotifyAll
     *            true if the method notifies all threads.
     * @param currentThread
     *            current thread.
     */
    public static void notifies(S3Monitor monitor, boolean isNotifyAll, Interpretor currentThread) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // 1. acquire the thread lock
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            schedule(currentThread);
            // 2. store the notification.
            String monitorDesc = LogsManager.getMonitorDesc(monitor);
            String all = String.valueOf(isNotifyAll);
            LogsManager.storeLog(16, OSSupport.currentTime(), -1L, new String[] {
                    monitorDesc, all });
            String simpleMonitorDesc = LogsManager.getSimpleMonitorDesc(monitor);
            jtwpManager.sendNotifyQuery(16, OSSupport.currentTime(), -1L, simpleMonitorDesc, isNotifyAll);
            // 3. free idx.
            monitorDesc.dispose();
            all.dispose();
            simpleMonitorDesc.dispose();
        } finally {
            threadsMonitor.exit();
        }
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * a thread starts.
     * 
     * @param thread
     *            thread reference.
     */
    public static void starts(Interpretor thread) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // Non-debuggable threads only have their alloca mark restored. They take no lock and
        // produce no log.
        if (DebugInterface.isDebuggable(thread)) {
            // 1. acquire the thread lock
            Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
            threadsMonitor.enter();
            try {
                // 2. update the thread state.
                if (ThreadMonitoring.NbAliveThreads > 1) {
                    schedule(S3Scheduler.currentThread());
                }
                // This relies on a debuggable thread already having a valid logId. It is used
                // without the negative check made elsewhere.
                ThreadMonitoring.AliveThreads[thread.logId].changeState((byte) 0);
                if (LogSystem) {
                    // 4. store the log.
                    String idString = String.valueOf(thread.uuid);
                    // name of the java thread object
                    String nameString = NativeInterface.javaStringToNativeString(Memories.intMemory[(thread.applicationThread + 80)
                        >> 2]);
                    LogsManager.storeLog(0, OSSupport.currentTime(), -1L,
                            new String[] { idString, nameString });
                    jtwpManager.sendStartThreadQuery(0, OSSupport.currentTime(), -1L, thread.uuid,
                            nameString);
                    // 5. free idx.
                    idString.dispose();
                    nameString.dispose();
                }
            } finally {
                threadsMonitor.exit();
            }
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
        } else {
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
        }
    }
    
    /**
     * a thread finish.
     * 
     * @param thread
     *            thread reference.
     */
    public static void beforeEnds(Interpretor thread) {
        // 1. acquire the thread lock
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            schedule(thread);
            // 2. check if the thread is monitored.
            int id = thread.logId;
            if (id < 0) {
                return;
            }
            // One timestamp serves the log record, the time computation and the JTWP message, so
            // all three agree.
            long microSecondsBeforeStarted = OSSupport.currentTime();
            // 3. store informations about the thread.
            if (LogThreadsActivity) {
                // 4. store the log.
                LogsManager.storeLog(9, microSecondsBeforeStarted, -1L, null);
                MonitoredThread monitoredThread = ThreadMonitoring.AliveThreads[id];
                monitoredThread.computeTimes(microSecondsBeforeStarted);
                LogsManager.storeThreadActivity(monitoredThread.interpretor.uuid, monitoredThread.runningTime,
                        monitoredThread.waitingTime, monitoredThread.queueingTime);
                jtwpManager.sendStopThreadMonitoringQuery(9, microSecondsBeforeStarted, -1L,
                        monitoredThread.interpretor.uuid, monitoredThread.runningTime, monitoredThread.waitingTime,
                        monitoredThread.queueingTime);
            }
        } finally {
            threadsMonitor.exit();
        }
    }
    
    /**
     * a thread finish.
     * 
     * @param thread
     *            thread reference.
     */
    public static void afterEnds(Interpretor thread) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // 1. acquire the thread lock
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            // 2. check if the thread is monitored.
            int id = thread.logId;
            if (id >= 0) {
                // The end time is captured before logging, so the activity totals stop at the same
                // instant for every thread.
                long microSecondsAfterEnd = OSSupport.currentTime();
                // 3. store informations about the thread.
                if (LogSystem) {
                    // 4. store the log.
                    String idString = String.valueOf(thread.uuid);
                    LogsManager.storeLog(1, OSSupport.currentTime(), -1L, new String[] { idString });
                    jtwpManager.sendStopThreadQuery(1, OSSupport.currentTime(), -1L, thread.uuid);
                    // free resources
                    idString.dispose();
                }
                if (LogThreadsActivity) {
                    storeThreadsActivity(microSecondsAfterEnd);
                }
                // 5. check if the logger must terminate
                checkEnd();
                // Clearing logId makes every later event for this thread skip logging. Nothing
                // checks whether afterEnds runs twice.
                thread.logId = -1;
            }
        } finally {
            threadsMonitor.exit();
        }
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * a method is invoked. This operation is called before the method is really invoked to inform about a possible
     * stack overflow error.
     * 
     * @param thread
     *            interpretor reference.
     * @param javaStackUsage
     *            java stack used by the interpretor.
     */
    public static void invokesMethod(Interpretor thread, int javaStackUsage) {
        // This is called before the invoke actually happens, so the recorded stack usage can
        // reveal an overflow before it occurs.
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            schedule(thread);
            int id = thread.logId;
            if (id < 0) {
                return;
            }
            MonitoredThread monitoredThread = ThreadMonitoring.AliveThreads[id];
            monitoredThread.invoke(javaStackUsage);
        } finally {
            threadsMonitor.exit();
        }
    }
    
    /**
     * a method exits. This operation is called before the return is really passed.
     * 
     * @param thread
     *            interpretor reference.
     * @param javaStackUsage
     *            java stack used by the interpretor.
     */
    public static void returnsFromMethod(Interpretor thread, int javaStackUsage) {
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            schedule(thread);
            int id = thread.logId;
            if (id < 0) {
                return;
            }
            MonitoredThread monitoredThread = ThreadMonitoring.AliveThreads[id];
            monitoredThread.return_(javaStackUsage);
        } finally {
            threadsMonitor.exit();
        }
    }
    
    /**
     * terminate the VM and store all informations about the log files and close all opened files.
     */
    public static void vmEnds() {
        // No threads lock is taken here, unlike the per-thread events.
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // store the information.
        String state = String.valueOf(S3.INSTANCE.exitCode);
        LogsManager.storeLog(5, OSSupport.currentTime(), -1L, new String[] { state });
        jtwpManager.sendVmEndQuery(5, OSSupport.currentTime(), -1L, S3.INSTANCE.exitCode);
        // free resources
        state.dispose();
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * a gc starts.
     */
    public static void gcStarts() {
        // This runs without the threads lock and without an alloca mark, because it allocates
        // nothing.
        LogsManager.storeLog(2, OSSupport.currentTime(), -1L, null);
        jtwpManager.sendStartGCQuery(2, OSSupport.currentTime(), -1L);
    }
    
    /**
     * a gc ends.
     * 
     * @param stopTheWorld
     *            not used.
     */
    public static void gcEnds(boolean stopTheWorld) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // 1. stores the log
        String heap = String.valueOf(MemorySimulation.SimulatedHeapUsage);
        String stack = String.valueOf(MemorySimulation.MaxSimulatedStackUsage);
        LogsManager.storeLog(3, OSSupport.currentTime(), -1L, new String[] { heap, stack });
        jtwpManager.sendStopGCQuery(3, OSSupport.currentTime(), -1L, MemorySimulation.SimulatedHeapUsage, MemorySimulation.MaxSimulatedStackUsage);
        // free resources
        heap.dispose();
        stack.dispose();
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * a thread is scheduled. scheduling occurs when the thread is resumed of when a new thread appears. the scheduler
     * is not called when a thread enters a monitor. --> all methods about time measurment must invoke this information
     * each time the aim is to compute the time for a thread.
     * 
     * @param thread
     *            interpretor reference.
     */
    public static void schedule(Interpretor thread) {
        // 1. acquire the thread lock
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            int id = thread.logId;
            if (id >= 0) {
                MonitoredThread scheduledThread = ThreadMonitoring.AliveThreads[id];
                // Work happens only on a switch. Repeated calls for the current thread change
                // nothing and log nothing.
                if (CurrentThread != scheduledThread) {
                    // 2. changes states.
                    if (CurrentThread != null && CurrentThread.currentState == 5) {
                        CurrentThread.changeState((byte) 0);
                    }
                    // 3. update the current thread.
                    CurrentThread = scheduledThread;
                    scheduledThread.changeState((byte) 5);
                    if (LogSchedule) {
                        // 4. micro seconds before launch.
                        String idx = String.valueOf(thread.uuid);
                        long microSecondsBeforeLaunched = OSSupport.currentTime();
                        // The logged time is relative to ReferenceTime. For example, a launch at
                        // 12000 with ReferenceTime 10000 logs 2000.
                        String time = String.valueOf(microSecondsBeforeLaunched - ReferenceTime);
                        LogsManager.storeLog(7, microSecondsBeforeLaunched, -1L, new String[] { idx, time });
                        jtwpManager.sendScheduling(7, microSecondsBeforeLaunched, -1L, thread.uuid,
                                microSecondsBeforeLaunched - ReferenceTime);
                        // 5. free idx.
                        time.dispose();
                        idx.dispose();
                    }
                }
            } else {
                // 6. changes states and put scheduled threads to NULL.
                if (CurrentThread != null && CurrentThread.currentState == 5) {
                    CurrentThread.changeState((byte) 0);
                }
                CurrentThread = null;
            }
        } finally {
            threadsMonitor.exit();
        }
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * method invoked when an object is allocated.
     * 
     * @param thread
     *            thread that allocates the object.
     * @param typeId
     *            the identifier of the allocated object.
     */
    public static void allocateObject(Interpretor thread, int typeId) {
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            schedule(thread);
            int id = thread.logId;
            // Nothing is counted until allocation sizes are initialized. MonitoredTypes may not
            // exist before then.
            if (id < 0 || !S3.INSTANCE.microJvm.areAllocationSizeInitialized) {
                return;
            }
            MonitoredThread monitoredThread = ThreadMonitoring.AliveThreads[id];
            // Allocations made while the thread is inside a specific method are not counted.
            if (monitoredThread.insideSpecificMethod) {
                return;
            }
            Loader loader = S3.INSTANCE.kernelLoader;
            Type type = loader.getTypeFromIdOrNull(typeId);
            if (type == null) {
                return;
            }
            int allocatedSize = type.getInstanceSize();
            // Types whose instance size is zero or negative are not counted.
            if (allocatedSize <= 0) {
                return;
            }
            monitoredThread.allocate(typeId, allocatedSize);
            MonitoredType monitoredType = getMonitoredType(typeId);
            monitoredType.allocated();
        } finally {
            threadsMonitor.exit();
        }
    }
    
    /**
     * method invoked when an array is allocated.
     * 
     * @param thread
     *            thread that allocates the object.
     * @param typeId
     *            the identifier of the allocated array.
     * @param eltType
     *            the identifier of the allocated array's elements types.
     * @param length
     *            array size.
     */
    public static void allocateArray(Interpretor thread, int typeId, int eltType, int length) {
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            schedule(thread);
            MicroJvm mJvm = S3.INSTANCE.microJvm;
            int id = thread.logId;
            if (id < 0 || !mJvm.areAllocationSizeInitialized) {
                return;
            }
            MonitoredThread monitoredThread = ThreadMonitoring.AliveThreads[id];
            if (monitoredThread.insideSpecificMethod) {
                return;
            }
            Loader loader = S3.INSTANCE.kernelLoader;
            // typeId must name an array type, since the result is cast to ArrayS3.
            ArrayS3 type = (ArrayS3) loader.getTypeFromIdOrNull(typeId);
            if (type == null) {
                return;
            }
            // Array size depends on the element count, so it is computed from length here.
            int allocatedSize = type.getInstanceSize(length);
            monitoredThread.allocate(typeId, allocatedSize);
            MonitoredType monitoredType = getMonitoredType(typeId);
            monitoredType.allocated();
        } finally {
            threadsMonitor.exit();
        }
    }
    
    /**
     * store all alive threads.
     */
    public static void storeAliveThreads() {
        // 1. acquire the thread lock
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            String running = String.valueOf(ThreadMonitoring.NbAliveThreads);
            String max = String.valueOf(ThreadMonitoring.MaxNbAliveThreads);
            String total = String.valueOf(ThreadMonitoring.NbLaunchedThreads);
            LogsManager.storeLog(6, OSSupport.currentTime(), -1L, new String[] { running, max, total });
            // free total;
            running.dispose();
            max.dispose();
            total.dispose();
            // 3. store informations
            MonitoredThread[] threads = ThreadMonitoring.AliveThreads;
            int end = ThreadMonitoring.AliveThreadsPtr;
            // The -1 values are reported for every thread when method sizes are not initialized.
            int stackUse = -1;
            int maxStackUse = -1;
            // This visits indices 0 to AliveThreadsPtr inclusive, skipping slots left empty by
            // ended threads.
            for (int i = -1; ++i <= end;) {
                MonitoredThread thread = threads[i];
                if (thread == null) {
                    continue;
                }
                if (S3.INSTANCE.microJvm.areMethodsSizeInitialized) {
                    stackUse = thread.javaStackPtr;
                    maxStackUse = thread.maxJavaStackUsage;
                }
                LogsManager.storeThreadLog(thread.getUid(), thread.getStateString(), thread.nbAllocatedObjects,
                        thread.allocatedSize, -1, -1, stackUse, maxStackUse);
            }
            jtwpManager.sendAliveThreadsQuery(6, OSSupport.currentTime(), -1L,
                    ThreadMonitoring.NbAliveThreads, ThreadMonitoring.MaxNbAliveThreads,
                    ThreadMonitoring.NbLaunchedThreads, threads, end);
        } finally {
            threadsMonitor.exit();
        }
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * store all informations about the threads activity.
     * 
     * @param currentTime
     *            current time.
     */
    public static void storeThreadsActivity(long currentTime) {
        // 1. acquire the thread lock
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            String running = String.valueOf(ThreadMonitoring.NbAliveThreads);
            LogsManager.storeLog(8, OSSupport.currentTime(), -1L, new String[] { running });
            // free total;
            running.dispose();
            // All times are computed first, then sent, then stored and cleared. clearTimes must
            // come after sendMonitoringQuery has read the values.
            MonitoredThread[] threads = ThreadMonitoring.AliveThreads;
            int end = ThreadMonitoring.AliveThreadsPtr;
            // 1. compute times for each thread.
            for (int i = -1; ++i <= end;) {
                MonitoredThread thread = threads[i];
                if (thread == null) {
                    continue;
                }
                thread.computeTimes(currentTime);
            }
            jtwpManager.sendMonitoringQuery(8, OSSupport.currentTime(), -1L,
                    ThreadMonitoring.NbAliveThreads, threads, ThreadMonitoring.AliveThreadsPtr, currentTime);
            // 2. store informations + reset clocks
            for (int i = -1; ++i <= end;) {
                MonitoredThread thread = threads[i];
                if (thread == null) {
                    continue;
                }
                LogsManager.storeThreadActivity(thread.interpretor.uuid, thread.runningTime, thread.waitingTime,
                        thread.queueingTime);
                // Clocks restart at currentTime, so each call reports only the activity since the
                // previous one.
                thread.clearTimes(currentTime);
            }
        } finally {
            threadsMonitor.exit();
        }
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * mark an object as immortal.
     * 
     * @param object
     *            the object.
     */
    public static void markImmortal(int object) {
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            // The type id is read from the word at offset 4 of the object, the same header word
            // the heap scan reads.
            Type type = S3.INSTANCE.kernelLoader.getTypeFromId(Memories.intMemory[(object + 4) >> 2]);
            SymbolsTable symbols = S3.INSTANCE.kernelLoader.symbols;
            int name = type.name();
            int charsLength = symbols.charsLength(name);
            int chars = SolritroRuntimeSupport.allocateArrayNoInit(charsLength, 1);
            symbols.bytes__I_3B(name, chars);
            String classStr = new String(chars, null);
            // Non-array objects are reported with size 0. For arrays, the word at offset 72 is
            // passed as the element count.
            long size = 0;
            if (type.isArray()) {
                ArrayS3 arrayType = (ArrayS3) type;
                int array = object;
                size = arrayType.getInstanceSize(Memories.intMemory[(array + 72) >> 2]);
            }
            LogsManager.storeLog(20, OSSupport.currentTime(), -1L, null);
            LogsManager.storeMarkImmortal(classStr);
            jtwpManager.sendMarkImmortal(20, OSSupport.currentTime(), -1L, type, chars, size);
            SolritroRuntimeSupport.free(chars);
            classStr.dispose();
        } finally {
            threadsMonitor.exit();
        }
    }
    
    /**
     * store in the logs all live objects currently alive on the heap. performs a garbage collection in order to removes
     * all dead objects before store heap information.
     */
    public static void storeMemory() {
        // 1. runs GC operation in order to remove all dead objects
        JavaNativesPool.System_gc(null);
        // 2. store information about all live objects on the heap.
        // 2.1. acquire the thread lock
        Monitor threadsMonitor = ThreadMonitoring.ThreadsMonitor;
        threadsMonitor.enter();
        try {
            Loader loader = S3.INSTANCE.kernelLoader;
            Allocator allocator = S3.INSTANCE.allocator;
            // 2.2. acquire the allocator lock
            Monitor allocationMonitor = S3Scheduler.monitorAllocation;
            // The lock order is threads lock first, then allocation lock. The allocation lock
            // keeps toSpace and free from moving during the scan.
            allocationMonitor.enter();
            try {
                MonitoredType[] monitoredTypes = MonitoredTypes;
                if (monitoredTypes != null) {
                    // 2.3. bounds of the heap area to scan.
                    long scan = S3Memories.securePtr(allocator.toSpace);
                    long free = S3Memories.securePtr(allocator.free);
                    // 2.4. scans all objects on the heap.
                    while (scan < free) {
                        int scanInt = (int) scan;
                        int size = Memories.intMemory[(scanInt + 0) >> 2];
                        int type = Memories.intMemory[(scanInt + 4) >> 2];
                        Type realType = loader.getTypeFromIdOrNull(type);
                        // Immortal objects and words with no known type are skipped, and only
                        // their size is used to advance.
                        if (realType != null && !ObjectSP.isImmortal(scanInt)) {
                            MonitoredType monitoredType = getMonitoredType(type);
                            if (monitoredType != null) {
                                monitoredType.alive();
                                if (realType.isArray()) {
                                    ArrayS3 arrayRealType = (ArrayS3) realType;
                                    int scanArrayInt = (int) scan;
                                    monitoredType.size(arrayRealType.getInstanceSize(Memories.intMemory[(scanArrayInt + 72) >> 2]));
                                } else {
                                    monitoredType.size(realType.getInstanceSize());
                                }
                            }
                        }
                        // Sizes are rounded up to a multiple of 4. For example, 13 becomes 16 and
                        // 16 stays 16.
                        int nextInt = (size + 3) & ~3;
                        scan += nextInt;
                    }
                    // the array may have been grown during the scan
                    monitoredTypes = MonitoredTypes;
                }
                // 3. store information about all live objects.
                LogsManager.storeLog(17, OSSupport.currentTime(), -1L, null);
                LogsManager.storeHeapsLog(MemorySimulation.SimulatedHeapUsage, MemorySimulation.ImmortalsAllocation);
                SymbolsTable symbols = S3.INSTANCE.kernelLoader.symbols;
                if (monitoredTypes != null) {
                    for (int i = monitoredTypes.length; --i >= 0;) {
                        MonitoredType mType = monitoredTypes[i];
                        // 3.1. for all monitored types.
                        if (mType != null && (mType.nbAllocation > 0 || mType.nbAlive > 0)) {
                            int name = mType.type.name();
                            int charsLength = symbols.charsLength(name);
                            int chars = SolritroRuntimeSupport.allocateArrayNoInit(charsLength, 1);
                            symbols.bytes__I_3B(name, chars);
                            String classStr = new String(chars, null);
                            LogsManager.storeClassUsage(classStr, mType.nbAllocation, mType.nbAlive);
                            SolritroRuntimeSupport.free(chars);
                            classStr.dispose();
                        }
                    }
                }
                jtwpManager.sendMemoryQuery(17, OSSupport.currentTime(), -1L,
                        MemorySimulation.SimulatedHeapUsage, MemorySimulation.ImmortalsAllocation, monitoredTypes);
                // 3.2. reset each MonitoredType.
                if (monitoredTypes != null) {
                    for (int i = monitoredTypes.length; --i >= 0;) {
                        MonitoredType mType = monitoredTypes[i];
                        if (mType != null) {
                            mType.init();
                        }
                    }
                }
            } finally {
                allocationMonitor.exit();
            }
        } finally {
            threadsMonitor.exit();
        }
    }
    
}
