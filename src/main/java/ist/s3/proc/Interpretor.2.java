package ist.s3.proc;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;
import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ArraySP;
import ist.s3.kf.Module;
import ist.s3.load.FieldInfo;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.symbols.InternalSymbols;
import ist.s3.threads.S3InterpretedThread;

public class Interpretor extends S3InterpretedThread {
    public long bp;
    public long sp;
    public long ip;

    public int exceptionObject;
    public int outOfMemoryErrorFrames;

    public int     throwCounter      = 0;
    private final S3 s3;
    public boolean checkDeadObjects;

    public void classInitializeError(Type clazz) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        Loader rootLoader = getLoader().getRootLoader();

        clazz.initializationState = 5; // init ERROR

        int error = exceptionoccurred();
        exceptionClear();
        Type clazzError = NativeInterface.findClass(rootLoader, rootLoader.langError());
        if (exceptionCheck() || clazzError == null) {
            int msg = solritro.os.Thread.currentThread().allocateArray(
                    new char[]{'j', 'a', 'v', 'a', '.', 'l', 'a', 'n', 'g', '.', 'E', 'r', 'r', 'o', 'r'});
            int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(rootLoader, msg);
            throwNew(rootLoader, SolritroStringSupport.internString("java/lang/NoClassDefFoundError"), msgPtr);
            error = exceptionoccurred();
        }
        if (isCastableTo(error, clazzError.id)) {
            // If the error occurred in initializing a class that subclasses Error, propagate that error
            throw_(error);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }

        Type clazzInitializerError = NativeInterface.findClass(rootLoader,
                rootLoader.langExceptionInInitializerError());
        if (exceptionCheck() || clazzInitializerError == null) {
            int msg = solritro.os.Thread.currentThread().allocateArray(
                    new char[]{'j', 'a', 'v', 'a', '.', 'l', 'a', 'n', 'g', '.', 'E', 'x', 'c', 'e', 'p', 't', 'i',
                            'o', 'n', 'I', 'n', 'I', 'n', 'i', 't', 'i', 'a', 'l', 'i', 'z', 'e', 'r', 'E', 'r', 'r',
                            'o', 'r'});
            int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), msg);
            throwNew(rootLoader, SolritroStringSupport.internString("java/lang/NoClassDefFoundError"), msgPtr);
            error = exceptionoccurred();
        } else if (!clazzInitializerError.isClass()) {
            throwNew(rootLoader,
                    SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"), 0);
            error = exceptionoccurred();
        }

        MethodInfo mError = clazzInitializerError == null ? null : NativeInterface.getMethodLocally(
                clazzInitializerError, InternalSymbols.init, InternalSymbols.throwable_V);
        int newError;
        if (mError == null) {
            throwNew(rootLoader,
                    SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"), 0);
            newError = error = exceptionoccurred();
        } else if (mError.type.id == clazzInitializerError.id) {
            int args = solritro.os.Thread.currentThread().allocateArrayNoInit(1, 4);
            Memories.intMemory[args + 0 >> 2] = error;
            int argsReference = solritro.os.Thread.currentThread().allocateArrayNoInit(1, 1);
            Memories.byteMemory[argsReference + 0] = 1;
            newError = NativeInterface.newObject__List_s3_load_Class_2List_s3_load_MethodInfo_2_3I_3Z(
                    (ist.s3.load.Class) clazzInitializerError, mError, args, argsReference);
        } else {
            newError = error;
        }
        if (newError == 0) {
            newError = error;
        }
        if (clazzInitializerError != null) {
            // keep the stack trace of the original error
            Memories.intMemory[newError + 76 >> 2] = Memories.intMemory[error + 76 >> 2];
        }
        throw_(newError);

        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }

    public int exceptionoccurred() {
        return exceptionObject;
    }

    public boolean exceptionCheck() {
        return exceptionObject != 0;
    }

    public void exceptionClear() {
        throw_(0);
    }

    public void exceptionDescribe() {
        exceptionDescribe(exceptionoccurred());
    }

    public void exceptionDescribe(int throwablePtr) {
        if (throwablePtr == 0) {
            return;
        }
        exceptionClear();
        if (callJavaPrintStackTrace(throwablePtr)) {
            return;
        }

        if (throwablePtr != 0) {
            Type clazz = NativeInterface.getTypeFromId(Memories.intMemory[throwablePtr + 4 >> 2]);
            if (!clazz.checkcast(
                    clazz.loader.getTypeFromId(clazz.loader.getLangThrowableId()))) {
                return;
            }

            // extract addresses from the JavaLangThrowable stack array as jlong
            int arrayPtr = Memories.intMemory[throwablePtr + 76 >> 2];
            int ips = 0;
            if (arrayPtr != 0) {
                int arrayLength = NativeInterface.getArrayLength(arrayPtr);
                ips = SolritroRuntimeSupport.allocateArrayNoInit(arrayLength, 8);
                for (int i = 0; i < arrayLength; ++i) {
                    Memories.setLong(ips + i * 8, NativeInterface.getIntValueFromArrayAtIndex(arrayPtr, i,
                            -10) & 0xffffffffL);
                }
            }

            printStackTrace(throwablePtr, ips);
            if (ips != 0) {
                SolritroRuntimeSupport.free(ips);
            }
        }
    }

    public void throw_(int exceptionPtr) {
        exceptionObject = exceptionPtr;
    }

    public void throwOutOfMemoryError() {
        if (exceptionCheck()) {
            return;
        }

        if (throwCounter > 2) {
            // we tried 2 times and we still get an OutOfMemoryError
            NativeInterface.fatalError(SolritroStringSupport.internString("java/lang/OutOfMemoryError"));
            return;
        }

        ++throwCounter;

        if (outOfMemoryErrorFrames == 0) {
            // N frames to collect if OutOfMemoryError
            final int nbFrames = S3Memories.getPropertyInt(
                    SolritroStringSupport.internString("S3."),
                    SolritroStringSupport.internString("OutOfMemoryErrorNbFrames"), 20);
            outOfMemoryErrorFrames = SolritroRuntimeSupport.allocateArray(nbFrames, 8);
        }
        // reset the retained frames and update the stack trace since we won't have enough memory to allocate them
        int i = Memories.intMemory[outOfMemoryErrorFrames - 4 >> 2];
        while (--i >= 0) {
            Memories.setLong(outOfMemoryErrorFrames + i * 8, 0L);
        }

        int nbIps = nbStackFrame(bp);
        grabIPs___3JI(outOfMemoryErrorFrames, nbIps);
        throw_(getLoader().getOutOfMemoryError());
        throwCounter--;
    }

    public int throwNewNativeException(boolean ioException, int errorCode, int errorMessage) {
        // allocate the string
        int jErrorMessage = NativeInterface.newString__List_s3_load_Loader_2_3B(getLoader(), errorMessage);

        // create exception
        if (!canThrowNativeIOException()) {
            ioException = false; // native ioexception not supported
        }

        int result = throwNew(getLoader(),
                ioException ? SolritroStringSupport.internString("ej/sni/NativeIOException")
                        : SolritroStringSupport.internString("ej/sni/NativeException"),
                jErrorMessage);

        // Put the error code in the exception object
        if (result == 0) {
            int exceptionObject = this.exceptionObject;
            Type mainType = NativeInterface
                    .getTypeFromId(Memories.intMemory[exceptionObject + 4 >> 2]);
            ist.s3.load.Class exceptionClass = (ist.s3.load.Class) mainType;

            MethodInfo setErrorCodeMethod = NativeInterface.getMethodLocally(exceptionClass,
                    InternalSymbols.setErrorCode, InternalSymbols.I_V);

            if (setErrorCodeMethod != null) {
                pushObject(exceptionObject);
                push(errorCode);
                NativeInterface.callMethod(setErrorCodeMethod.addr);
            }
        }
        return result;
    }

    private boolean canThrowNativeIOException() {
        return true;
    }

    public int throwNew(Loader loader, solriTro.lang.String exceptionName, int javaStringMsg) {
        if (exceptionCheck()) {
            return -1;
        }

        if (throwCounter > 2) {
            // too many nested throws, give up
            NativeInterface.fatalError(exceptionName);
            return -1;
        }

        ++throwCounter;

        int bytes = exceptionName.toByteArray();
        int index = s3.symbols.getByteArrayIndex___3BII(bytes, 0, Memories.intMemory[bytes - 4 >> 2]);
        if (index == 0) {
            // OutOfMemoryError
            int result = throwNew(loader, SolritroStringSupport.internString("java/lang/OutOfMemoryError"), 0);
            throwCounter--;
            SolritroRuntimeSupport.free(bytes); // to avoid leaks in object
            return result;
        }

        Type jclazz = loader.getRootLoader().lookForTypeNamed(index, 0, true);
        if (jclazz == null) {
            // convert the internal name to a dotted class name
            int i = Memories.intMemory[bytes - 4 >> 2];
            while (--i >= 0) {
                if (Memories.byteMemory[bytes + i * 1] == '/') {
                    Memories.byteMemory[bytes + i * 1] = '.';
                }
            }
            int result = throwNew(loader, SolritroStringSupport.internString("java/lang/ClassNotFoundException"),
                    NativeInterface.newString__List_s3_load_Loader_2_3B(loader, bytes));
            throwCounter--;

            SolritroRuntimeSupport.free(bytes); // to avoid leaks in object
            return result;
        }
        // to avoid leaks in object
        SolritroRuntimeSupport.free(bytes);
        int msgHandle = NativeInterface.pin(javaStringMsg);

        ist.s3.load.Class clazz = (ist.s3.load.Class) jclazz;

        // initialize the exception class if needed
        if (clazz.needsInitialization()) {
            classInitialize(clazz);
        }
        // allocate the exception object
        int ptr = allocateObject(clazz.size, clazz.id);

        if (!exceptionCheck() && ptr != 0) {
            MethodInfo m = null;

            // no-arg constructor if javaStringMsg is null
            if (javaStringMsg == 0) {
                m = NativeInterface.getMethodLocally(clazz, InternalSymbols.init, InternalSymbols._V);
            } else {
                m = NativeInterface.getMethodLocally(clazz, InternalSymbols.init, loader.string_V());
            }

            if (m != null) {
                // call a supported constructor
                int ptrHandle = NativeInterface.pin__List_s3_allocator_ObjectSP_2(ptr);
                push(ptr);
                if (javaStringMsg != 0) {
                    // there is a constructor with the string
                    push(NativeInterface.pinnedObject(msgHandle));
                }
                NativeInterface.callMethod(m.addr);
                ptr = NativeInterface.pinnedObject(ptrHandle);
                NativeInterface.releasePin(ptrHandle);
            }

            NativeInterface.releasePin(msgHandle);
            if (!exceptionCheck()) {
                // if the constructor succeeds
                throw_(ptr);
            }
            throwCounter--;
            return 0;
        }

        NativeInterface.releasePin(msgHandle);
        throwCounter--;
        return -1;
    }

    public Type currentType() {
        return currentType(0);
    }

    public Type currentType(int level) {
        long positiveBp = bp < 0 ? -bp : bp;

        while (level > 0) {
            positiveBp = Memories.intMemory[(int) positiveBp >> 2];
            if (positiveBp == 0) {
                break;
            }
            if (positiveBp < 0) {
                positiveBp = -positiveBp;
            }
            level--;
        }
        if (positiveBp == 0) {
            // no current class
            return null;
        }
        long method = Memories.getLong((int) positiveBp + 24);

        int classId = Memories.intMemory[(int) method + 20 >> 2];
        return NativeInterface.getLoaderFromId(classId).methodInfoWithIp(classId, method).type;
    }

    public MethodInfo currentMethodInfo(int level) {
        long positiveBp = bp < 0 ? -bp : bp;

        while (level > 0) {
            positiveBp = Memories.intMemory[(int) positiveBp >> 2];
            if (positiveBp == 0) {
                break;
            }
            if (positiveBp < 0) {
                positiveBp = -positiveBp;
            }
            level--;
        }
        if (positiveBp == 0) {
            // no current class
            return null;
        }
        long method = Memories.getLong((int) positiveBp + 24);

        int classId = Memories.intMemory[(int) method + 20 >> 2];
        return getLoader().methodInfoWithIp(classId, method);
    }

    protected void getfield(int size) {
        int refInStack = (int) sp;
        int receiver = Memories.intMemory[refInStack >> 2];
        if (receiver == 0) {
            throwNew(getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
            throwJavaException();
            return;
        }
        int receiverObject = receiver;
        if (checkDeallocated__List_s3_allocator_ObjectSP_2(receiverObject)) {
            throwJavaException();
            return;
        }

        if (S3.debugIface != null && fireJdwpEvent(size == 4 ? 180 : 260)) {
            return;
        }

        int addr = (int) (receiverObject + Memories.intMemory[(int) ip + 4 >> 2]);
        if (size == 4) {
            Memories.intMemory[(int) sp >> 2] = Memories.intMemory[addr >> 2];
        } else {
            Memories.setLong((int) sp, Memories.getLong(addr));
            sp += 4;
        }
        ip += 8;
    }

    public boolean isDeallocated(int obj) {
        // a deallocated object holds a non-zero value at offset 12
        return Memories.intMemory[obj + 12 >> 2] != 0;
    }

    private boolean checkObjectValidity(int object) {
        Allocator allocator = S3.INSTANCE.allocator;
        return (object < allocator.fromSpaceStart || object >= allocator.fromSpaceEnd);
    }

    public boolean checkDeallocated(int obj) {
        return checkDeallocated__List_s3_allocator_ObjectSP_2(obj);
    }

    public boolean checkDeallocated__List_s3_allocator_ObjectSP_2(int obj) {
        if (!checkDeadObjects) {
            return false;
        }
        int deadException = Memories.intMemory[obj + 12 >> 2];
        if (deadException != 0) {
            throw_(deadException);
            return true;
        }
        return false;
    }

    private void getstatic(boolean asLong) {
        int typeId = Memories.intMemory[(int) ip + 4 >> 2];
        Type clazz = NativeInterface.getLoaderFromId(typeId).getTypeFromId(typeId);
        if (clazz.needsInitialization()) {
            classInitialize(clazz);
            if (exceptionObject != 0) {
                throwJavaException();
                return;
            }
        }
        if (S3.debugIface != null && fireJdwpEvent(asLong ? 258 : 178)) {
            return;
        }

        // get static of local class
        int addr = Memories.intMemory[(int) ip + 8 >> 2];
        int isBig = Memories.intMemory[(int) ip + 12 >> 2];

        long value;
        if (s3.isKfEnabled) {
            FieldInfo field = clazz.getFieldFromAddress(addr);
            value = getContextStaticValue(field, asLong);
        } else {
            value = getStaticValue(addr, asLong);
        }

        boolean isBigEndian = S3ApplicationMode.optionsManager.isBigEndian;

        if ((isBigEndian && isBig == 0) || (!isBigEndian && isBig == 1)) {
            value = switchEndianness(value, typeId);
        }
        if (asLong) {
            Memories.setLong((int) sp + 4, value);
            sp += 8;
        } else {
            sp += 4;
            Memories.intMemory[(int) sp >> 2] = (int) value;
        }

        ip += 20;
    }

    private long getContextStaticValue(FieldInfo field, boolean asLong) {
        if (field.isContextLocalStorage()) {
            Module module = getCurrentContextOwner();

            if (module.staticNeedsInitialization(field)) {
                if (field.initMethod.type.needsInitialization()) {
                    classInitialize(field.initMethod.type);
                }
                NativeInterface.callMethod(field.initMethod.addr);
                int result = popObject();
                module.setStaticValue(field, result);
            }

            return module.getStaticValue(field);
        } else {
            return getStaticValue((int) field.addr, asLong);
        }
    }

    public long getStaticValue(int addr, boolean asLong) {
        if (asLong) {
            return Memories.getLong(addr);
        } else {
            return Memories.intMemory[addr >> 2];
        }
    }

    public int grabIPs___3J(int ips) {
        int nbIps = Memories.intMemory[ips - 4 >> 2];
        return grabIPs___3JI(ips, nbIps);
    }

    public int grabIPs___3JI(int ips, int nbIps) {
        if (nbIps < 1) {
            return 0;
        }
        Memories.setLong((ips + 0), ip);
        long currentBp = bp;
        int i = 0;
        while (++i < nbIps) {
            if (currentBp == 0) {
                return i;
            }
            Memories.setLong((int) (ips + i * 8), Memories.getLong((int) currentBp + 12));
            currentBp = Memories.getLong((int) currentBp + 4);
            if (currentBp < 0) {
                currentBp = -currentBp;
            }
        }
        return nbIps;
    }

    public void i2b() {
        int value = Memories.intMemory[(int) sp >> 2] & 0xff;
        if (value > 0x7f) {
            Memories.intMemory[(int) sp >> 2] = 0xffffff00 | value;
        } else {
            Memories.intMemory[(int) sp >> 2] = value;
        }
    }

    public void i2ub() {
        int value = Memories.intMemory[(int) sp >> 2] & 0xff;
        Memories.intMemory[(int) sp >> 2] = value;
    }

    public void i2c() {
        Memories.intMemory[(int) sp >> 2] = Memories.intMemory[(int) sp >> 2] & 0xffff;
    }

    public void i2l() {
        sp += 4;
        int value = Memories.intMemory[(int) sp - 4 >> 2];
        Memories.setLong((int) sp - 4, value);
    }

    public void ui2l() {
        sp += 4;
        int value = Memories.intMemory[(int) sp - 4 >> 2];
        Memories.setLong((int) sp - 4, value & 0xffffffffL);
    }

    public void i2s() {
        int value = Memories.intMemory[(int) sp >> 2] & 0xffff;
        if (value > 0x7fff) {
            Memories.intMemory[(int) sp >> 2] = 0xffff0000 | value;
        } else {
            Memories.intMemory[(int) sp >> 2] = value;
        }
    }

    public void iaload() {
        int index = Memories.intMemory[(int) sp >> 2];
        int refInStack = (int) sp - 4;
        int array = Memories.intMemory[refInStack >> 2];
        if (checkarray(array, index)) {
            sp -= 4;
            Memories.intMemory[(int) sp >> 2] = Memories.intMemory[array + 76 + (index << 2) >> 2];
            ip += 4;
        } else {
            throwJavaException();
        }
    }

    public void iastore() {
        int value = Memories.intMemory[(int) sp >> 2];
        int index = Memories.intMemory[(int) sp - 4 >> 2];
        int refInStack = (int) sp - 8;
        int array = Memories.intMemory[refInStack >> 2];
        if (checkarray(array, index)) {
            if (!ArraySP.isImmutable__List_s3_allocator_ObjectSP_2(array)) {
                Memories.intMemory[array + 76 + (index << 2) >> 2] = value;
            }
            sp -= 12;
            ip += 4;
        } else {
            throwJavaException();
        }
    }

    public void instanceof_() {

        int receiver = Memories.intMemory[(int) sp >> 2];
        if (receiver != 0 && checkDeallocated(receiver)) {
            throwJavaException();
            return;
        }
        if (receiver != 0 && isCastableTo(receiver, Memories.intMemory[(int) ip + 4 >> 2])) {
            Memories.intMemory[(int) sp >> 2] = 1;
        } else {
            Memories.intMemory[(int) sp >> 2] = 0;
        }
        ip += 8;
    }
}
