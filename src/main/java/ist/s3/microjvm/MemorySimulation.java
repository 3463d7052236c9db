/*
 * Tracks how much memory a simulated application would use on the target device: heap bytes,
 * immortal-area bytes and call-stack bytes, all held in static counters guarded by one monitor.
 * The allocation hooks look up a type's simulated size and charge it to the heap or immortal area,
 * and the heap check asks the allocator to flip and reclaim before reporting overflow. The invoke
 * and return hooks add and remove each method's simulated frame size and keep a high-water mark.
 * The collection hooks zero heap usage, let copy add back the objects passed to it, then record
 * the free space left. initialize must run first because it creates the monitor.
 */
package ist.s3.microjvm;

import solriTro.lang.Memories;

import solritro.os.Monitor;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.allocator.ObjectSP;
import ist.s3.debug.DebugInterface;
import ist.s3.load.ArrayS3;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

public class MemorySimulation
{
    public static boolean      ImmortalsOverflow; // Tells if simulation immortals scope is full
    public static long         ImmortalsAllocation; // Size of allocations in immortals scope
    public static long         MaxImmortals; // Indicates maximum Immortals scope size
    public static Monitor      MemoryUsageMonitor;  // this monitor is used to protect access to used memory update
    private static long        MaxHeapMemorySize; // For emulation purposes
    public static long         MaxSimulatedStackUsage; // The max stack usage since the application startup
    public static long         SimulatedStackUsage; // For emulation purposes
    private static long        FreeMemoryAfterLastGC; // Free memory after the last gc, -1 if no gc has run yet
    public static long         SimulatedHeapUsage; // For emulation purposes
    public final static int    WARNING_PERIOD = 10000;

    /**
     * A zero option means "not set" and falls back to a share of the real heap; with HeapSize
     * 1000, MaxHeapMemorySize becomes 900 and MaxImmortals becomes 100.
     */
    public static void initialize()
    {
        int heap = S3ApplicationMode.optionsManager.simulatedHeapSize;
        if (heap == 0)
            MaxHeapMemorySize = (long)(S3Memories.HeapSize * 0.9);
        else
            MaxHeapMemorySize = heap;

        int immortalsHeap = S3ApplicationMode.optionsManager.simulatedImmortalsSize;
        if (immortalsHeap == 0)
            MaxImmortals = (long)(S3Memories.HeapSize * 0.1);
        else
            MaxImmortals = immortalsHeap;

        // Every other method calls enter on this monitor, so calling them before initialize throws
        // a NullPointerException.
        MemoryUsageMonitor = new Monitor();
    }

    // allocationArea: 2 is the immortal area, 1 is the heap
    public static int allocateObject(int clazz, int allocationArea)
    {
        // The result is the charged size, 0 when nothing is charged (no current thread, not a
        // debuggable simulated thread, unknown type, non-positive size, or an area other than 1 or
        // 2), and -1 on overflow.
        Interpretor currentThread = S3Scheduler.currentThread();
        if (currentThread == null)
            return 0;

        // Once a thread is marked as overflowed, each later allocation fails without charging
        // anything.
        if (currentThread.overflow)
            return -1;

        if (currentThread.isSimulatedApplication && DebugInterface.isDebuggable(currentThread))
        {
            int simulatedSize;

            // The same id selects both the loader and the type within it.
            Type type = NativeInterface.getLoaderFromId(clazz).getTypeFromId(clazz);

            if (type == null)
                return 0;

            simulatedSize = type.getInstanceSize();

            // A size of zero or less means the type has no simulated size, so the allocation is
            // not counted.
            if (simulatedSize > 0)
            {
                if (allocationArea == 2)
                {
                    if (checkEnoughImmortalSize(simulatedSize))
                    {
                        MemoryUsageMonitor.enter();
                        try
                        {
                            ImmortalsAllocation += simulatedSize;
                        }
                        finally
                        {
                            MemoryUsageMonitor.exit();
                        }
                        return simulatedSize;
                    }
                    else
                    {
                        return -1;
                    }
                }
                else
                {
                    if (allocationArea == 1)
                    {
                        // This check can flip or reclaim the allocator before it answers, so it
                        // may have side effects.
                        if (checkAllocationInHeap(simulatedSize))
                        {
                            MemoryUsageMonitor.enter();
                            try
                            {
                                SimulatedHeapUsage += simulatedSize;
                            }
                            finally
                            {
                                MemoryUsageMonitor.exit();
                            }
                            return simulatedSize;
                        }
                        else
                        {
                            return -1;
                        }
                    }
                }
            }
        }
        return 0;
    }

    // allocationArea: 2 is the immortal area, 1 is the heap
    public static int allocateArray(int arrayId, int eltId, int length, int allocationArea)
    {
        // Same contract and return values as allocateObject, except that the size also depends on
        // the element count.
        Interpretor currentThread = S3Scheduler.currentThread();
        if (currentThread == null)
            return 0;

        if (currentThread.overflow)
            return -1;

        if (currentThread.isSimulatedApplication && DebugInterface.isDebuggable(currentThread))
        {
            ArrayS3 type = (ArrayS3) NativeInterface.getLoaderFromId(arrayId).getTypeFromId(arrayId);

            if (type == null)
                return 0;

            // The array type computes its simulated size from length, so an empty array still
            // costs whatever size the type reports for zero elements.
            int simulatedSize = type.getInstanceSize(length);

            if (simulatedSize > 0)
            {
                if (allocationArea == 2)
                {
                    if (checkEnoughImmortalSize(simulatedSize))
                    {
                        MemoryUsageMonitor.enter();
                        try
                        {
                            ImmortalsAllocation += simulatedSize;
                        }
                        finally
                        {
                            MemoryUsageMonitor.exit();
                        }
                        return simulatedSize;
                    }
                    else
                    {
                        return -1;
                    }
                }
                else
                {
                    if (allocationArea == 1)
                    {
                        if (checkAllocationInHeap(simulatedSize))
                        {
                            MemoryUsageMonitor.enter();
                            try
                            {
                                SimulatedHeapUsage += simulatedSize;
                            }
                            finally
                            {
                                MemoryUsageMonitor.exit();
                            }
                            return simulatedSize;
                        }
                        else
                        {
                            return -1;
                        }
                    }
                }
            }
        }
        return 0;
    }


    /**
     * Adds the callee's simulated frame size to the running stack usage and raises the maximum if
     * needed; with usage 120, frame 40 and maximum 150, both become 160.
     */
    public static void invokeMethod(Interpretor currentThread, long ip)
    {
        if (!currentThread.isSimulatedApplication)
            return;

        // If the current method is MicroJvm specific
        // means that we called internal method
        // wait until the method finish
        if (currentThread.specificMethod != null)
            return;

        // Addition binds tighter than the shift, so the byte address ip+20 is divided by 4 to
        // index the int array.
        int classId = Memories.intMemory[(int) ip + 20 >> 2];
        MethodInfo mInfo = NativeInterface.getLoaderFromId(classId).methodInfoWithIp(classId, ip);

        if (mInfo != null)
        {
            // While a specific method is pending, the early return above ignores nested invokes
            // until returnFromMethod sees this same MethodInfo.
            if (mInfo.isMicroJvmSpecific)
                currentThread.specificMethod = mInfo;

            int stackUse = mInfo.simulatedStackSize;

            // compute stack and simulated stack usage
            MemoryUsageMonitor.enter();
            try
            {
                SimulatedStackUsage += (long)stackUse;
                if (SimulatedStackUsage > MaxSimulatedStackUsage)
                    MaxSimulatedStackUsage = SimulatedStackUsage;
            }
            finally
            {
                MemoryUsageMonitor.exit();
            }

            if (EventLogger.NeedInvokeInfo)
                EventLogger.invokesMethod(currentThread, stackUse);
        }
    }

    /**
     * Mirrors invokeMethod: it subtracts the frame size of the method being left, so balanced
     * invoke and return pairs bring usage back to where it started.
     */
    public static void returnFromMethod(Interpretor currentThread, long ip)
    {
        if (!currentThread.isSimulatedApplication)
            return;

        int classId = Memories.intMemory[(int) ip + 20 >> 2];
        MethodInfo mInfo = NativeInterface.getLoaderFromId(classId).methodInfoWithIp(classId, ip);

        if (mInfo != null)
        {
            // If the current method is MicroJvm specific
            // means that we return from an internal method
            // if it not the same method we do the stack modification
            if (currentThread.specificMethod != null && currentThread.specificMethod != mInfo)
                return;

            // if it is the specific method remove specific attribute
            if (currentThread.specificMethod == mInfo)
                currentThread.specificMethod = null;

            int stackUse = mInfo.simulatedStackSize;

            // compute stack and simulated stack usage
            MemoryUsageMonitor.enter();
            try
            {
                // The maximum is not lowered here, so MaxSimulatedStackUsage keeps the peak since
                // startup.
                SimulatedStackUsage -= (long)stackUse;
            }
            finally
            {
                MemoryUsageMonitor.exit();
            }

            if (EventLogger.NeedInvokeInfo)
                EventLogger.returnsFromMethod(currentThread, stackUse);
        }
    }

    /**
     * Makes up to three attempts: a plain check, a check after a flip, and a check after reclaim
     * plus another flip. With max 1000, usage 980 and size 40, the first check fails (1020 > 1000)
     * and the allocator is asked to free space.
     */
    public static boolean checkAllocationInHeap(int size)
    {
        boolean overflow = !checkAllocationInHeapIntern(size);

        if (overflow)
        {
            // The check is repeated after the flip because the collection hooks can change
            // SimulatedHeapUsage.
            S3.INSTANCE.allocator.flip();

            overflow = !checkAllocationInHeapIntern(size);

            if (overflow)
            {
                // The second flip and check happen only when reclaimMemory reports true; otherwise
                // the overflow stands.
                if (S3.INSTANCE.allocator.reclaimMemory())
                {
                    S3.INSTANCE.allocator.flip();
                    overflow = !checkAllocationInHeapIntern(size);
                }
            }
        }
        return !overflow;
    }

    private static boolean checkAllocationInHeapIntern(int size)
    {
        MemoryUsageMonitor.enter();
        try
        {
            // The bound is inclusive, so an allocation that exactly fills the simulated heap is
            // accepted.
            return SimulatedHeapUsage + size <= getMaxHeap();
        }
        finally
        {
            MemoryUsageMonitor.exit();
        }
    }

    /**
     * With MaxHeapMemorySize 900 and heapRatio 1.5 this gives 600. A zero ratio yields infinity,
     * which the cast turns into Long.MAX_VALUE.
     */
    public static long getMaxHeap()
    {
        // Simulated max heap divided by the heap expansion ratio
        return (long)(MaxHeapMemorySize / S3.INSTANCE.microJvm.heapRatio);
    }

    public static boolean checkEnoughImmortalSize(int instanceSize)
    {
        MemoryUsageMonitor.enter();
        try
        {
            // Also inclusive: an object that brings the total exactly to MaxImmortals fits.
            return MaxImmortals >= ImmortalsAllocation + instanceSize;
        }
        finally
        {
            MemoryUsageMonitor.exit();
        }
    }

    /**
     * Heap usage is reset to zero so that the copy calls made during collection rebuild it from
     * the objects passed to copy.
     */
    public static void gcStarts()
    {
        MemoryUsageMonitor.enter();
        try
        {
            SimulatedHeapUsage = 0;
        }
        finally
        {
            MemoryUsageMonitor.exit();
        }
        if (EventLogger.LogSystem)
            EventLogger.gcStarts();
    }

    public static void gcEnds()
    {
        MemoryUsageMonitor.enter();
        try
        {
            // With max 600 and 250 bytes counted after collection, 350 is recorded.
            FreeMemoryAfterLastGC = getMaxHeap() - SimulatedHeapUsage;
        }
        finally
        {
            MemoryUsageMonitor.exit();
        }
    }

    public static void copy(int object)
    {
        // Immortal objects are counted in ImmortalsAllocation, so they are not re-added to heap
        // usage.
        if (ObjectSP.isImmortal(object))
            return;

        // Reads the simulated size stored in the object's memory; objects stored with a size of
        // zero or less were never charged, so nothing is added for them.
        int simulationSize = Memories.intMemory[object + 68 >> 2];
        if (simulationSize > 0)
        {
            MemoryUsageMonitor.enter();
            try
            {
                SimulatedHeapUsage += simulationSize;
            }
            finally
            {
                MemoryUsageMonitor.exit();
            }
        }
    }

    public static long getFreeMemoryAfterLastGC()
    {
        // The value -1 means no collection has finished yet, so the whole simulated heap counts as
        // free.
        if (FreeMemoryAfterLastGC == -1)
            return getMaxHeap();
        return FreeMemoryAfterLastGC;
    }

    // Class initialization: no gc has run yet
    public static void i2j_clinitCall()
    {
        // Resets the marker so getFreeMemoryAfterLastGC reports the full heap until gcEnds runs.
        FreeMemoryAfterLastGC = -1;
    }

}
