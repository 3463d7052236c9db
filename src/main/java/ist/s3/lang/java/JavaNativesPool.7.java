package ist.s3.lang.java;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;
import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.allocator.ObjectSP;
import ist.s3.io.fs.FileSystem;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.load.ArrayS3;
import ist.s3.load.Interface;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.NativesPool;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.InternalSymbols;

public class JavaNativesPool extends NativesPool implements JavaNativesPoolConstants {

    public static void Class_getName(Interpretor interpretor) {

        int esp = SolritroRuntimeSupport.currentAllocaPtr();

        int this_ = interpretor.pop();

        // the type id of a java.lang.Class instance is stored at offset 72
        Type targetClass = NativeInterface.getTypeFromId(
                Memories.intMemory[(this_ + 72) >> 2]);

        int s_data = targetClass.name();
        int s_length = interpretor.symbols()
                .charsLength(s_data);

        int data = solritro.os.Thread.currentThread()
                .allocateArray(s_length, 2);

        interpretor.symbols()
                .chars__I_3C(s_data, data);

        for (int j = s_length; --j >= 0; ) {
            if (Memories.getChar(data +
                    j * 2) == '/') {
                Memories.setChar(data + j *
                        2, '.');
            }
        }

        Loader returnLoader = interpretor.getContextLoader();
        boolean loaderVisible = returnLoader.isRequiredType(targetClass)
                || returnLoader.vm.embedAllClassnames();

        // hidden class names are returned in the form "@T:name@"
        if (!loaderVisible) {
            int temp = data;

            data = solritro.os.Thread.currentThread()
                    .allocateArray(s_length + 4, 2);

            Memories.setChar(data + 0 * 2, '@');
            Memories.setChar(data + 1 * 2, 'T');
            Memories.setChar(data + 2 * 2, ':');

            Array.copy16Bits(temp, 0, data, 3, s_length);

            Memories.setChar(
                    data +
                            (Memories.intMemory[(data - 4) >> 2] - 1) *
                                    2, '@');

        }

        int retVal = NativeInterface.newString__List_s3_load_Loader_2_3C(targetClass.loader, data);
        interpretor.push(retVal);


        solritro.os.Thread.currentThread()
                .freeAllocaObjects(esp);
    }

    /**
     * Creates a new object of the class represented by this java.lang.Class object
     * according to JLS spec.
     */
    public static void Class_newInstance(Interpretor interpretor) {

        int this_ = interpretor.pop();
        if (this_ == 0) {
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString
                    ("java/lang/NullPointerException"), 0);
            return;
        }

        int typeId = Memories.intMemory[(this_ + 72) >> 2];
        Type clazz = NativeInterface.getTypeFromId(typeId);

        if (!clazz.isClass() || clazz.isAbstract()) {
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString
                    ("java/lang/InstantiationException"), 0);
            return;
        }

        if (clazz.needsInitialization()) {
            interpretor.classInitialize(clazz);
            if (interpretor.exceptionCheck()) {
                return;
            }
        }

        MethodInfo mi = NativeInterface.getMethodLocally(clazz, InternalSymbols.init, InternalSymbols._V);
        if (mi == null || mi.invalidState) {
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString
                    ("java/lang/InstantiationException"), 0);
            return;
        }

        if (!mi.isAccessibleTo(interpretor.currentType())) {
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString
                    ("java/lang/IllegalAccessException"), 0);
            return;
        }
        int newInstanceRef = NativeInterface.newObject__List_s3_load_Class_2List_s3_load_MethodInfo_2_3I_3Z(
                (ist.s3.load.Class) clazz, mi, 0, 0);
        if (newInstanceRef == 0) {
            interpretor.exceptionClear();
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString
                    ("java/lang/InstantiationException"), 0);
            return;
        }

        Module owner = interpretor.getCurrentContextOwner();
        if (owner != null) {
            if (owner.isKernel()) {
                ObjectSP.setOwner(newInstanceRef, clazz.owner);
            } else {
                ObjectSP.setOwner(newInstanceRef, owner);
            }
        }

        if (interpretor.exceptionCheck()) {
            return;
        }
        interpretor.push(newInstanceRef);
    }

    /**
     * Determines the  superclass of the class represented by this java.lang.Class object.
     */
    public static void Class_getSuperclass(Interpretor interpretor) {

        int this_ = interpretor.pop();
        int typeId = Memories.intMemory[(this_ + 72) >> 2];
        if (typeId < 0) {
            interpretor.push(0);
            return;
        }
        Type clazz = NativeInterface.getTypeFromId(typeId);

        if (clazz.isInterface()) {
            interpretor.push(0);
            return;
        }

        clazz = clazz.superclass;
        if (clazz == null) {
            interpretor.push(0);
            return;
        }

        interpretor.push(clazz.reifiedJavaType());
    }

    /**
     * Determines if this Class object represents an array class.
     */
    public static void Class_isArray(Interpretor interpretor) {

        int this_ = interpretor.pop();
        int typeId = Memories.intMemory[(this_ + 72) >> 2];
        if (typeId < 0) {
            interpretor.push(0);
            return;
        }
        Type clazz = NativeInterface.getTypeFromId(typeId);

        if (clazz.isArray()) {
            interpretor.push(1);
        } else {
            interpretor.push(0);
        }
    }

    /**
     * Determines if the specified Class object represents an interface type.
     */
    public static void Class_isInterface(Interpretor interpretor) {

        int this_ = interpretor.pop();
        int typeId = Memories.intMemory[(this_ + 72) >> 2];
        if (typeId < 0) {
            interpretor.push(0);
            return;
        }
        Type clazz = NativeInterface.getTypeFromId(typeId);

        if (clazz.isInterface()) {
            interpretor.push(1);
        } else {
            interpretor.push(0);
        }
    }

    /**
     * Returns the Java language modifiers for the class or interface represented by this class
     * object, as an integer.
     */
    public static void Class_getModifiers(Interpretor interpretor) {

        int this_ = interpretor.pop();
        int typeId = Memories.intMemory[(this_ + 72) >> 2];
        if (typeId < 0) {
            interpretor.push(0x0001 | 0x0010);
            return;
        }

        Type clazz = NativeInterface.getTypeFromId(typeId);

        if (clazz.isArray()) {
            while (clazz != null && clazz.isArray()) {
                clazz = ((ArrayS3) clazz).elementsType();
            }

            if (clazz == null) {
                interpretor.push(0x0001 | 0x0010);
            } else {

                int accessFlag = clazz.accessFlag();
                accessFlag |= 0x0010;
                interpretor.push(accessFlag);
            }

        } else {
            int accessFlag = clazz.accessFlag();
            interpretor.push(accessFlag);
        }
    }

    /**
     * Determines if this Class object is primitive.
     */
    public static void Class_isPrimitive(Interpretor interpretor) {

        int this_ = interpretor.pop();
        int typeId = Memories.intMemory[(this_ + 72) >> 2];
        if (typeId < 0) {
            interpretor.push(1);
        } else {
            interpretor.push(0);
        }
    }

    private static int loadResource(Interpretor interpretor, int path, int pathLength) {
        int esp = SolritroRuntimeSupport.currentAllocaPtr();

        int arrayName = solritro.os.Thread.currentThread()
                .allocateArrayNoInit(pathLength, 1);
        for (int i = 0; i < pathLength; i++) {
            Memories.byteMemory[arrayName + (i * 1)] = (byte) NativeInterface.getIntValueFromArrayAtIndex(path
                    , i
                    , -8);
        }

        Loader loader = getResourceLoader(interpretor, arrayName);
        int dataArrayRef = loader.loadResource(arrayName);

        if (dataArrayRef != 0) {
            int javaRetval = NativeInterface.newArray(loader, -8
                    , Memories.intMemory[(dataArrayRef - 4) >> 2]
                    , 0, 1, false);
            if (javaRetval == 0) {
                return SolritroRuntimeSupport.i2j_return(0, esp);
            }

            for (int i = 0; i < Memories.intMemory[(dataArrayRef - 4) >> 2]; i++) {
                NativeInterface.putIntValueIntoArrayAtIndex(javaRetval, i, -8, (Memories.byteMemory[dataArrayRef +
                        (i * 1)]));
            }

            SolritroRuntimeSupport.free(dataArrayRef);
            return SolritroRuntimeSupport.i2j_return(javaRetval, esp);
        }

        return SolritroRuntimeSupport.i2j_return(0, esp);
    }

    public static Loader getResourceLoader(Interpretor interpretor, int arrayRef) {

        int s_name = S3.INSTANCE.symbols.getByteArrayIndex___3B(arrayRef);

        if (!S3.INSTANCE.isKfEnabled) {
            return interpretor.getLoader();
        }

        Kernel kernel = Kernel.getInstance();
        Module owner = interpretor.getCurrentContextOwner();
        Module callerOwner = interpretor.getCodeOwnerAtDepth(1);

        Loader loader;
        if (owner == null) {
            loader = interpretor.getLoader();
        } else if (owner.isKernel()) {
            loader = owner.getLoader();
        } else if (callerOwner.isKernel() && owner.ownsResource(s_name)) {
            loader = owner.getLoader();
        } else if (callerOwner.isKernel() && kernel.ownsResource(s_name)) {
            loader = kernel.loader;
        } else {
            loader = owner.getLoader();
        }
        return loader;
    }

    /**
     * Finds  a resource with a given name.
     */
    public static void Class_getResourceData(Interpretor interpretor) {

        int name = interpretor.pop();
        int name_len = NativeInterface.getArrayLength(name);

        int this_ = interpretor.pop();
        NativeInterface.getTypeFromId(Memories.intMemory[(this_ + 72) >> 2]);
        int data = loadResource(interpretor, name, name_len);
        interpretor.push(data);
    }

    /**
     * Determines if the class or interface represented by this Class object is either the same as,
     * or is a superclass or superinterface of, the class or interface represented by the
     * specified Class parameter. It returns true if so; otherwise it returns false.
     */
    public static void Class_isAssignableFrom(Interpretor interpretor) {

        int int_param1 = interpretor.pop();
        int this_ = interpretor.pop();
        if (int_param1 == 0) {
            interpretor.throwNew(interpretor.getLoader()
                    , SolritroStringSupport.internString("java/lang/NullPointerException")
                    , 0);
            return;
        }

        int clazzTypeId = Memories.intMemory[(int_param1 + 72) >> 2];
        Type clazz = NativeInterface.getTypeFromId(clazzTypeId);

        int myClazzTypeId = Memories.intMemory[(this_ + 72) >> 2];
        Type myClazz = NativeInterface.getTypeFromId(myClazzTypeId);

        if (S3Memories.securePtr(int_param1) < 0) {

            if (myClazz.id == clazz.id) {
                interpretor.push(1);
            } else {
                interpretor.push(0);
            }
            return;
        }

        if (myClazz.isInterface()) {
            while (clazz != null) {

                if (clazz.id == myClazz.id) {
                    interpretor.push(1);
                    return;
                }

                if (clazz.implements_((Interface) myClazz)) {
                    interpretor.push(1);
                    return;
                }

                clazz = clazz.superclass;
            }
        }

        while (clazz != null) {

            if (myClazz.id == clazz.id) {
                interpretor.push(1);
                return;
            }

            clazz = clazz.superclass;
        }

        interpretor.push(0);
    }

    /**
     * Determines if the specified Object is assignment-compatible with the object represented by
     * this Class. This method is the dynamic equivalent of the Java language instanceof operator.
     * The method returns true if the specified Object argument is non-null and can be cast to the
     * reference type represented by this Class object without raising a ClassCastException.
     * It returns false otherwise.
     */
    public static void Class_isInstance(Interpretor interpretor) {

        int int_param1 = interpretor.pop();
        int this_ = interpretor.pop();
        if (int_param1 == 0) {
            interpretor.push(0);
            return;
        }

        int clazzTypeId = Memories.intMemory[(this_ + 72) >> 2];
        Type clazz = NativeInterface.getTypeFromId(clazzTypeId);

        Type objectClass = NativeInterface.getObjectClass(int_param1);
        if (objectClass.checkcast(clazz)) {
            interpretor.push(1);
        } else {
            interpretor.push(0);
        }
    }

    /**
     * Deletes this file or directory.
     */
    public static void File_deleteDirNative(Interpretor interpretor) {
        File_deleteFileNative(interpretor);
    }

    /**
     * Deletes this file or directory.
     */
    public static void File_deleteFileNative(Interpretor interpretor) {
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_string_path = NativeInterface.fromJavaByteArrayToCString(int_param1);
        int systemReturnValue = S3.INSTANCE.fileSystem().remove(c_string_path);
        SolritroRuntimeSupport.free(c_string_path);

        if (systemReturnValue == 0) {
            interpretor.push(1);
        } else {
            interpretor.push(0);
        }
    }

    /**
     * Determines whether this file or directory does exist.
     */
    public static void File_existsNative(Interpretor interpretor) {
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_string_path = NativeInterface.fromJavaByteArrayToCString(int_param1);
        int result = S3.INSTANCE.fileSystem().exists(c_string_path);
        SolritroRuntimeSupport.free(c_string_path);
        interpretor.push(result);
    }

    /**
     * Determines the canonical of this file.
     */
    public static void File_getCanonicalNative(Interpretor interpretor) {

        int esp = SolritroRuntimeSupport.currentAllocaPtr();

        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_string_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        int MAX_PATH_LEN = 512;

        int c_string_canonical_path = solritro.os.Thread.currentThread()
                .allocateArray(MAX_PATH_LEN, 1);

        int c_result_len = S3.INSTANCE.fileSystem().canonicalPath(c_string_path,
                c_string_canonical_path);

        if (c_result_len <= 0) {
            interpretor.throwNew(interpretor.getLoader()
                    , SolritroStringSupport.internString("java/io/IOException")
                    , 0);
            solritro.os.Thread.currentThread()
                    .freeAllocaObjects(esp);
            return;
        }

        int javaResultArrayRef = NativeInterface.newArray(interpretor.getLoader()
                , -8
                , c_result_len
                , 0);
        if (interpretor.exceptionCheck()) {
            solritro.os.Thread.currentThread()
                    .freeAllocaObjects(esp);
            return;
        }

        int i = -1;
        while (++i < c_result_len) {
            NativeInterface.putIntValueIntoArrayAtIndex(javaResultArrayRef, i, -8, Memories.byteMemory
                    [c_string_canonical_path + i * 1]);
        }

        SolritroRuntimeSupport.free(c_string_path);

        interpretor.push(javaResultArrayRef);

        solritro.os.Thread.currentThread()
                .freeAllocaObjects(esp);
    }

    /**
     * Runs one of the different tests on this file.
     */
    public static void File_testNative(Interpretor interpretor) {
        int int_param1 = interpretor.pop();
        int int_param2 = interpretor.pop();
        interpretor.pop();

        int c_path = NativeInterface.fromJavaByteArrayToCString(int_param2);
        int retval = 0;
        switch (int_param1) {
            case 0:

                retval = S3.INSTANCE.fileSystem().isFile(c_path);
                break;
            case 1:

                retval = S3.INSTANCE.fileSystem().isDirectory(c_path);
                break;
            case 2:
                retval = S3.INSTANCE.fileSystem().isHidden(c_path);
                break;
            case 3:

                retval = S3.INSTANCE.fileSystem().isReadOnly(c_path);
                break;
            case 4:

                retval = S3.INSTANCE.fileSystem().isWriteOnly(c_path);
                break;
            default:
                break;
        }

        SolritroRuntimeSupport.free(c_path);
        interpretor.push(retval);
    }

    /**
     * Returns the time that the file denoted by this abstract pathname was last modified.
     */
    public static void File_lastModifiedNative(Interpretor interpretor) {
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        long time = S3.INSTANCE.fileSystem().lastModified(c_path);
        SolritroRuntimeSupport.free(c_path);
        interpretor.push(time);
    }

    /**
     * Returns the length of the file denoted by this abstract pathname.
     */
    public static void File_lengthNative(Interpretor interpretor) {
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        long length = S3.INSTANCE.fileSystem().length(c_path);
        SolritroRuntimeSupport.free(c_path);
        interpretor.push(length);
    }

    /**
     * Returns an array of strings naming the files and directories in the directory denoted by this
     * abstract pathname.
     */
    public static void File_listNative(Interpretor interpretor) {

        int esp = SolritroRuntimeSupport.currentAllocaPtr();

        int NAME_MAX = 256;

        int int_param1 = interpretor.pop();
        int c_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        int elements_nr = S3.INSTANCE.fileSystem().dirLength(c_path);

        int data = solritro.os.Thread.currentThread()
                .allocateArrayMultiDim(
                        new int[]{elements_nr}, 1, 1, 0);
        for (int iterator = elements_nr; --iterator >= 0; ) {
            Memories.intMemory[data + iterator * 4 >> 2] = solritro.os.Thread.currentThread()
                    .allocateArray(NAME_MAX, 1);
        }

        S3.INSTANCE.fileSystem().scandir(c_path, data);

        SolritroRuntimeSupport.free(c_path);
        Loader loader = interpretor.getLoader();

        int byteType = loader.lookForArrayClass(-8).id;

        int bytearrays = NativeInterface.newArray(loader,
                loader.lookForArrayClass(byteType).id,
                elements_nr,
                0);
        if (interpretor.exceptionCheck()) {
            solritro.os.Thread.currentThread()
                    .freeAllocaObjects(esp);
            return;
        }

        int id = NativeInterface.pin(bytearrays);

        for (int i = elements_nr; --i >= 0; ) {

            int entry = Memories.intMemory[data + i * 4 >> 2];
            int len = 0;

            for (int j = -1; ++j < NAME_MAX && Memories.byteMemory
                    [entry + j * 1] != 0; ) {
                len++;
            }

            int arrayref = NativeInterface.newArray(loader, -8, len, 0);
            if (interpretor.exceptionCheck()) {
                solritro.os.Thread.currentThread()
                        .freeAllocaObjects(esp);
                return;
            }
            for (int y = len; --y >= 0; ) {
                int result = Memories.byteMemory[entry + y * 1] & 0xFF;
                NativeInterface.putIntValueIntoArrayAtIndex(arrayref, y, -8, result);
            }

            NativeInterface.putIntValueIntoArrayAtIndex(NativeInterface.pinnedObject(id), i, byteType, arrayref);
        }

        bytearrays = NativeInterface.pinnedObject(id);
        NativeInterface.releasePin(id);
        interpretor.push(bytearrays);

        solritro.os.Thread.currentThread()
                .freeAllocaObjects(esp);
    }

    /**
     * Lists the available filesystem roots.
     */
    public static void File_listRootsNative(Interpretor interpretor) {

        int esp = SolritroRuntimeSupport.currentAllocaPtr();

        interpretor.pop();

        int MAX_PATH_LEN = 26;
        int roots_obj = solritro.os.Thread.currentThread()
                .allocateArray(MAX_PATH_LEN, 2);

        int result_len = FileSystem.listRoots(roots_obj);

        if (result_len <= 0) {
            interpretor.throwNew(interpretor.getLoader()
                    , SolritroStringSupport.internString("java/io/IOException")
                    , 0);
            solritro.os.Thread.currentThread()
                    .freeAllocaObjects(esp);
            return;
        }

        int javaResultArrayRef = NativeInterface.newArray(interpretor.getLoader()
                , -5
                , result_len
                , 0);
        if (interpretor.exceptionCheck()) {
            solritro.os.Thread.currentThread()
                    .freeAllocaObjects(esp);
            return;
        }

        int i = -1;
        while (++i < result_len) {
            NativeInterface.putIntValueIntoArrayAtIndex(javaResultArrayRef, i, -5, Memories.getChar
                    (roots_obj + i * 2));
        }

        interpretor.push(javaResultArrayRef);

        solritro.os.Thread.currentThread()
                .freeAllocaObjects(esp);
    }

    /**
     * Creates the directory named by this abstract pathname.
     */
    public static void File_mkdirNative(Interpretor interpretor) {
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_string_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        int result = S3.INSTANCE.fileSystem().mkdir(c_string_path);

        SolritroRuntimeSupport.free(c_string_path);
        interpretor.push(result);
    }

    /**
     * Creates the file named by this abstract pathname.
     */
    public static void File_touchNative(Interpretor interpretor) {
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_string_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        int result = S3.INSTANCE.fileSystem().touch(c_string_path);

        SolritroRuntimeSupport.free(c_string_path);
        interpretor.push(result);
    }

    /**
     * Renames the file denoted by this abstract pathname.
     */
    public static void File_renameToNative(Interpretor interpretor) {
        int int_param1 = interpretor.pop();
        int int_param2 = interpretor.pop();
        interpretor.pop();

        int c_string_path_dest = NativeInterface.fromJavaByteArrayToCString(int_param1);
        int c_string_path_source = NativeInterface.fromJavaByteArrayToCString(int_param2);

        int result = S3.INSTANCE.fileSystem().rename(c_string_path_source, c_string_path_dest);

        SolritroRuntimeSupport.free(c_string_path_dest);
        SolritroRuntimeSupport.free(c_string_path_source);

        interpretor.push(result);
    }

    /**
     * Sets the last-modified time of the file or directory named by this abstract pathname.
     */
    public static void File_setLastModifiedNative(Interpretor interpretor) {
        long long_param1 = Memories.getLong((int) interpretor.sp - 4);
        interpretor.sp -= 8L;
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_string_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        int result = S3.INSTANCE.fileSystem().setLastModified(c_string_path, long_param1);

        SolritroRuntimeSupport.free(c_string_path);
        interpretor.push(result);
    }

    /**
     * Marks this file or directory so that only read operations are allowed.
     */
    public static void File_setReadOnlyNative(Interpretor interpretor) {
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_string_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        int result = S3.INSTANCE.fileSystem().setReadOnly(c_string_path);

        SolritroRuntimeSupport.free(c_string_path);
        interpretor.push(result);
    }

    /**
     * Returns the natural logarithm (base e) of the specified number.
     */
    public static void XMath_log(Interpretor interpretor) {

        interpretor.processor()
                .log();
    }

    /**
     * Returns the double nearest to this value that is greater than or equal to the argument and
     * is equal to a mathematical integer.
     */
    public static void Math_ceil(Interpretor interpretor) {

        interpretor.processor()
                .ceil();
    }

    /**
     * Returns the cosine of an angle, where the angle measure is in radians.
     */
    public static void Math_cos(Interpretor interpretor) {

        interpretor.processor()
                .cos();
    }

    /**
     * Returns the exponential.
     */
    public static void XMath_exp(Interpretor interpretor) {

        interpretor.processor()
                .exp();
    }

    /**
     * Computes the largest (closest to positive infinity) value that is less than or equal to the
     * argument and is equal to a mathematical integer.
     */
    public static void Math_floor(Interpretor interpretor) {

        interpretor.processor()
                .floor();
    }

    /**
     * Computes the remainder operation on two arguments as prescribed by the IEEE 754 standard (rounding)
     */
    public static void Math_IEEEremainder(Interpretor interpretor) {

        interpretor.processor()
                .IEEEremainder();
        interpretor.sp -= 8;
    }

    /**
     * Returns the value of the first argument raised to the power of the second argument.
     */
    public static void XMath_pow(Interpretor interpretor) {

        interpretor.processor()
                .pow();
        interpretor.sp -= 8;
    }

    /**
     * Returns the double closest to this argument and equal to a mathematical integer.
     */
    public static void Math_rint(Interpretor interpretor) {

        interpretor.processor()
                .rint();
    }

    /**
     * Returns the sine of an angle, where the angle measure is in radians.
     */
    public static void Math_sin(Interpretor interpretor) {

        interpretor.processor()
                .sin();
    }

    /**
     * Returns the correctly rounded positive square root of a double value.
     */
    public static void Math_sqrt(Interpretor interpretor) {

        interpretor.processor()
                .sqrt();
    }

    /**
     * Returns the tangent of an angle, where the angle measure is in radians.
     */
    public static void Math_tan(Interpretor interpretor) {

        interpretor.processor()
                .tan();
    }

}
