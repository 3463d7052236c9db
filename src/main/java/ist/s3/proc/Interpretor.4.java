package ist.s3.proc;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;
import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.hil.HILException;
import ist.s3.hil.InvokeRemoteMethodException;
import ist.s3.load.Classfile;
import ist.s3.load.Type;
import ist.s3.natives.NativesResolver;
import ist.s3.natives.NativesResolverException;
import ist.s3.threads.S3InterpretedThread;

public class Interpretor extends S3InterpretedThread {

    //--------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------

    NativesResolver nativesResolver;

    //--------------------------------------------------------------------
    // JVM Registers
    //--------------------------------------------------------------------

    /**
     * Exceptions objects to be thrown.
     */
    public int exceptionObject;

    /**
     * Instruction pointer.
     */
    public long ip;

    /**
     * Stack pointer.
     */
    public long sp;

    public void invokeRemoteMethod(int methodIndex) {
        int allocaPtr;
        allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();

        int method;
        method = methodIndex;

        // Access flag 0x8: only static methods can be invoked remotely.
        if ((Memories.intMemory[(method + 0) >> 2] & 0x8) == 0) {
            int locationBlock = solritro.os.Thread.currentThread().allocateArrayNoInit(44, 2);
            int address = locationBlock;

            Memories.setChar(address + 0 * 2, 'N');
            Memories.setChar(address + 1 * 2, 'o');
            Memories.setChar(address + 2 * 2, 'n');
            Memories.setChar(address + 3 * 2, ' ');
            Memories.setChar(address + 4 * 2, 's');
            Memories.setChar(address + 5 * 2, 't');
            Memories.setChar(address + 6 * 2, 'a');
            Memories.setChar(address + 7 * 2, 't');
            Memories.setChar(address + 8 * 2, 'i');
            Memories.setChar(address + 9 * 2, 'c');
            Memories.setChar(address + 10 * 2, ' ');
            Memories.setChar(address + 11 * 2, 'm');
            Memories.setChar(address + 12 * 2, 'e');
            Memories.setChar(address + 13 * 2, 't');
            Memories.setChar(address + 14 * 2, 'h');
            Memories.setChar(address + 15 * 2, 'o');
            Memories.setChar(address + 16 * 2, 'd');
            Memories.setChar(address + 17 * 2, ' ');
            Memories.setChar(address + 18 * 2, 'c');
            Memories.setChar(address + 19 * 2, 'a');
            Memories.setChar(address + 20 * 2, 'n');
            Memories.setChar(address + 21 * 2, 'n');
            Memories.setChar(address + 22 * 2, 'o');
            Memories.setChar(address + 23 * 2, 't');
            Memories.setChar(address + 24 * 2, ' ');
            Memories.setChar(address + 25 * 2, 'b');
            Memories.setChar(address + 26 * 2, 'e');
            Memories.setChar(address + 27 * 2, ' ');
            Memories.setChar(address + 28 * 2, 'i');
            Memories.setChar(address + 29 * 2, 'n');
            Memories.setChar(address + 30 * 2, 'v');
            Memories.setChar(address + 31 * 2, 'o');
            Memories.setChar(address + 32 * 2, 'k');
            Memories.setChar(address + 33 * 2, 'e');
            Memories.setChar(address + 34 * 2, 'd');
            Memories.setChar(address + 35 * 2, ' ');
            Memories.setChar(address + 36 * 2, 'r');
            Memories.setChar(address + 37 * 2, 'e');
            Memories.setChar(address + 38 * 2, 'm');
            Memories.setChar(address + 39 * 2, 'o');
            Memories.setChar(address + 40 * 2, 't');
            Memories.setChar(address + 41 * 2, 'e');
            Memories.setChar(address + 42 * 2, 'l');
            Memories.setChar(address + 43 * 2, 'y');

            /*
             * Throwing a "java.lang.UnsatisfiedLinkError" telling the method
             * is not static.
             */
            throwNew(
                    getLoader(),
                    SolritroStringSupport
                            .internString("java/lang/UnsatisfiedLinkError"),
                    NativeInterface.newString__List_s3_load_Loader_2_3C(
                            getLoader(), locationBlock));

            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        } else {
            NativesResolver nativesResolver0 = nativesResolver;
            if (nativesResolver0.isAvailable(this, methodIndex)) {
                try {
                    nativesResolver0.invokeMethod(this, methodIndex);
                    blockingOperationOff();
                } catch (NativesResolverException e2) {
                    blockingOperationOff();
                    if (e2 == NativesResolverException.ReferenceTypesNotSupported) {
                        int ptr = solritro.os.Thread.currentThread().allocateArrayNoInit(33,
                                2);

                        Memories.setChar(ptr + 0 * 2, 'M');
                        Memories.setChar(ptr + 1 * 2, 'e');
                        Memories.setChar(ptr + 2 * 2, 't');
                        Memories.setChar(ptr + 3 * 2, 'h');
                        Memories.setChar(ptr + 4 * 2, 'o');
                        Memories.setChar(ptr + 5 * 2, 'd');
                        Memories.setChar(ptr + 6 * 2, ' ');
                        Memories.setChar(ptr + 7 * 2, 'c');
                        Memories.setChar(ptr + 8 * 2, 'o');
                        Memories.setChar(ptr + 9 * 2, 'n');
                        Memories.setChar(ptr + 10 * 2, 't');
                        Memories.setChar(ptr + 11 * 2, 'a');
                        Memories.setChar(ptr + 12 * 2, 'i');
                        Memories.setChar(ptr + 13 * 2, 'n');
                        Memories.setChar(ptr + 14 * 2, 's');
                        Memories.setChar(ptr + 15 * 2, ' ');
                        Memories.setChar(ptr + 16 * 2, 'r');
                        Memories.setChar(ptr + 17 * 2, 'e');
                        Memories.setChar(ptr + 18 * 2, 'f');
                        Memories.setChar(ptr + 19 * 2, 'e');
                        Memories.setChar(ptr + 20 * 2, 'r');
                        Memories.setChar(ptr + 21 * 2, 'e');
                        Memories.setChar(ptr + 22 * 2, 'n');
                        Memories.setChar(ptr + 23 * 2, 'c');
                        Memories.setChar(ptr + 24 * 2, 'e');
                        Memories.setChar(ptr + 25 * 2, ' ');
                        Memories.setChar(ptr + 26 * 2, 't');
                        Memories.setChar(ptr + 27 * 2, 'y');
                        Memories.setChar(ptr + 28 * 2, 'p');
                        Memories.setChar(ptr + 29 * 2, 'e');
                        Memories.setChar(ptr + 30 * 2, '(');
                        Memories.setChar(ptr + 31 * 2, 's');
                        Memories.setChar(ptr + 32 * 2, ')');

                        throwNew(
                                getLoader(),
                                SolritroStringSupport.internString(
                                        "java/lang/UnsatisfiedLinkError"),
                                NativeInterface.newString__List_s3_load_Loader_2_3C(
                                        getLoader(), ptr));
                    } else {
                        throwNew(
                                getLoader(),
                                SolritroStringSupport.internString(
                                        "java/lang/UnsatisfiedLinkError"),
                                NativeInterface.newString__List_s3_load_Loader_2_3B(
                                        getLoader(), e2.javaExceptionMessage));

                        e2.dispose();
                    }
                }
                solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
                return;
            } else {

                try {
                    getLoader().vm.hilManager.invokeMethod(this, methodIndex);
                    blockingOperationOff();
                } catch (HILException e) {
                    blockingOperationOff();
                    if (e == HILException.BrokenConnection) {
                        int ptr = solritro.os.Thread.currentThread().allocateArrayNoInit(29,
                                2);

                        Memories.setChar(ptr + 0 * 2, 'B');
                        Memories.setChar(ptr + 1 * 2, 'r');
                        Memories.setChar(ptr + 2 * 2, 'o');
                        Memories.setChar(ptr + 3 * 2, 'k');
                        Memories.setChar(ptr + 4 * 2, 'e');
                        Memories.setChar(ptr + 5 * 2, 'n');
                        Memories.setChar(ptr + 6 * 2, ' ');
                        Memories.setChar(ptr + 7 * 2, 'c');
                        Memories.setChar(ptr + 8 * 2, 'o');
                        Memories.setChar(ptr + 9 * 2, 'n');
                        Memories.setChar(ptr + 10 * 2, 'n');
                        Memories.setChar(ptr + 11 * 2, 'e');
                        Memories.setChar(ptr + 12 * 2, 'c');
                        Memories.setChar(ptr + 13 * 2, 't');
                        Memories.setChar(ptr + 14 * 2, 'i');
                        Memories.setChar(ptr + 15 * 2, 'o');
                        Memories.setChar(ptr + 16 * 2, 'n');
                        Memories.setChar(ptr + 17 * 2, ' ');
                        Memories.setChar(ptr + 18 * 2, 'w');
                        Memories.setChar(ptr + 19 * 2, 'i');
                        Memories.setChar(ptr + 20 * 2, 't');
                        Memories.setChar(ptr + 21 * 2, 'h');
                        Memories.setChar(ptr + 22 * 2, ' ');
                        Memories.setChar(ptr + 23 * 2, 'c');
                        Memories.setChar(ptr + 24 * 2, 'l');
                        Memories.setChar(ptr + 25 * 2, 'i');
                        Memories.setChar(ptr + 26 * 2, 'e');
                        Memories.setChar(ptr + 27 * 2, 'n');
                        Memories.setChar(ptr + 28 * 2, 't');

                        if (S3ApplicationMode.optionsManager.autoStopWhenHILConnectionBroken) {
                            if (!S3.INSTANCE.isStopping) {
                                S3Messages.printS3AutoStop(methodIndex);

                                S3.INSTANCE.stop(false, null, null);
                            }
                        } else {
                            throwNew(
                                    getLoader(),
                                    SolritroStringSupport.internString(
                                            "java/lang/UnsatisfiedLinkError"),
                                    NativeInterface.newString__List_s3_load_Loader_2_3C(
                                            getLoader(), ptr));
                        }
                    } else if (e == HILException.TooManyPendingRequests) {
                        int ptr = solritro.os.Thread.currentThread().allocateArrayNoInit(25,
                                2);

                        Memories.setChar(ptr + 0 * 2, 'T');
                        Memories.setChar(ptr + 1 * 2, 'o');
                        Memories.setChar(ptr + 2 * 2, 'o');
                        Memories.setChar(ptr + 3 * 2, ' ');
                        Memories.setChar(ptr + 4 * 2, 'm');
                        Memories.setChar(ptr + 5 * 2, 'a');
                        Memories.setChar(ptr + 6 * 2, 'n');
                        Memories.setChar(ptr + 7 * 2, 'y');
                        Memories.setChar(ptr + 8 * 2, ' ');
                        Memories.setChar(ptr + 9 * 2, 'p');
                        Memories.setChar(ptr + 10 * 2, 'e');
                        Memories.setChar(ptr + 11 * 2, 'n');
                        Memories.setChar(ptr + 12 * 2, 'd');
                        Memories.setChar(ptr + 13 * 2, 'i');
                        Memories.setChar(ptr + 14 * 2, 'n');
                        Memories.setChar(ptr + 15 * 2, 'g');
                        Memories.setChar(ptr + 16 * 2, ' ');
                        Memories.setChar(ptr + 17 * 2, 'r');
                        Memories.setChar(ptr + 18 * 2, 'e');
                        Memories.setChar(ptr + 19 * 2, 'q');
                        Memories.setChar(ptr + 20 * 2, 'u');
                        Memories.setChar(ptr + 21 * 2, 'e');
                        Memories.setChar(ptr + 22 * 2, 's');
                        Memories.setChar(ptr + 23 * 2, 't');
                        Memories.setChar(ptr + 24 * 2, 's');

                        if (S3ApplicationMode.optionsManager.autoStopWhenHILConnectionBroken) {
                            if (!S3.INSTANCE.isStopping) {
                                S3Messages.printS3AutoStop(methodIndex);

                                S3.INSTANCE.stop(false, null, null);
                            }
                        } else {
                            throwNew(getLoader(),
                                    SolritroStringSupport.internString("java/lang/UnsatisfiedLinkError"),
                                    NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), ptr));
                        }
                    }
                } catch (InvokeRemoteMethodException e) {
                    blockingOperationOff();
                    if (e == InvokeRemoteMethodException.MethodLinkageTimeout) {
                        int ptr = solritro.os.Thread.currentThread().allocateArrayNoInit(41,
                                2);

                        Memories.setChar(ptr + 0 * 2, 'N');
                        Memories.setChar(ptr + 1 * 2, 'o');
                        Memories.setChar(ptr + 2 * 2, ' ');
                        Memories.setChar(ptr + 3 * 2, 'H');
                        Memories.setChar(ptr + 4 * 2, 'I');
                        Memories.setChar(ptr + 5 * 2, 'L');
                        Memories.setChar(ptr + 6 * 2, ' ');
                        Memories.setChar(ptr + 7 * 2, 'c');
                        Memories.setChar(ptr + 8 * 2, 'l');
                        Memories.setChar(ptr + 9 * 2, 'i');
                        Memories.setChar(ptr + 10 * 2, 'e');
                        Memories.setChar(ptr + 11 * 2, 'n');
                        Memories.setChar(ptr + 12 * 2, 't');
                        Memories.setChar(ptr + 13 * 2, ' ');
                        Memories.setChar(ptr + 14 * 2, 'i');
                        Memories.setChar(ptr + 15 * 2, 'm');
                        Memories.setChar(ptr + 16 * 2, 'p');
                        Memories.setChar(ptr + 17 * 2, 'l');
                        Memories.setChar(ptr + 18 * 2, 'e');
                        Memories.setChar(ptr + 19 * 2, 'm');
                        Memories.setChar(ptr + 20 * 2, 'e');
                        Memories.setChar(ptr + 21 * 2, 'n');
                        Memories.setChar(ptr + 22 * 2, 't');
                        Memories.setChar(ptr + 23 * 2, 'o');
                        Memories.setChar(ptr + 24 * 2, 'r');
                        Memories.setChar(ptr + 25 * 2, ' ');
                        Memories.setChar(ptr + 26 * 2, 'f');
                        Memories.setChar(ptr + 27 * 2, 'o');
                        Memories.setChar(ptr + 28 * 2, 'u');
                        Memories.setChar(ptr + 29 * 2, 'n');
                        Memories.setChar(ptr + 30 * 2, 'd');
                        Memories.setChar(ptr + 31 * 2, ' ');
                        Memories.setChar(ptr + 32 * 2, '(');
                        Memories.setChar(ptr + 33 * 2, 't');
                        Memories.setChar(ptr + 34 * 2, 'i');
                        Memories.setChar(ptr + 35 * 2, 'm');
                        Memories.setChar(ptr + 36 * 2, 'e');
                        Memories.setChar(ptr + 37 * 2, 'o');
                        Memories.setChar(ptr + 38 * 2, 'u');
                        Memories.setChar(ptr + 39 * 2, 't');
                        Memories.setChar(ptr + 40 * 2, ')');

                        throwNew(
                                getLoader(),
                                SolritroStringSupport.internString(
                                        "java/lang/UnsatisfiedLinkError"),
                                NativeInterface.newString__List_s3_load_Loader_2_3C(
                                        getLoader(), ptr));
                    } else if (e == InvokeRemoteMethodException.MaxFrameSizeReached) {
                        int ptr = solritro.os.Thread.currentThread().allocateArrayNoInit(22,
                                2);

                        Memories.setChar(ptr + 0 * 2, 'M');
                        Memories.setChar(ptr + 1 * 2, 'a');
                        Memories.setChar(ptr + 2 * 2, 'x');
                        Memories.setChar(ptr + 3 * 2, ' ');
                        Memories.setChar(ptr + 4 * 2, 'f');
                        Memories.setChar(ptr + 5 * 2, 'r');
                        Memories.setChar(ptr + 6 * 2, 'a');
                        Memories.setChar(ptr + 7 * 2, 'm');
                        Memories.setChar(ptr + 8 * 2, 'e');
                        Memories.setChar(ptr + 9 * 2, ' ');
                        Memories.setChar(ptr + 10 * 2, 's');
                        Memories.setChar(ptr + 11 * 2, 'i');
                        Memories.setChar(ptr + 12 * 2, 'z');
                        Memories.setChar(ptr + 13 * 2, 'e');
                        Memories.setChar(ptr + 14 * 2, ' ');
                        Memories.setChar(ptr + 15 * 2, 'r');
                        Memories.setChar(ptr + 16 * 2, 'e');
                        Memories.setChar(ptr + 17 * 2, 'a');
                        Memories.setChar(ptr + 18 * 2, 'c');
                        Memories.setChar(ptr + 19 * 2, 'h');
                        Memories.setChar(ptr + 20 * 2, 'e');
                        Memories.setChar(ptr + 21 * 2, 'd');

                        throwNew(
                                getLoader(),
                                SolritroStringSupport.internString(
                                        "java/lang/UnsatisfiedLinkError"),
                                NativeInterface.newString__List_s3_load_Loader_2_3C(
                                        getLoader(), ptr));
                    } else if (e == InvokeRemoteMethodException.ReferenceTypesNotSupported) {
                        int ptr = solritro.os.Thread.currentThread().allocateArrayNoInit(33,
                                2);

                        Memories.setChar(ptr + 0 * 2, 'M');
                        Memories.setChar(ptr + 1 * 2, 'e');
                        Memories.setChar(ptr + 2 * 2, 't');
                        Memories.setChar(ptr + 3 * 2, 'h');
                        Memories.setChar(ptr + 4 * 2, 'o');
                        Memories.setChar(ptr + 5 * 2, 'd');
                        Memories.setChar(ptr + 6 * 2, ' ');
                        Memories.setChar(ptr + 7 * 2, 'c');
                        Memories.setChar(ptr + 8 * 2, 'o');
                        Memories.setChar(ptr + 9 * 2, 'n');
                        Memories.setChar(ptr + 10 * 2, 't');
                        Memories.setChar(ptr + 11 * 2, 'a');
                        Memories.setChar(ptr + 12 * 2, 'i');
                        Memories.setChar(ptr + 13 * 2, 'n');
                        Memories.setChar(ptr + 14 * 2, 's');
                        Memories.setChar(ptr + 15 * 2, ' ');
                        Memories.setChar(ptr + 16 * 2, 'r');
                        Memories.setChar(ptr + 17 * 2, 'e');
                        Memories.setChar(ptr + 18 * 2, 'f');
                        Memories.setChar(ptr + 19 * 2, 'e');
                        Memories.setChar(ptr + 20 * 2, 'r');
                        Memories.setChar(ptr + 21 * 2, 'e');
                        Memories.setChar(ptr + 22 * 2, 'n');
                        Memories.setChar(ptr + 23 * 2, 'c');
                        Memories.setChar(ptr + 24 * 2, 'e');
                        Memories.setChar(ptr + 25 * 2, ' ');
                        Memories.setChar(ptr + 26 * 2, 't');
                        Memories.setChar(ptr + 27 * 2, 'y');
                        Memories.setChar(ptr + 28 * 2, 'p');
                        Memories.setChar(ptr + 29 * 2, 'e');
                        Memories.setChar(ptr + 30 * 2, '(');
                        Memories.setChar(ptr + 31 * 2, 's');
                        Memories.setChar(ptr + 32 * 2, ')');

                        throwNew(
                                getLoader(),
                                SolritroStringSupport.internString(
                                        "java/lang/UnsatisfiedLinkError"),
                                NativeInterface.newString__List_s3_load_Loader_2_3C(
                                        getLoader(), ptr));
                    } else if (e == InvokeRemoteMethodException.NoSuchMethod) {
                        int ptr = solritro.os.Thread.currentThread().allocateArrayNoInit(30, 2);

                        Memories.setChar(ptr + 0 * 2, 'N');
                        Memories.setChar(ptr + 1 * 2, 'o');
                        Memories.setChar(ptr + 2 * 2, ' ');
                        Memories.setChar(ptr + 3 * 2, 's');
                        Memories.setChar(ptr + 4 * 2, 'u');
                        Memories.setChar(ptr + 5 * 2, 'c');
                        Memories.setChar(ptr + 6 * 2, 'h');
                        Memories.setChar(ptr + 7 * 2, ' ');
                        Memories.setChar(ptr + 8 * 2, 'm');
                        Memories.setChar(ptr + 9 * 2, 'e');
                        Memories.setChar(ptr + 10 * 2, 't');
                        Memories.setChar(ptr + 11 * 2, 'h');
                        Memories.setChar(ptr + 12 * 2, 'o');
                        Memories.setChar(ptr + 13 * 2, 'd');
                        Memories.setChar(ptr + 14 * 2, ' ');
                        Memories.setChar(ptr + 15 * 2, 'i');
                        Memories.setChar(ptr + 16 * 2, 'n');
                        Memories.setChar(ptr + 17 * 2, ' ');
                        Memories.setChar(ptr + 18 * 2, 'r');
                        Memories.setChar(ptr + 19 * 2, 'e');
                        Memories.setChar(ptr + 20 * 2, 'm');
                        Memories.setChar(ptr + 21 * 2, 'o');
                        Memories.setChar(ptr + 22 * 2, 't');
                        Memories.setChar(ptr + 23 * 2, 'e');
                        Memories.setChar(ptr + 24 * 2, ' ');
                        Memories.setChar(ptr + 25 * 2, 'c');
                        Memories.setChar(ptr + 26 * 2, 'l');
                        Memories.setChar(ptr + 27 * 2, 'a');
                        Memories.setChar(ptr + 28 * 2, 's');
                        Memories.setChar(ptr + 29 * 2, 's');

                        throwNew(
                                getLoader(),
                                SolritroStringSupport.internString(
                                        "java/lang/UnsatisfiedLinkError"),
                                NativeInterface.newString__List_s3_load_Loader_2_3C(
                                        getLoader(), ptr));
                    } else {
                        throwNew(
                                getLoader(),
                                SolritroStringSupport.internString(
                                        "java/lang/UnsatisfiedLinkError"),
                                NativeInterface.newString__List_s3_load_Loader_2_3B(
                                        getLoader(), e.javaExceptionMessage));

                        e.dispose();
                    }
                }
                solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
                return;
            }
        }
    }

    public void invokespecial() {
        /*
         * Securing the real method or abstract method pointer.
         */
        long method;
        method = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);

        int accessFlags;
        accessFlags = Memories.intMemory[((int) method + 0) >> 2];
        if ((accessFlags & Classfile.AccNative) == 0 && (accessFlags & 0x400) != 0) {
            int nbArguments;
            nbArguments =
                    Memories.intMemory[((int) method + 12) >> 2];

            int receiver;
            receiver =
                    Memories.intMemory[((int) (sp + (1 - nbArguments) * 4)) >> 2];

            if (receiver == 0) {
                /*
                 * Creating the exception with a null message.
                 */
                throwNew(
                        getLoader(),
                        SolritroStringSupport
                                .internString("java/lang/NullPointerException"),
                        0);

                /*
                 * Throwing the exception.
                 */
                throwJavaException();
                return;
            }
            if (checkDeallocated(receiver)) {
                throwJavaException();

                return;
            }
        }

        /*
         * Invoking the real method or abstract method.
         */
        invokeMethod(method);
    }

    public void invokestatic() {
        Type clazz;
        clazz = NativeInterface.getLoaderFromId(
                Memories.intMemory[((int) ip + 8) >> 2]).getTypeFromId(
                Memories.intMemory[((int) ip + 8) >> 2]);

        if (clazz.needsInitialization()) {
            classInitialize(clazz);

            if (exceptionObject != 0) {
                throwJavaException();
                return;
            }
        }

        invokeMethod(S3Memories.securePtr(Memories.intMemory[(int) (ip + 4) >> 2]));
    }
}
