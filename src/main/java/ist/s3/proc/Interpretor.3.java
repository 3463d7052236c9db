package ist.s3.proc;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;
import solritro.os.OS;
import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.S3OptionsManager;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.codeCover.MethodCoverInfo;
import ist.s3.codeCover.Trace;
import ist.s3.load.Classfile;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.MethodInfoSP;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.tool.DebugUtil;

public class Interpretor extends S3InterpretedThread {

    public boolean stackFrameReification;

    public int max_locals;

    public int exceptionObject;

    public long ip;

    public long bp;

    public long sp;

    private long maxSp;

    private final S3 s3;


    public void invokeinterface() {
        long method = S3Memories.securePtr(Memories.intMemory[((int) ip + 4 >> 2)]);
        int nbArguments = Memories.intMemory[((int) method + 12 >> 2)];
        int receiver = Memories.intMemory[((int) sp + (1 - nbArguments) * 4 >> 2)];
        if (receiver == 0) {
            throwNew(getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
            throwJavaException();
            return;
        }
        if (checkDeallocated(receiver)) {
            throwJavaException();
            return;
        }
        int classId = Memories.intMemory[(receiver + 4 >> 2)];
        Type clazz = NativeInterface.getTypeFromId(classId);
        int name = Memories.intMemory[((int) method + 40 >> 2)];
        int descriptor = Memories.intMemory[((int) method + 44 >> 2)];
        MethodInfo m = clazz.lookForMethod(name, descriptor);
        if (m == null) {
            SymbolsTable symbols = getLoader().symbols;
            int sizeName = symbols.charsLength(name);
            int size = sizeName + symbols.charsLength(descriptor);
            int methodDesc = SolritroRuntimeSupport.allocateArrayNoInit(size, 2);
            symbols.chars__I_3CI(name, methodDesc, sizeName);
            symbols.chars__I_3CI(descriptor, methodDesc, size);
            throwNewAndThrow(getLoader(), SolritroStringSupport.internString("java/lang/AbstractMethodError"), NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), methodDesc));
            SolritroRuntimeSupport.free(methodDesc);
        } else {
            invokeMethod(m.addr);
        }
    }

    /**
     * Invokes the method whose descriptor is at the given address: native methods are
     * dispatched directly, abstract ones raise AbstractMethodError, otherwise a new
     * stack frame is pushed and its locals are cleared.
     */
    public void invokeMethod(long method) {
        int aMethodInfoSp = (int) method;
        if (s3.microJvm.areMethodsSizeInitialized) {
            MemorySimulation.invokeMethod(this, method);
        }
        if ((Memories.intMemory[((aMethodInfoSp + 0) >> 2)] & Classfile.AccNative) != 0) {
            invokeNative((int) method);
            if (s3.microJvm.areMethodsSizeInitialized) {
                MemorySimulation.returnFromMethod(this, method);
            }
            return;
        }
        if ((Memories.intMemory[((aMethodInfoSp + 0) >> 2)] & 0x00000400) != 0) {
            SymbolsTable symbols = getLoader().symbols;
            int sizeName = symbols.charsLength(Memories.intMemory[((aMethodInfoSp + 40) >> 2)]);
            int size = sizeName + symbols.charsLength(Memories.intMemory[((aMethodInfoSp + 44) >> 2)]);
            int methodDesc = SolritroRuntimeSupport.allocateArrayNoInit(size, 2);
            symbols.chars__I_3CI(Memories.intMemory[((aMethodInfoSp + 40) >> 2)], methodDesc, sizeName);
            symbols.chars__I_3CI(Memories.intMemory[((aMethodInfoSp + 44) >> 2)], methodDesc, size);
            throwNewAndThrow(getLoader(), SolritroStringSupport.internString("java/lang/AbstractMethodError"), NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), methodDesc));
            SolritroRuntimeSupport.free(methodDesc);
            return;
        }
        int methodSP = (int) method;
        int accessFlag = Memories.intMemory[((methodSP + 0) >> 2)];
        int nbArguments = Memories.intMemory[((methodSP + 12) >> 2)];
        if ((accessFlag & Classfile.AccSynchronized) != 0) {
            int rec;
            if ((accessFlag & 8) != 0) {
                int classId = Memories.intMemory[((methodSP + 20) >> 2)];
                Type jt = getLoader().getTypeFromId(classId);
                rec = jt.reifiedJavaType();
                if (exceptionObject != 0) {
                    throwJavaException();
                    return;
                }
            } else {
                rec = Memories.intMemory[((int) sp + (1 - nbArguments) * 4) >> 2];
            }
            if (!monitorenter(rec)) {
                return;
            }
        }
        int newMaxLocals = Memories.intMemory[((methodSP + 4) >> 2)];
        int localsSize = (newMaxLocals - nbArguments) * 4;
        if (sp + localsSize + 44L + (Memories.intMemory[((methodSP + 8) >> 2)] * 4) > maxSp) {
            maxSp += 236L;
            int addr = getLoader().internedString(SolritroStringSupport.internString(""));
            throwNew(getLoader(), SolritroStringSupport.internString("java/lang/StackOverflowError"), addr);
            throwJavaException();
            maxSp -= 236L;
            return;
        }
        sp += localsSize;
        for (long clean = sp - localsSize + 4L & 0xffffffffL; clean <= sp; clean += 4L) {
            Memories.intMemory[((int) clean >> 2)] = 0;
        }
        Allocator allocator = S3.INSTANCE.allocator;
        long newBp = sp + 4L;
        int conventionCallSP = (int) newBp;
        Memories.intMemory[((conventionCallSP + 0) >> 2)] = 0;
        Memories.setLong(conventionCallSP + 4, bp);
        Memories.setLong(conventionCallSP + 12, ip);
        Memories.intMemory[((conventionCallSP + 20) >> 2)] = (nbArguments << 16) | max_locals;
        Memories.setLong(conventionCallSP + 24, method);
        Memories.intMemory[((conventionCallSP + 32) >> 2)] = 0;
        if (s3.isKfEnabled) {
            boolean isStatic = (accessFlag & 8) != 0;
            int receiver;
            if (isStatic) {
                receiver = 0;
            } else {
                int receiverPtr = Memories.intMemory[((int) (sp - localsSize + ((1 - nbArguments) * 4)) >> 2)];
                receiver = receiverPtr;
            }
            ConventionCallSP.setContextOwner(conventionCallSP, getCurrentConventionCall(), receiver);
        } else {
            Memories.intMemory[((conventionCallSP + 36) >> 2)] = -1;
        }
        OS.suspendOSPreemption();
        bp = newBp;
        sp = newBp + 44L - 4L;
        ip = method + 40L;
        OS.resumeOSPreemption();
        setMaxLocals(newMaxLocals);
        int s3StackFrameInstance;
        if (stackFrameReification) {
            Loader loader = getLoader();
            long previousBp = Memories.getLong(conventionCallSP + 4);
            ist.s3.load.Class s3StackFrameClass = loader.s3StackFrameClass();
            int instance = allocateObject(s3StackFrameClass.size, s3StackFrameClass.id);
            if (exceptionCheck()) {
                throwJavaException();
                return;
            }
            s3StackFrameInstance = instance;
            if (previousBp == 0L) {
                int nextStackFrameSP = s3StackFrameInstance;
            } else {
                if (previousBp < 0) {
                    previousBp = -previousBp;
                }
                int frame = ConventionCallSP.getS3StackFrameSP((int) previousBp);
                int currentStackFrameSP = frame;
                int nextStackFrameSP = s3StackFrameInstance;
                Memories.intMemory[(nextStackFrameSP + 76) >> 2] = currentStackFrameSP; //link to the previous frame
                Memories.intMemory[(currentStackFrameSP + 72) >> 2] = nextStackFrameSP; //link to the next frame
                Memories.intMemory[(nextStackFrameSP + 80) >> 2] = Memories.intMemory[(currentStackFrameSP + 80) >> 2];
            }
        } else {
            s3StackFrameInstance = 0;
        }
        Memories.intMemory[((conventionCallSP + 32) >> 2)] = s3StackFrameInstance;
        if (S3OptionsManager.verbose(8)) {
            DebugUtil.printCalledMethodName(this, ip);
        }
        MethodInfo minfo = null;
        if (codeCoverageEnabled()) {
            int classId = Memories.intMemory[((methodSP + 20) >> 2)];
            minfo = NativeInterface.getLoaderFromId(classId).methodInfoWithIp(classId, ip);
            MethodCoverInfo m = Trace.getMethod(minfo);
            if (m == null) {
                int bytes = S3.getMethodDescriptorIdAsByte(minfo.type.name, minfo.name, minfo.descriptor);
                m = new MethodCoverInfo(bytes, null, minfo.nbOfOperands(), minfo.codeStart, ip, minfo);
                Trace.addMethod(m);
            }
            pushOntoMethodStack(m);
        }
        int nbArgumentsSize = nbArguments * 4;
        if (MethodInfoSP.isConstructor(methodSP)) {
            int receiver = Memories.intMemory[((int) bp - localsSize - nbArgumentsSize) >> 2];
            if (!ObjectSP.isObjectInitInvoked(receiver)) {
                ObjectSP.setObjectInitInvoked(receiver);
                ConventionCallSP.setFlagInitCreation(conventionCallSP);
            } else {
                long previousBp = Memories.getLong(conventionCallSP + 4);
                int previous = (int) previousBp;
                if ((Memories.intMemory[((previous + 0) >> 2)] & 2) != 0 ||
                        MethodInfoSP.hasAOPStub((int) Memories.getLong(previous + 24))) {
                    int flagsAddr;
                    Memories.setBitwiseOrInt(flagsAddr = (conventionCallSP + 0), Memories.intMemory[((flagsAddr) >> 2)], 2);
                }
            }
        }
        if (MethodInfoSP.hasAOPStub(methodSP)) {
            if (minfo == null) {
                minfo = NativeInterface.getLoaderFromId(Memories.intMemory[((methodSP + 20) >> 2)]).methodInfoWithIp(Memories.intMemory[((methodSP + 20) >> 2)], ip);
            }
            MethodInfo[] aopStubsPRE = minfo.aopStubsPRE;
            if (aopStubsPRE != null) {
                int nbAopStubsPRE = aopStubsPRE.length;
                int i = -1;
                while (++i < nbAopStubsPRE) {
                    MethodInfo aopStubPRE = aopStubsPRE[i];
                    classInitialize(aopStubPRE.type);
                    if (exceptionCheck()) {
                        throwJavaException();
                        return;
                    }
                    int previousArgsStart = (int) bp - localsSize - nbArgumentsSize;
                    if (aopStubPRE.isStatic()) {
                        Memories.memcpy(stack, previousArgsStart, stack, (int) sp + 4, nbArgumentsSize);
                        sp += nbArgumentsSize;
                    } else {
                        int originalReceiver = Memories.intMemory[previousArgsStart >> 2];
                        int receiver = ObjectSP.getAOPStub(originalReceiver, aopStubPRE.type.id);
                        if (receiver == 0) {
                            continue; //don't apply pre- AOP aspect
                        }
                        push(receiver);
                        int nbArgumentsExceptReceiverSize = nbArgumentsSize - 4;
                        Memories.memcpy(stack, previousArgsStart + 4, stack, (int) sp + 4, nbArgumentsExceptReceiverSize);
                        sp += (nbArgumentsExceptReceiverSize);
                    }
                    NativeInterface.callMethod(aopStubPRE.addr);
                    if (exceptionCheck()) {
                        exceptionDescribe(exceptionObject);
                        exceptionClear();
                    }
                }
            }
        }
    }

    private void invokeNative(int index) {
        int abstractMethodInfoSP = index;
        int newIndex = Memories.intMemory[((abstractMethodInfoSP + 52) >> 2)];
        int poolIndex = Memories.intMemory[((abstractMethodInfoSP + 56) >> 2)];
        if (poolIndex != -1) {
            NativeInterface.getLoaderFromId(Memories.intMemory[((abstractMethodInfoSP + 20) >> 2)]).invokeNative(newIndex, poolIndex, this);
        } else {
            invokeRemoteMethod(index);
        }
        if (exceptionObject != 0) {
            throwJavaException();
        } else {
            ip += 16;
        }
    }
}
