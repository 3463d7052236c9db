package ist.s3.lang.java;

import solriTro.io.FileDescriptor;
import solriTro.io.FileInputStream;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;
import solritro.os.OSSupport;

import ist.s3.FatalError;
import ist.s3.JavaNativeTime;
import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.allocator.ObjectSP;
import ist.s3.kf.Kernel;
import ist.s3.load.ArrayS3;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.NativesPool;
import ist.s3.load.Type;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;
import ist.s3.tool.ObjectInspector;

public class JavaNativesPool extends NativesPool implements JavaNativesPoolConstants {
    public static long currentTimeMillisOffset;

    public static void ObjectGraphBrowser_fillArrayWithChildrenReferences(Interpretor s) {
        int excludedStaticFields = s.pop();
        int array = s.pop();
        int sbase = s.pop();
        if (sbase != 0) {
            int aptr = array + 76 + excludedStaticFields*4;

            int classId = Memories.intMemory[(sbase+4) >> 2];
            Type type = s.getLoader().getTypeFromId(classId);

            if (type != null) {
                if (type.isClass()) {
                    Type jlrWRC = s.getLoader().typeNamedNoLoad(JavaSymbols.JavaLangRefWeakReference);
                    int referenceness = ((ist.s3.load.Class) type).referenceness;
                    boolean isJlrWRC = (jlrWRC != null) && type.checkcast(jlrWRC);
                    if (isJlrWRC) {
                        Memories.byteMemory[referenceness + 18] = 0;
                    }
                    int i = Memories.intMemory[(referenceness - 4) >> 2];
                    while (--i >= 0) {
                        if (Memories.byteMemory[referenceness + i] != 0) {
                            int child = Memories.intMemory[(sbase+i*4) >> 2];
                            if (child != 0) {
                                Memories.intMemory[aptr >> 2] = child;
                                aptr += 4;
                                excludedStaticFields++;
                            }
                        }
                    }
                    if (isJlrWRC) {
                        Memories.byteMemory[referenceness + 18] = 1;
                    }
                } else if (!type.isArrayOfBaseType()) {
                    int alen = Memories.intMemory[(sbase+4*18) >> 2];
                    int i = alen;
                    while (--i >= 0) {
                        int child = Memories.intMemory[(sbase+76+i*4) >> 2];
                        if (child != 0) {
                            Memories.intMemory[aptr >> 2] = child;
                            aptr += 4;
                            excludedStaticFields++;
                        }
                    }
                }
            }
        }
        s.push(excludedStaticFields);
    }

    public static void Immortals_switchAllocationIntoImmortals(Interpretor s) {
        int size = s.pop();
        s.allocateImmortals = (size == 1);
    }

    public static void ImmutablesNatives_getNbImmutableKeys(Interpretor s) {
        Loader loader = getContextOwnerLoader(s);

        int nbKeys = loader.getImmutableNbKeys();
        s.push(nbKeys);
    }

    public static void ImmutablesNatives_fillImmutableKeys(Interpretor s) {
        int array = s.pop();

        Loader loader = getContextOwnerLoader(s);

        int keys = loader.getImmutableKeys();
        ist.s3.load.Class clazzString = (ist.s3.load.Class) NativeInterface.findClass(loader, loader.langStringName());

        for (int i = 0; i < Memories.intMemory[(keys - 4) >> 2]; i++) {
            NativeInterface.putIntValueIntoArrayAtIndex(array,
                    i,
                    clazzString.id,
                    Memories.intMemory[(keys + i * 4) >> 2]
            );
        }
        SolritroRuntimeSupport.free(keys);
    }

    public static void ImmutablesNatives_get(Interpretor s) {
        int stringId = s.pop();

        Loader loader = getContextOwnerLoader(s);
        int internStringIndex = NativeInterface.getNativeStringSymbolIndex(stringId);
        int internString = loader.getInternStringAdress(internStringIndex);

        if (!loader.isImmutableDefined(internString) || loader.isPrivateImmutable(internString)) {
            if (!S3.INSTANCE.isKfEnabled || s.getCodeOwnerAtDepth(1) != Kernel.getInstance()) {
                s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/util/NoSuchElementException"), 0);
                return;
            }

            loader = s.getCodeOwnerAtDepth(1).getLoader();
            internString = loader.getInternStringAdress(internStringIndex);

            if (!loader.isImmutableDefined(internString) || loader.isPrivateImmutable(internString)) {
                s.throwNew(loader, SolritroStringSupport.internString("java/util/NoSuchElementException"), 0);
                return;
            }
        }

        int obj = loader.getImmutable(internString);
        s.pushObject(obj);
    }

    public static int getNewStringFromIndex(Loader loader, int bytes) {
        int res = loader.internedString___3BII(bytes, 0, Memories.intMemory[(bytes - 4) >> 2]);
        SolritroRuntimeSupport.free(bytes);
        return res;
    }

    private static Loader getContextOwnerLoader(Interpretor s) {
        return S3.INSTANCE.isKfEnabled ? s.getContextLoader() : s.getLoader();
    }

    public static void ImmutablesNatives_initialImmutableMemory(Interpretor s) {
        s.push(s.getLoader().getRootLoader().getImmutablesSize());
    }

    public static void ImmutablesNatives_isImmutable(Interpretor s) {
        final int ptr = s.pop();

        if (ptr == 0) {
            s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
            return;
        }

        boolean isImmutable = ObjectSP.isImmutable__List_s3_allocator_ObjectSP_2(ptr);
        s.push(isImmutable ? 1 : 0);
    }

    public static void Thread_currentThread(Interpretor s) {
        Interpretor t = S3Scheduler.currentThread();
        s.push(t.applicationThread);
    }

    public static void Thread_interrupt(Interpretor s) {
        int appThread = s.pop();

        Interpretor t = S3Scheduler.getS3ThreadFromApplicationThread(appThread);

        if (t != null) {
            t.interrupt();
        }
    }

    public static void Thread_interrupted(Interpretor s) {
        s.push(s.interrupted() ? 1 : 0);
    }

    public static void Thread_isInterrupted(Interpretor s) {
        int appThread = s.pop();

        Interpretor t = S3Scheduler.getS3ThreadFromApplicationThread(appThread);

        if (t != null) {
            s.push(t.isInterrupted() ? 1 : 0);
        } else {
            s.push(0);
        }
    }

    public static void Thread_yield(Interpretor s) {
        solritro.os.Thread.yield();
    }

    public static void Thread_start(Interpretor s) {
        int javaThread = s.pop();
        int threadStruct = javaThread;
        int hasBeenStarted = Memories.intMemory[(threadStruct + 4 * 22) >> 2];

        Interpretor t = S3Scheduler.getS3ThreadFromApplicationThread(javaThread);

        if (t != null || hasBeenStarted == 1) {
            s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/IllegalThreadStateException"), 0);
            return;
        }

        Type jt = NativeInterface.getTypeFromId(Memories.intMemory[(javaThread + 4) >> 2]);
        MethodInfo m = NativeInterface.getMethod(jt, InternalSymbols.runWrapper, InternalSymbols._V);
        if (m == null) {
            m = NativeInterface.getMethod(jt, InternalSymbols.run, InternalSymbols._V);
            if (m == null) {
                s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/NoSuchMethodError"), 0);
                return;
            }
        }

        boolean res = s.startThread(threadStruct, m, false);
        if (!res) {
            s.throwNew(s.getLoader(), SolritroStringSupport.internString("ist/support/lang/InternalLimitsError"), 0);
        }
    }

    public static void Thread_invokeMainThread(Interpretor s) {
        try {
            s.pushMainArguments(S3ApplicationMode.optionsManager.userArgs);
        } catch (FatalError fe) {
        }

        long methodAddr = Interpretor.mainMethod.addr;
        s.invokeMethod(methodAddr);
        s.ip -= 8 * 2; // move the instruction pointer back by two slots
    }

    public static void Thread_sleep(Interpretor s) {
        long delta = s.popLong();

        if (EventLogger.NeedThreadsInfo) EventLogger.sleeps(s, delta);

        s.blockingOperationOn();
        int result = solritro.os.Thread.sleep(delta);
        s.blockingOperationOff();

        if (EventLogger.NeedThreadsInfo) EventLogger.wakesUp(s);

        if (result == 1) {
            throwInterruptedException(s);
        }
    }

    private static void throwInterruptedException(Interpretor s) {
        int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        if (s.setExternalException()) {
            solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
        } else {
            Type clazz = NativeInterface.findClass(s.getLoader(), JavaSymbols.JavaLangInterruptedException);
            if (clazz == null) {
                int chars = solritro.os.Thread.currentThread().allocateArray(new char[] {
                        'j', 'a', 'v', 'a', '.', 'l', 'a', 'n', 'g', '.', 'I', 'n', 't', 'e', 'r', 'r', 'u', 'p', 't', 'e', 'd', 'E', 'x', 'c', 'e', 'p', 't', 'i', 'o', 'n'
                });
                s.throwNew(s.getLoader(),
                        SolritroStringSupport.internString("java/lang/ClassNotFoundException"),
                        NativeInterface.newString__List_s3_load_Loader_2_3C(
                                s.getLoader(),
                                chars
                        )
                );
                solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
            } else {
                MethodInfo m = NativeInterface.getMethodLocally(clazz, InternalSymbols.init, InternalSymbols._V);
                if (m == null) {
                    s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"), 0);
                    solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
                } else {
                    int ex = NativeInterface.newObject__List_s3_load_Class_2List_s3_load_MethodInfo_2_3I_3Z(
                            (ist.s3.load.Class) clazz,
                            m,
                            0,
                            0
                    );
                    if (ex == 0) {
                        solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
                        return;
                    } else {
                        s.exceptionObject = ex;
                    }
                    solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
                }
            }
        }
    }

    public static void Thread_activeCount(Interpretor s) {
        int activeCount = S3Scheduler.totalOfAliveThreads();
        s.push(activeCount);
    }

    public static void Thread_setPriority(Interpretor s) {
        int newPriority = s.pop();
        int appThread = s.pop();

        if (appThread != 0) {
            Memories.intMemory[(appThread + 4 * 19) >> 2] = newPriority;
        }

        Interpretor t = S3Scheduler.getS3ThreadFromApplicationThread(appThread);

        if (t != null) {
            t.setPriority(newPriority);

            S3Scheduler.Scheduler.setPriority(t, newPriority);
        }
    }

    public static void System_out_println(Interpretor s) {
        int obj = s.pop();

        if (obj == 0) {
            S3Messages.println(SolritroStringSupport.internString("null"));
        } else {
            S3Messages.printlnFree(ObjectInspector.toString(obj));
        }
    }

    public static void System_out_println_int(Interpretor s) {
        S3Messages.printlnFree(new solriTro.lang.StringBuilder()
                .append(SolritroStringSupport.internString("int : "))
                .append(s.pop())
                .toStringAndFree()
        );
    }

    public static void System_in_read(Interpretor s) {
        FileInputStream in = new FileInputStream(FileDescriptor.in);
        int available = in.available();
        int charRead = -1;
        if (available > 0) {
            charRead = in.read();
        }

        s.push(charRead);
        in.dispose();
    }

    public static void System_arraycopy(Interpretor s) {
        long currentSp = s.sp;

        int length = Memories.intMemory[(int) currentSp >> 2];
        currentSp -= 4;
        int targetOffset = Memories.intMemory[(int) currentSp >> 2];
        currentSp -= 4;
        int target = Memories.intMemory[(int) currentSp >> 2];
        int targetRefInStack = (int) currentSp;
        currentSp -= 4;
        int sourceOffset = Memories.intMemory[(int) currentSp >> 2];
        currentSp -= 4;
        int source = Memories.intMemory[(int) currentSp >> 2];
        int sourceRefInStack = (int) currentSp;
        currentSp -= 4;

        if (source == 0 || target == 0) {
            s.sp = currentSp;
            s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
            return;
        }

        Type sourceType = NativeInterface.getTypeFromId(Memories.intMemory[(source + 4) >> 2]);
        Type targetType = NativeInterface.getTypeFromId(Memories.intMemory[(target + 4) >> 2]);

        if (!sourceType.isArray() || !targetType.isArray()) {
            s.sp = currentSp;
            s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/ArrayStoreException"), 0);
            return;
        }

        Type stc = ((ArrayS3) sourceType).elementsType();
        Type ttc = ((ArrayS3) targetType).elementsType();

        if (!((ArrayS3) sourceType).hasSameBaseTypeForElements(targetType)) {
            if (stc == null && ttc == null) {
                s.sp = currentSp;
                s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/ArrayStoreException"), 0);
                return;
            }
            if (stc == null || ttc == null) {
                s.sp = currentSp;
                s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/ArrayStoreException"), 0);
                return;
            }
        }

        int sourceLength = NativeInterface.getArrayLength(source);
        int targetLength = NativeInterface.getArrayLength(target);

        if (sourceOffset < 0 || targetOffset < 0 || length < 0 || sourceOffset > sourceLength - length || targetOffset > targetLength - length) {
            s.sp = currentSp;
            s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/IndexOutOfBoundsException"), 0);
        } else {
            boolean sameArray = (source == target);

            s.sp = currentSp;

            int eltstype = ((ArrayS3) sourceType).elementsTypeId;

            if (!sameArray) {
                int unitSize = -1;
                switch (eltstype) {
                    case -8:      case -4:
                        unitSize = 1;           break;
                    case -9:      case -5:
                        unitSize = 2;           break;
                    case -10:     case -6:
                        unitSize = 4;           break;
                    case -11:     case -7:
                        unitSize = 8;           break;
                }
                if (unitSize != -1) {
                    Memories.memcpy(
                            S3Memories.Heap, source+76 + sourceOffset*unitSize,
                            S3Memories.Heap, target+76 + targetOffset*unitSize,
                            length*unitSize
                    );
                    return;
                }
            }

            switch (eltstype) {
                case -11:          case -7:
                    if (sourceOffset < targetOffset) {
                        int i = length;
                        while (--i >= 0) {
                            long value = NativeInterface.getLongValueFromArrayAtIndex(source,
                                    i + sourceOffset
                            );
                            NativeInterface.putLongValueIntoArrayAtIndex(target,
                                    i + targetOffset,
                                    value
                            );
                        }
                    } else {
                        int i = -1;
                        while (++i < length) {
                            long value = NativeInterface.getLongValueFromArrayAtIndex(source,
                                    i + sourceOffset
                            );
                            NativeInterface.putLongValueIntoArrayAtIndex(target,
                                    i + targetOffset,
                                    value
                            );
                        }
                    }
                    break;
                case -10:          case -6:
                case -9:           case -5:
                case -8:           case -4:
                    if (sourceOffset < targetOffset) {
                        int i = length;
                        while (--i >= 0) {
                            int value = NativeInterface.getIntValueFromArrayAtIndex(source,
                                    i + sourceOffset,
                                    eltstype
                            );
                            NativeInterface.putIntValueIntoArrayAtIndex(target,
                                    i + targetOffset,
                                    eltstype,
                                    value
                            );
                        }
                    } else {
                        int i = -1;
                        while (++i < length) {
                            int value = NativeInterface.getIntValueFromArrayAtIndex(source,
                                    i + sourceOffset,
                                    eltstype
                            );
                            NativeInterface.putIntValueIntoArrayAtIndex(target,
                                    i + targetOffset,
                                    eltstype,
                                    value
                            );
                        }
                    }
                    break;
                default:
                    s.copyOfArrayOfReferences(source, sourceOffset, target, targetOffset, length, eltstype, ttc);
                    break;
            }
        }
    }

    public static void System_getPropertyNative(Interpretor s) {
        int string = s.pop();

        if (string == 0) { //throw NPE if string == null
            s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
            return;
        }

        int propertyName = NativeInterface.getInternSymbolFromJavaString(string);

        int property = s.getLoader().getProperty(propertyName);

        if (property == -1) {
            s.push(0);
            return;
        }

        int length = s.symbols().charsLength(property);
        int cchars = SolritroRuntimeSupport.allocateArrayNoInit(length, 2);
        s.symbols().chars__I_3C(property, cchars);

        long methodAddr = Memories.getLong((int) s.bp + 3 * 8);
        int classId = Memories.intMemory[(((int) methodAddr) + 20) >> 2];
        Loader loader = NativeInterface.getTypeFromId(classId).loader;
        int stringValue = NativeInterface.newString__List_s3_load_Loader_2_3C(loader, cchars);

        SolritroRuntimeSupport.free(cchars);
        s.push(stringValue);
    }

    public static void System_currentTimeMillis(Interpretor s) {
        s.push(OSSupport.currentTime() + currentTimeMillisOffset);
    }

    public static void CurrentTime_get(Interpretor s) {
        int size = s.pop();
        boolean system = (size == 1) ? true : false;

        long t = OSSupport.currentTime();
        if (!system) {
            t += currentTimeMillisOffset;
        }

        s.push(t);
    }

    public static void CurrentTime_getNanos(Interpretor s) {
        long t = JavaNativeTime.currentTimeNanos();

        s.push(t);
    }

    public static void CurrentTime_set(Interpretor s) {
        final long nowMillis = s.popLong();

        currentTimeMillisOffset = nowMillis - OSSupport.currentTime();
    }

    public static void System_getOutputStream(Interpretor s) {
        Type jt;
        MethodInfo m;

        int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();

        Loader loader = s.getLoader();
        int outputStreamName = loader.outputStreamName();

        jt = NativeInterface.findClass(s.getLoader(), outputStreamName);
        if (jt == null) {
            SymbolsTable symbols = s.symbols();
            int tmpLength = symbols.charsLength(outputStreamName);
            int tmp = solritro.os.Thread.currentThread().allocateArray(tmpLength, 2);
            symbols.chars__I_3C(outputStreamName, tmp);

            s.throwNew(s.getLoader(),
                    SolritroStringSupport.internString("java/lang/ClassNotFoundException"),
                    NativeInterface.newString__List_s3_load_Loader_2_3C(
                            s.getLoader(),
                            tmp
                    )
            );
            solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
            return;
        }
        if (!jt.isFullyInitialized()) {
            s.classInitialize(jt);

            if (s.exceptionCheck()) {
                NativeInterface.fatalError(SolritroStringSupport.internString("Error in OutputStream initialization."));
                solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
                return;
            }
        }

        m = NativeInterface.getMethodLocally(jt, InternalSymbols.getOutputStream, loader._OutputStream());
        if (m == null) {
            NativeInterface.fatalError(SolritroStringSupport.internString("Wrong io.FileDescriptor : getOutputStream() is missing."));
            solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
            return;
        }
        NativeInterface.callMethod(m.addr);
        if (s.exceptionCheck()) {
            NativeInterface.fatalError(SolritroStringSupport.internString("Error in java.io.FileDescriptor.getOutputStream()."));
        }
        solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
    }

}
