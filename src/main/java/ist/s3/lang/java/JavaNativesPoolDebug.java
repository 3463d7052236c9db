/*
 * Binds the native methods of three debugger-side Java classes to VM internals, and implements
 * them. addr maps a method to a negative native number, using the name symbol of its declaring
 * type and its own name symbol. invokeNative switches on that number to run the matching static
 * handler, so every number addr can return needs a case in that switch. Each handler pops its
 * arguments from the interpretor's operand stack, last-pushed first, and usually pushes one
 * result, where negative or zero values mostly signal errors. Object arguments arrive as debugger
 * handles resolved through DebugInterface, and many results are arrays or strings allocated
 * through S3.INSTANCE.debuggerLoader.
 */
package ist.s3.lang.java;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.jdwp.EventTools;
import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.debug.DebugInterface;
import ist.s3.load.ArrayS3;
import ist.s3.load.FieldInfo;
import ist.s3.load.Interface;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.NativesPool;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;

/**
 * Extends NativesPool by overriding addr and invokeNative. Every handler is static and the class
 * declares no fields, so all state read or changed lives in DebugInterface, S3.debugIface, the
 * loaders and S3Scheduler.
 */
public class JavaNativesPoolDebug extends NativesPool implements JavaNativesPoolConstants {

    @Override
    public int addr(MethodInfo m) {
        int name = m.name;
        int typeName = m.type.name;
        
        // Only the declaring type's name selects the branch, so a method with one of these names
        // in any other type falls through to unknown(m).
        if (typeName == JavaSymbols.ComIstDebugDebugThread) {
            if (name == JavaSymbols.getBindPort) {
                return -118;
            }

            else if (name == JavaSymbols.getBindAddress) {
                return -119;
            }

            else if (name == JavaSymbols.vmIsServer) {
                return -120;
            }

            else if (name == JavaSymbols.getSessionFile) {
                return -121;
            }

            else if (name == JavaSymbols.getMainClass) {
                return -122;
            }

            else if (name == JavaSymbols.getCommandLine) {
                return -123;
            }

            else if (name == JavaSymbols.getVmClassName) {
                return -124;
            }

            else if (name == JavaSymbols.setDebugThread) {
                return -125;
            }

            else if (name == JavaSymbols.handshakeDone) {
                return -236;
            }

            else if (name == JavaSymbols.createServerSocket) {
                return -239;
            }
        }
        else if (typeName == JavaSymbols.ComIstDebugEventAndRequestState) {
            if (name == JavaSymbols.allThreadsIds) {
                return -126;
            }
            
            else if (name == JavaSymbols.allClassesIds) {
                return -127;
            }
            
            else if (name == JavaSymbols.getTypeIDFromName) {
                return -128;
            }
            
            else if (name == JavaSymbols.getTypeIDFromClassObject) {
                return -176;
            }
            
            else if (name == JavaSymbols.getClassObjectByTypeID) {
                return -129;
            }
            
            else if (name == JavaSymbols.getClassLoaderByTypeID) {
                return -298;
            }
            
            else if (name == JavaSymbols.createString) {
                return -175;
            }
            
            else if (name == JavaSymbols.getStringLength) {
                return -177;
            }
            
            else if (name == JavaSymbols.getStringChars) {
                return -178;
            }
            
            else if (name == JavaSymbols.isValidObjectID) {
                return -179;
            }
            
            else if (name == JavaSymbols.getTypeSignatureByTypeID) {
                return -130;
            }
            
            else if (name == JavaSymbols.getTypeTag) {
                return -131;
            }
            
            else if (name == JavaSymbols.getTypeModBits) {
                return -132;
            }
            
            else if (name == JavaSymbols.getType) {
                return -133;
            }
            
            else if (name == JavaSymbols.getID) {
                return -270;
            }
            
            else if (name == JavaSymbols.getArrayLength) {
                return -134;
            }
           
            else if (name == JavaSymbols.getArrayValues) {
                return -135;
            }
            
            else if (name == JavaSymbols.setArrayValue) {
                return -136;
            }
            
            else if (name == JavaSymbols.getInitializationStatus) {
                return -137;
            }
            
            else if (name == JavaSymbols.holdEvents) {
                return -138;
            }
            
            else if (name == JavaSymbols.getThreadNameID) {
                return -153;
            }
            
            else if (name == JavaSymbols.getThreadPriority) {
                return -154;
            }
            
            else if (name == JavaSymbols.getThreadStatus) {
                return -139;
            }
            
            else if (name == JavaSymbols.getSuspendCount) {
                return -140;
            }
            
            else if (name == JavaSymbols.getNbStackFrames) {
                return -141;
            }
            
            else if (name == JavaSymbols.getValueByStackFrame) {
                return -142;
            }
            
            else if (name == JavaSymbols.setValueByStackFrame) {
                return -143;
            }
            
            else if (name == JavaSymbols.getFrames) {
                return -144;
            }
            
            else if (name == JavaSymbols.popFrames) {
                return -145;
            }
            
            else if (name == JavaSymbols.getNbMethodsLocally) {
                return -146;
            }
            
            else if (name == JavaSymbols.getMethodName) {
                return -147;
            }
            
            else if (name == JavaSymbols.getMethodSignature) {
                return -148;
            }
            
            else if (name == JavaSymbols.invokeMethod) {
                return -149;
            }
            
            else if (name == JavaSymbols.disableCollection) {
                return -433;
            }
            
            else if (name == JavaSymbols.enableCollection) {
                return -434;
            }
            
            else if (name == JavaSymbols.getSlotsAndArgsInfosByMethod) {
                return -150;
            }
            
            else if (name == JavaSymbols.variableTable) {
                return -151;
            }
            
            else if (name == JavaSymbols.getInternalName) {
                return -152;
            }
            
            else if (name == JavaSymbols.disposeObject) {
                return -155;
            }
            
            else if (name == JavaSymbols.getMethodModBits) {
                return -156;
            }
            
            else if (name == JavaSymbols.suspendVM) {
                return -157;
            }

            else if (name == JavaSymbols.suspendThread) {
                return -158;
            }

            else if (name == JavaSymbols.resumeVM) {
                return -159;
            }

            else if (name == JavaSymbols.resumeThread) {
                return -160;
            }
            
            else if (name == JavaSymbols.urgentEvent) {
                return -161;
            }

            else if (name == JavaSymbols.nbLines) {
                return -162;
            }

            else if (name == JavaSymbols.lineTable) {
                return -163;
            }

            else if (name == JavaSymbols.sourceFile) {
                return -164;
            }

            else if (name == JavaSymbols.getNbFieldsLocally) {
                return -165;
            }
            
            else if (name == JavaSymbols.getFieldName) {
                return -166;
            }

            else if (name == JavaSymbols.getFieldSignature) {
                return -167;
            }

            else if (name == JavaSymbols.getFieldModBits) {
                return -168;
            }
            
            else if (name == JavaSymbols.getFieldValue) {
                return -169;
            }

            else if (name == JavaSymbols.setFieldValue) {
                return -170;
            }

            else if (name == JavaSymbols.getInterfacesLocally) {
                return -171;
            }
            
            else if (name == JavaSymbols.getSuperClass) {
                return -172;
            }
            
            else if (name == JavaSymbols.throwException) {
                return -173;
            }
            
            else if (name == JavaSymbols.newArray) {
                return -174;
            }
        }

        else if (typeName == JavaSymbols.ComIstDebugReqMgrEventEventDispatcher) {
            if (name == JavaSymbols.eventRequest) {
                return -180;
            }
            
            else if (name == JavaSymbols.clearRequest) {
                return -181;
            }
            
            else if (name == JavaSymbols.clearAllRequests) {
                return -182;
            }
            
            else if (name == JavaSymbols.addCountModifier) {
                return -183;
            }
            
            else if (name == JavaSymbols.addThreadOnlyModifier) {
                return -184;
            }
            
            else if (name == JavaSymbols.addClassOnlyModifier) {
                return -185;
            }
            
            else if (name == JavaSymbols.addClassMatchModifier) {
                return -186;
            }
            
            else if (name == JavaSymbols.addClassExcludeModifier) {
                return -187;
            }
            
            else if (name == JavaSymbols.addLocationOnlyModifier) {
                return -188;
            }

            else if (name == JavaSymbols.addExceptionOnlyModifier) {
                return -189;
            }
            
            else if (name == JavaSymbols.addFieldOnlyModifier) {
                return -190;
            }
            
            else if (name == JavaSymbols.addStepModifier) {
                return -191;
            }
            
            else if (name == JavaSymbols.addInstanceOnlyModifier) {
                return -192;
            }
            
            else if (name == JavaSymbols.produceEvents) {
                return -193;
            }
            
            else if (name == JavaSymbols.finalizeEventRequest) {
                return -194;
            }
        }

        // Reached when the type is none of the three, or the name matches no listed method of a
        // matching type.
        return unknown(m);
    }

    @Override
    public void invokeNative(int number, Interpretor interpreteur) {
        switch (number) {
            case -127: EventAndRequestState_allClassesIds(interpreteur); return;
            case -123: DebugThread_getCommandLine(interpreteur); return;
            case -124: DebugThread_getVmClassName(interpreteur); return;
            case -125: DebugThread_setDebugThread(interpreteur); return;
            case -126: EventAndRequestState_allThreadsIds(interpreteur); return;
            case -122: DebugThread_getMainClass(interpreteur); return;
            case -118: DebugThread_getBindPort(interpreteur); return;
            case -119: DebugThread_getBindAddress(interpreteur); return;
            case -120: DebugThread_vmIsServer(interpreteur); return;
            case -121: DebugThread_getSessionFile(interpreteur); return;
            case -236: DebugThread_handshakeDone(interpreteur); return;
            case -239: DebugThread_createServerSocket(interpreteur); return;
            case -128: EventAndRequestState_getTypeIDFromName(interpreteur); return;
            case -129: EventAndRequestState_getClassObjectByTypeID(interpreteur); return;
            case -130: EventAndRequestState_getTypeSignatureByTypeID(interpreteur); return;
            case -131: EventAndRequestState_getTypeTag(interpreteur); return;
            case -132: EventAndRequestState_getTypeModBits(interpreteur); return;
            case -133: EventAndRequestState_getType(interpreteur); return;
            case -134: EventAndRequestState_getArrayLength(interpreteur); return;
            case -135: EventAndRequestState_getArrayValues(interpreteur); return;
            case -136: EventAndRequestState_setArrayValue(interpreteur); return;
            case -137: EventAndRequestState_getInitializationStatus(interpreteur); return;
            case -138: EventAndRequestState_holdEvents(interpreteur); return;
            case -139: EventAndRequestState_getThreadStatus(interpreteur); return;
            case -141: EventAndRequestState_getNbStackFrames(interpreteur); return;
            case -142: EventAndRequestState_getValueByStackFrame(interpreteur); return;
            case -143: EventAndRequestState_setValueByStackFrame(interpreteur); return;
            case -144: EventAndRequestState_getFrames(interpreteur); return;
            case -145: EventAndRequestState_popFrames(interpreteur); return;
            case -146: EventAndRequestState_getNbMethodsLocally(interpreteur); return;
            case -147: EventAndRequestState_getMethodName(interpreteur); return;
            case -148: EventAndRequestState_getMethodSignature(interpreteur); return;
            case -149: EventAndRequestState_invokeMethod(interpreteur); return;
            case -433: EventAndRequestState_disableCollection(interpreteur); return;
            case -434: EventAndRequestState_enableCollection(interpreteur); return;
            case -160: EventAndRequestState_resumeThread(interpreteur); return;
            case -161: EventAndRequestState_urgentEvent(interpreteur); return;
            case -162: EventAndRequestState_nbLines(interpreteur); return;
            case -163: EventAndRequestState_lineTable(interpreteur); return;
            case -164: EventAndRequestState_sourceFile(interpreteur); return;
            case -165: EventAndRequestState_getNbFieldsLocally(interpreteur); return;
            case -166: EventAndRequestState_getFieldName(interpreteur); return;
            case -167: EventAndRequestState_getFieldSignature(interpreteur); return;
            case -168: EventAndRequestState_getFieldModBits(interpreteur); return;
            case -169: EventAndRequestState_getFieldValue(interpreteur); return;
            case -170: EventAndRequestState_setFieldValue(interpreteur); return;
            case -173: EventAndRequestState_throwException(interpreteur); return;
            case -155: EventAndRequestState_disposeObject(interpreteur); return;
            case -156: EventAndRequestState_getMethodModBits(interpreteur); return;
            case -157: EventAndRequestState_suspendVM(interpreteur); return;
            case -158: EventAndRequestState_suspendThread(interpreteur); return;
            case -159: EventAndRequestState_resumeVM(interpreteur); return;
            case -176: EventAndRequestState_getTypeIDFromClassObject(interpreteur); return;
            case -179: EventAndRequestState_isValidObjectID(interpreteur); return;
            case -178: EventAndRequestState_getStringChars(interpreteur); return;
            case -177: EventAndRequestState_getStringLength(interpreteur); return;
            case -175: EventAndRequestState_createString(interpreteur); return;
            case -270: EventAndRequestState_getID(interpreteur); return;
            case -153: EventAndRequestState_getThreadNameID(interpreteur); return;
            case -154: EventAndRequestState_getThreadPriority(interpreteur); return;
            case -140: EventAndRequestState_getSuspendCount(interpreteur); return;
            case -150: EventAndRequestState_getSlotsAndArgsInfosByMethod(interpreteur); return;
            case -151: EventAndRequestState_variableTable(interpreteur); return;
            case -152: EventAndRequestState_getInternalName(interpreteur); return;
            case -171: EventAndRequestState_getInterfacesLocally(interpreteur); return;
            case -172: EventAndRequestState_getSuperClass(interpreteur); return;
            case -174: EventAndRequestState_newArray(interpreteur); return;
            case -298: EventAndRequestState_getClassLoaderByTypeID(interpreteur); return;
             
            // Event Dispatch 
            case -180: EventDispatcher_eventRequest(interpreteur); return;
            case -181: EventDispatcher_clearRequest(interpreteur); return;
            case -182: EventDispatcher_clearAllRequests(interpreteur); return;
            case -189: EventDispatcher_addExceptionOnlyModifier(interpreteur); return;
            case -183: EventDispatcher_addCountModifier(interpreteur); return;
            case -184: EventDispatcher_addThreadOnlyModifier(interpreteur); return;
            case -185: EventDispatcher_addClassOnlyModifier(interpreteur); return;
            case -186: EventDispatcher_addClassMatchModifier(interpreteur); return;
            case -187: EventDispatcher_addClassExcludeModifier(interpreteur); return;
            case -190: EventDispatcher_addFieldOnlyModifier(interpreteur); return;
            case -191: EventDispatcher_addStepModifier(interpreteur); return;
            case -192: EventDispatcher_addInstanceOnlyModifier(interpreteur); return;
            case -188: EventDispatcher_addLocationOnlyModifier(interpreteur); return;
            case -194: EventDispatcher_finalizeEventRequest(interpreteur); return;
            case -193: EventDispatcher_produceEvents(interpreteur); return;

            default:
                // An unmatched number makes the calling interpretor throw
                // java/lang/UnsatisfiedLinkError, resolved through its own loader, instead of
                // pushing a result.
                interpreteur.throwNew(interpreteur.getLoader(),
                        SolritroStringSupport.internString("java/lang/UnsatisfiedLinkError"), 0);
                return;
        }
    }
    
    /**
     * Pushes the configured port from S3.debugIface unchanged; no argument is popped.
     */
    public static void DebugThread_getBindPort(Interpretor process) {
        process.push(S3.debugIface.bindPort);
    }
    
    /**
     * Pushes S3.debugIface.bindAddress as an int value; no argument is popped.
     */
    public static void DebugThread_getBindAddress(Interpretor process) {
        process.push(S3.debugIface.bindAddress);
    }
    
    /**
     * The boolean is pushed as 1 for true and 0 for false.
     */
    public static void DebugThread_vmIsServer(Interpretor process) {
        process.push(S3.debugIface.vmIsServer ? 1 : 0);
    }
    
     /**
      * The thread object was pushed before the flags, so the flags are popped first.
      */
     public static void DebugThread_setDebugThread(Interpretor process) {
        int flags = process.pop();
        int javaThread = process.pop();
        
        // Because + binds tighter than >>, the index is (javaThread+100)>>2, the 4-byte word at
        // byte offset 100 of the thread object. For example, an object at address 4096 has its
        // flags written to intMemory[1049].
        Memories.intMemory[javaThread+100>>2] = flags;
    }
    
     /**
      * Pushes 0 on every call; the popped argument list is empty.
      */
     public static void DebugThread_getSessionFile(Interpretor process) {
        int sessionFile = 0;
        process.push(sessionFile);
    }
     
    /**
     * Converts the main class name from the options manager into a Java string made by the
     * debugger loader, and pushes that string.
     */
    public static void DebugThread_getMainClass(Interpretor process) {
        int charsClassname = S3ApplicationMode.optionsManager.mainClassname;
        // The byte length of the name array is the int stored just before its first element, at
        // charsClassname-4. The bytes are turned into a symbol index so the symbol table can hand
        // back UTF-16 chars.
        int internalClassname = S3.INSTANCE.symbols.getByteArrayIndex___3BII(charsClassname, 0, Memories.intMemory[charsClassname - 4 >> 2]);
        int internalLength = process.symbols().charsLength(internalClassname);
        // Allocates a native buffer of internalLength two-byte cells, which chars__I_3C fills with
        // the symbol's chars before newString copies them into a Java string.
        int chars = SolritroRuntimeSupport.allocateArray(internalLength, 2);
        process.symbols().chars__I_3C(internalClassname, chars);
        
        process.push(NativeInterface.newString__List_s3_load_Loader_2_3C(S3.INSTANCE.debuggerLoader, chars));
    }
    
    /**
     * Builds a java.lang.String[] with one entry per user argument, in the same order as userArgs.
     * Elements are created through the debugger loader.
     */
    public static void DebugThread_getCommandLine(Interpretor process) {
        solriTro.lang.String[] args = S3ApplicationMode.optionsManager.userArgs;
        
        Loader systemLoader = S3.INSTANCE.debuggerLoader;
        Type javaLangString = systemLoader.lookForAnyTypeNamed(JavaSymbols.JavaLangString, false);
        int array = NativeInterface.newArray(systemLoader, javaLangString.id , args.length, 0);
        // Each newString call allocates, so the array is kept under a pin and re-read with
        // pinnedObject at each store instead of using the address saved in array.
        int arrayHandle = NativeInterface.pin(array);

        // Fills from the last index down to 0; args[i] always lands in slot i, so the order of
        // visits does not change the result.
        for (int i = args.length; --i >= 0; ) {
            int chars = args[i].toByteArray();
            int str = NativeInterface.newString__List_s3_load_Loader_2_3B(systemLoader, chars);
            NativeInterface.putIntValueIntoArrayAtIndex(NativeInterface.pinnedObject(arrayHandle), i, javaLangString.id, str);
        }
        
        // The current address is pushed while the pin is still held; the pin is released only
        // afterwards.
        process.push(NativeInterface.pinnedObject(arrayHandle));
        NativeInterface.releasePin(arrayHandle);
    }

    /**
     * Pushes 0 on every call.
     */
    public static void DebugThread_getVmClassName(Interpretor process) {
        process.push(0);
    }
    
    public static void DebugThread_handshakeDone(Interpretor process) {
        // The state change and notify happen while InitializationMonitor is held, so a thread
        // waiting on that monitor sees InitializationState 2 once it wakes. The enter and exit
        // must stay paired around both steps.
        S3.InitializationMonitor.enter(process);
        S3.InitializationState = 2;
        S3.InitializationMonitor.i2j_notify(process);
        S3.InitializationMonitor.exit(process);
    }
    
    /**
     * Pops the port first because it was pushed last, then the end point address. Pushes whatever
     * JavaNativesPool.createServerSocket returns, unchanged.
     */
    public static void DebugThread_createServerSocket(Interpretor process) {
        int port = process.pop();
        int endPointAddress = process.pop();
        
        int result = JavaNativesPool.createServerSocket(endPointAddress, port);
        process.push(result);
    }

    /**
     * Pushes 1 when the handle maps to a non-negative slot index in DebugInterface and 0
     * otherwise. The object itself is not checked further.
     */
    public static void EventAndRequestState_isValidObjectID(Interpretor process) {
     
        int objectHandle = process.pop();
        int handleIndex = DebugInterface.getObjectIndexAtHandle(objectHandle);
        
        int value;
        if (handleIndex < 0) {
            value = 0;
        } else {
            DebugInterface.getObjectAtIndex(handleIndex);
            value = 1;
        }
        
        process.push(value);
    }

    /**
     * Pops a handle and passes it to DebugInterface.disposeHandle; nothing is pushed.
     */
    public static void EventAndRequestState_disposeObject(Interpretor process) {
        DebugInterface.disposeHandle(process.pop());
    }

    /**
     * Throws the exception behind exceptionID in the thread behind threadID. Pushes -1 when either
     * handle does not resolve, when the object's type does not cast to the loader's Throwable, or
     * when the thread is not alive. Pushes 0 otherwise.
     */
    public static void EventAndRequestState_throwException(Interpretor process) {
        int exceptionID = process.pop();
        int threadID = process.pop();
        
        int exceptionHandleIndex = DebugInterface.getObjectIndexAtHandle(exceptionID);
        
        if (exceptionHandleIndex < 0) {
            process.push(-1); // invalid exception
            return;
        }
        
        int exception = DebugInterface.getObjectAtIndex(exceptionHandleIndex);
        
        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadID);

        if (threadHandleIndex < 0) {
            process.push(-1); //invalid thread
            return;
        }
        int thread = DebugInterface.getObjectAtIndex(threadHandleIndex);       
        
        thread = DebugInterface.getObjectAtIndex(threadHandleIndex); exception = DebugInterface.getObjectAtIndex(exceptionHandleIndex);
        // The word at byte offset 4 of an object is read as its type id here, as in getType and
        // setArrayValue.
        Type exceptionType = NativeInterface.getTypeFromId(Memories.intMemory[exception+4>>2]);
        Loader appLoader = exceptionType.loader;
        // The Throwable type is looked up through the exception type's own loader, so the cast
        // test uses that loader's Throwable type.
        if (exceptionType == null || !exceptionType.checkcast(appLoader.getTypeFromId(appLoader.getLangThrowableId()))) {
            process.push(-1); // invalid exception
            return;
        }
        
        Interpretor gt = DebugInterface.getInterpretorFromAliveThread(thread);
        if (gt == null) {
            // invalid thread
            process.push(-1); 
            return;
        }   
        
        // For the current thread the exception is thrown at once on the calling interpretor. For
        // any other thread it is only stored in that interpretor's exceptionObject, and 0 is still
        // pushed.
        if (gt == S3Scheduler.currentThread()) {
            process.throw_(exception);
            
        } else {
            gt.exceptionObject = exception;
        }           
        
        process.push(0); 
    }
    
    /**
     * Returns an array, created with element code -10, holding the debugger thread handle of each
     * alive, debuggable thread.
     */
    public static void EventAndRequestState_allThreadsIds(Interpretor process) {
        Interpretor[] allThreads = S3Scheduler.allThreads;
        // The array is sized by totalOfAliveThreads, and count is decremented once per thread that
        // passes isAliveAndDebuggable. The number of passing threads must therefore not exceed
        // that total, or the index would drop below 0.
        int count = S3Scheduler.totalOfAliveThreads();
        
        int arrayAddr = NativeInterface.newArray(S3.INSTANCE.debuggerLoader, -10, count, 0);
        int arrayHandle = NativeInterface.pin(arrayAddr);
  
        // Scans allThreads from index allThreadsPtr down to 0 and fills the array from its end.
        // With 3 alive threads, the highest-indexed one goes to slot 2 and the lowest to slot 0.
        for (int i = S3Scheduler.allThreadsPtr + 1 ; --i >= 0 ; ) {
            if (DebugInterface.isAliveAndDebuggable(allThreads[i])) {
                int threadHandle = DebugInterface.getThreadId(allThreads[i]);
                NativeInterface.putIntValueIntoArrayAtIndex(NativeInterface.pinnedObject(arrayHandle), --count, -10, threadHandle);
            }
        }
        
        process.push(NativeInterface.pinnedObject(arrayHandle));
        NativeInterface.releasePin(arrayHandle);
    }
    
    /**
     * Collects the type id of every class in the kernel loader and in each feature's loader into
     * one array.
     */
    public static void EventAndRequestState_allClassesIds(Interpretor process) {
        Loader appLoader = S3.INSTANCE.kernelLoader;
        // classesPtr is the index of the last used slot, so each loader contributes classesPtr+1
        // classes. With a kernel classesPtr of 4 and one feature at 2, the total is 5+3 = 8.
        int totalNumberOfClasses = appLoader.classesPtr + 1;
        
        for (int i = 0 ; i < S3.INSTANCE.features.length ; i++) {
            totalNumberOfClasses += S3.INSTANCE.features[i].getLoader().classesPtr + 1; 
        }
        
        int array = NativeInterface.newArray(S3.INSTANCE.debuggerLoader, -10, totalNumberOfClasses, 0);
        
        Type[] classes = appLoader.classes;
        // Fills from the top down. In that example the kernel classes take slots 7 down to 3, with
        // classes[4] at 7 and classes[0] at 3, and the feature's classes take slots 2 to 0. Each
        // loader keeps its internal order, with the kernel block last.
        for (int nb = appLoader.classesPtr + 1 ; --nb >= 0; ) {
            totalNumberOfClasses--;
            NativeInterface.putIntValueIntoArrayAtIndex(array, totalNumberOfClasses, -10, classes[nb].id);
        }
        
        for (int i = 0 ; i < S3.INSTANCE.features.length ; i++) {
            Type[] featureClasses = S3.INSTANCE.features[i].getLoader().classes;
            for (int nb = S3.INSTANCE.features[i].getLoader().classesPtr + 1 ; --nb >= 0; ) {
                totalNumberOfClasses--;
                NativeInterface.putIntValueIntoArrayAtIndex(array, totalNumberOfClasses, -10, featureClasses[nb].id);
            } 
        }
        
        process.push(array);
    }
    
    /**
     * Pops a Java array of name characters and pushes an array, made with element code -10, of the
     * ids of every class matching that name. A null array yields 0.
     */
    public static void EventAndRequestState_getTypeIDFromName(Interpretor process) {
        int arrayAddr = process.pop();
        if (arrayAddr == 0) {
            process.push(0);
            return;
        }

        int length = NativeInterface.getArrayLength__List_s3_allocator_ArraySP_2(arrayAddr);
        
        int nativeArr = SolritroRuntimeSupport.allocateArray(length, 2);
  
        // Copies each element, read with element code -5 and narrowed to char, into a native
        // UTF-16 buffer that findAllClassesIdMatching can read.
        for (int i = length ; --i >= 0; ) {
            Memories.setChar(nativeArr + i * 2, (char)(NativeInterface.getIntValueFromArrayAtIndex(arrayAddr, i, -5)));
        }
        
        // The result is a native int array whose count sits in the word just before it, at ids-4.
        // It must be freed on every path, which both branches below do.
        int ids = NativeInterface.findAllClassesIdMatching(nativeArr);
        
        SolritroRuntimeSupport.free(nativeArr);
        
        int array = NativeInterface.newArray(S3.INSTANCE.debuggerLoader, -10, Memories.intMemory[ids-4>>2], 0);
        
        // When allocating the result array raised a pending exception, 0 is pushed and the native
        // id list is still freed.
        if (process.exceptionCheck()) {
            process.push(0);
            SolritroRuntimeSupport.free(ids);
        } else {
            
            // Element i of the native list is the word at ids+4*i. Copying from the last index
            // down keeps the same order in the Java array.
            for (int i = Memories.intMemory[ids-4>>2] ; --i >= 0; ) {
                NativeInterface.putIntValueIntoArrayAtIndex(array, i, -10, Memories.intMemory[ids + 4 * i>>2]);
            }
            
            SolritroRuntimeSupport.free(ids);
            process.push(array);
        }
    }
    
    /**
     * Maps a handle to a class object onto the type id stored in that object. Pushes -1 when the
     * handle does not resolve or the object is not an instance of the loader's class type.
     */
    public static void EventAndRequestState_getTypeIDFromClassObject(Interpretor process) {
        int classObjectHandle = process.pop();
        int classHandleIndex = DebugInterface.getObjectIndexAtHandle(classObjectHandle);

        if (classHandleIndex < 0) {
            process.push(-1); // invalid class object
            return;
        }

        int classObject = DebugInterface.getObjectAtIndex(classHandleIndex);
        
        classObject = DebugInterface.getObjectAtIndex(classHandleIndex);
        int classId = Memories.intMemory[classObject+4>>2];

        Type type = NativeInterface.getTypeFromId(classId);

        // The object must be an instance of the loader's class type; that is tested by comparing
        // its type name with langClassName() of the same loader.
        if (type == null || type.name != type.loader.langClassName() ) {
            process.push(-1); // invalid class object
            return;
        }

        // The type id is taken from the word at byte offset 72 of the class object.
        process.push(Memories.intMemory[classObject+72>>2]);
    }
    
    /**
     * Builds a string from elements start to stop-1 of a Java array, and pushes a debugger handle
     * for it, or 0 when no string was made.
     */
    public static void EventAndRequestState_createString(Interpretor process) {
        // Records the alloca mark first, so freeAllocaObjects at the end releases buffer and
        // anything else allocated on this thread's alloca area during the call.
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        
        int stop = process.pop();
        int start = process.pop();
        
        int data = process.pop();
        // The array is pinned before the thread-local allocation and read back through
        // pinnedObject in the loop, instead of through the popped address.
        int pinData = NativeInterface.pin(data);
        
        int buffer = solritro.os.Thread.currentThread().allocateArray(stop-start, 2);
        
        // Copies from the top index down. With start 2 and stop 5, the buffer has 3 chars, and
        // elements 4, 3 and 2 go to slots 2, 1 and 0. stop must not be less than start, since the
        // buffer size is stop-start.
        for (int i = stop ; --i >= start; ) {
            Memories.setChar(buffer + (i - start)* 2, (char)NativeInterface.getIntValueFromArrayAtIndex(NativeInterface.pinnedObject(pinData), i, -8));
        }
        
        NativeInterface.releasePin(pinData);
        
        // The string is created by the kernel loader, unlike the strings other handlers build
        // through the debugger loader.
        int appString = NativeInterface.newString__List_s3_load_Loader_2_3C(S3.INSTANCE.kernelLoader, buffer);
        
        if (appString != 0) {
            // Only a non-zero string is turned into a handle, so a failed creation pushes plain 0.
            appString = DebugInterface.getOrCreateHandle(appString);
        }
        
        process.push(appString);
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    
    /**
     * Pushes the UTF byte count of the string behind the handle. -1 means a bad handle or a null
     * byte array, and -2 means the Java conversion call failed; the Java error is cleared before
     * pushing.
     */
    public static void EventAndRequestState_getStringLength(Interpretor process) {
        int stringID = process.pop();
        int stringHandleIndex = DebugInterface.getObjectIndexAtHandle(stringID);
        
        if (stringHandleIndex < 0) {
            process.push(-1); // invalid string
            return;
        }
        
        int string = DebugInterface.getObjectAtIndex(stringHandleIndex);
        
        boolean ok = callMethodGetUTFByte(process, string);
        
        if (ok == false) {
            process.cleanJavaErrorAfterCallMethod();
            process.push(-2);
        } else {
            
            // On success callMethodGetUTFByte leaves the returned byte array on the stack, and it
            // must be popped before pushing the result.
            int bytesArray = process.pop();
            
            if (bytesArray == 0) {
                process.push(-1); // null
            } else {
                // The length is read from the word at byte offset 72 (18*4) of the byte array
                // object.
                int length = Memories.intMemory[bytesArray+18*4>>2];
                process.push(length);
            }
        }
    }

    /**
     * Calls the static Java method getUTFBytes(Ljava/lang/String;)[B of the type named
     * JavaSymbols.ComIstDebugSupportTools, with string as its argument. Returns true when no
     * exception is pending afterwards; the method's return value is left on the interpretor stack
     * for the caller to pop.
     */
    private static boolean callMethodGetUTFByte(Interpretor process, int string) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        
        int pinString = NativeInterface.pin(string);
        
        // The type is looked up through the calling interpretor's loader, so that loader must be
        // able to find it.
        Type stringType = process.getLoader().lookForAnyTypeNamed(JavaSymbols.ComIstDebugSupportTools, false);
        
        int bytes = solritro.os.Thread.currentThread().allocateArray(new byte[]{(byte) 'g',(byte) 'e',(byte) 't',(byte) 'U',(byte) 'T',(byte) 'F',(byte) 'B',(byte) 'y',(byte) 't',(byte) 'e',(byte) 's'});
        
        // Each byte array is turned into a symbol index, using its length from the word before it,
        // because getMethod matches name and descriptor by symbol.
        int getBytesNameIndex =  S3.INSTANCE.symbols.getByteArrayIndex___3BII(bytes, 0, Memories.intMemory[bytes-4>>2]);
       
        bytes = solritro.os.Thread.currentThread().allocateArray(new byte[]{
            (byte) '(', 
            (byte) 'L', 
            (byte) 'j', 
            (byte) 'a', 
            (byte) 'v', 
            (byte) 'a', 
            (byte) '/', 
            (byte) 'l', 
            (byte) 'a', 
            (byte) 'n', 
            (byte) 'g', 
            (byte) '/', 
            (byte) 'S', 
            (byte) 't', 
            (byte) 'r', 
            (byte) 'i', 
            (byte) 'n', 
            (byte) 'g', 
            (byte) ';', 
            (byte) ')', 
            (byte) '[', 
            (byte) 'B'}
        );
        
        int getBytesDescNameIndex =  S3.INSTANCE.symbols.getByteArrayIndex___3BII(bytes, 0, Memories.intMemory[bytes-4>>2]);
        
        
        // Only the method's address is kept; NativeInterface.callMethod is given that address
        // after the argument is pushed.
        long method = NativeInterface.getMethod(stringType, getBytesNameIndex, getBytesDescNameIndex).addr;
        
        // The argument is pushed from the pin's current address, and the pin is released before
        // the call.
        process.push(NativeInterface.pinnedObject(pinString));
        NativeInterface.releasePin(pinString);
        
        NativeInterface.callMethod(method);
        
        // The alloca mark taken on entry is passed to i2j_return together with the success flag.
        return SolritroRuntimeSupport.i2j_return(!process.exceptionCheck(), allocaPtr);
    }

    /**
     * Copies the UTF bytes of a string into a caller-supplied Java array. Pushes 1 on success, and
     * 0 when the handle is bad or the conversion call fails.
     */
    public static void EventAndRequestState_getStringChars(Interpretor process) {
        int offset = process.pop();
        int buffer = process.pop();
        int stringID = process.pop();
        // The destination is pinned at once, so each early exit below must release that pin before
        // returning.
        int bufferPin = NativeInterface.pin(buffer);
        
        int stringHandleIndex = DebugInterface.getObjectIndexAtHandle(stringID);
        
        if (stringHandleIndex < 0) {
            process.push(0);
            NativeInterface.releasePin(bufferPin);
            return;
        }
        
        int string = DebugInterface.getObjectAtIndex(stringHandleIndex);
        
        boolean ok = callMethodGetUTFByte(process, string);
        
        if (ok == false) {
            process.cleanJavaErrorAfterCallMethod();
            process.push(0); 
       } else {
            
            int bytesArray = process.pop();
            // Copies the bytes from index offset to the end, into the same indices of the buffer.
            // With a byte count of 10 and offset 4, length is 6, and indices 4 to 9 are copied;
            // the buffer must be at least that long.
            int length = Memories.intMemory[bytesArray+18*4>>2] - offset;
            
            buffer = NativeInterface.pinnedObject(bufferPin);
            
            for ( ; --length >= 0 ; offset++) {
                NativeInterface.putIntValueIntoArrayAtIndex(buffer, offset, -8, NativeInterface.getIntValueFromArrayAtIndex(bytesArray, offset, -8));
            }
            
            process.push(1); 
        }
        
        NativeInterface.releasePin(bufferPin);
    }

    /**
     * Pushes a handle for the class object of a type id. -1 means no such type, and -2 means the
     * type has no class object yet (reifiedJavaType returned 0).
     */
    public static void EventAndRequestState_getClassObjectByTypeID(Interpretor process) {
        int typeId = process.pop();
        
        Type jt = NativeInterface.getTypeFromIdOrNull(typeId);
        
        if (jt == null) {
            process.push(-1); // invalid class
            return;
        } 
        
        int reifiedClassObj = jt.reifiedJavaType();
        
        if (reifiedClassObj == 0) {
            process.push(-2); // absent information
            return;
        }
        process.push(DebugInterface.getOrCreateHandle(reifiedClassObj));
    }
    
    /**
     * Builds the JVM-style signature chars of a type as a Java array, created with element code
     * -8, or pushes 0 when the type id is unknown or the array cannot be allocated.
     */
    public static void EventAndRequestState_getTypeSignatureByTypeID(Interpretor process) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        int typeID = process.pop();
        
        Type jt = NativeInterface.getTypeFromIdOrNull(typeID);
        
        if (jt == null) {
            process.push(0);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }
 
        SymbolsTable symbols = S3.INSTANCE.symbols;
        
        int length, cbuf;
        
        // Array type names are copied as they are. Any other type gets 'L' in front and ';' at the
        // end, so a 16-char name becomes an 18-char signature.
        if (jt.isArray()) {
            length = symbols.charsLength(jt.name());
            cbuf = solritro.os.Thread.currentThread().allocateArray(length, 2);
            symbols.chars__I_3CI(jt.name(), cbuf, Memories.intMemory[cbuf-4>>2]);
        } else {
            length = symbols.charsLength(jt.name())+2;
            cbuf = solritro.os.Thread.currentThread().allocateArray(length, 2);
            // The buffer is two chars longer than the name; after the copy, index 0 is set to 'L'
            // and the last index to ';'.
            symbols.chars__I_3CI(jt.name(), cbuf, length-1);
            Memories.setChar(cbuf + (0 * 2), 'L');
            Memories.setChar(cbuf + ((length-1) * 2), ';');
        } 
        
        // Allocation failure is signalled by 0, which is pushed unchanged after the alloca area is
        // released.
        int array = NativeInterface.newArray(S3.INSTANCE.debuggerLoader, -8, length, 0);
        
        if (array == 0) {
            process.push(array);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }
            
        for ( int i = length ; --i >= 0 ; ) {
            NativeInterface.putIntValueIntoArrayAtIndex(array, i, -8, Memories.getChar(cbuf + i * 2));
        }  

        process.push(array);
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }

    /**
     * Pushes the JDWP class status from getJdwpStatus, or -1 for an unknown type id.
     */
    public static void EventAndRequestState_getInitializationStatus(Interpretor process) {
        int typeId = process.pop();
        Type jt = NativeInterface.getTypeFromIdOrNull(typeId);

        if (jt == null) {
            process.push(-1);  // invalid class
            return;
        }
        process.push(jt.getJdwpStatus());
    }
    
    /**
     * Pushes the type's access flags, or -1 for an unknown type id.
     */
    public static void EventAndRequestState_getTypeModBits(Interpretor process) {
        int typeID = process.pop();
        
        Type jt = NativeInterface.getTypeFromIdOrNull(typeID);
        
        if (jt == null) {
            process.push(-1); // invalid class
            return;
        }
        process.push(jt.accessFlag());
    }

    /**
     * Pushes the JDWP type tag from getJdwpTypeTag, or -1 for an unknown type id.
     */
    public static void EventAndRequestState_getTypeTag(Interpretor process) {
        int typeID = process.pop();
        
        Type jt = NativeInterface.getTypeFromIdOrNull(typeID);
        
        if (jt == null) {
            process.push(-1); // invalid class
            return;
        }
        process.push(jt.getJdwpTypeTag());
    }
    
    /**
     * Resolves an object handle and pushes the type id stored in the object, or -1 when the handle
     * does not resolve.
     */
    public static void EventAndRequestState_getType(Interpretor process) {
        int objectHandle = process.pop();
        int objectHandleIndex = DebugInterface.getObjectIndexAtHandle(objectHandle);
        
        if (objectHandleIndex < 0) {
            process.push(-1); // invalid object
            return;
        }
        
        int objectID = DebugInterface.getObjectAtIndex(objectHandleIndex);
        
        objectID = DebugInterface.getObjectAtIndex(objectHandleIndex);
        process.push(Memories.intMemory[objectID + 4 >> 2]); // typeId
    }

    /**
     * Pops a raw object address and pushes its debugger handle; getOrCreateHandle returns the
     * handle already assigned to that object or creates one.
     */
    public static void EventAndRequestState_getID(Interpretor process) {
        int object = process.pop();
        
        int id = DebugInterface.getOrCreateHandle(object);
        
        process.push(id);
    }
    
    /**
     * Pushes the length of the array behind a handle: -1 when the handle does not resolve, and -2
     * when the object is not accepted by isValidArrayId.
     */
    public static void EventAndRequestState_getArrayLength(Interpretor process) {
        int arrayHandle = process.pop();
        int arrayHandleIndex = DebugInterface.getObjectIndexAtHandle(arrayHandle);
        
        if (arrayHandleIndex < 0) {
            process.push(-1); // invalid array
            return;
        }
        
        int arrayAddress = DebugInterface.getObjectAtIndex(arrayHandleIndex);
        
        if (DebugInterface.isValidArrayId(arrayAddress) == false) {
            process.push(-2); // invalid array
            return;
        }
        
        int length = getArrayLength(arrayAddress);
        process.push(length);
    }
    
    /**
     * The chars array of all strings belonging to the kernel loader is special-cased: its length
     * comes from charsOfAllStringsLength instead of the array header.
     */
    public static int getArrayLength(int arrayPtr) {
        Loader loader = S3.INSTANCE.kernelLoader;
        if (arrayPtr == loader.charsOfAllStringsAddress()) {
            return loader.charsOfAllStringsLength;
        }
        return NativeInterface.getArrayLength(arrayPtr);
    }

    /**
     * Arguments are popped last-first: buffer, count, first index, then the array handle.
     * DebugInterface.getArrayValues gets the range only after it passes the bounds test.
     */
    public static void EventAndRequestState_getArrayValues(Interpretor process) {
        int buffer = process.pop();
        int nb = process.pop();
        int first = process.pop();
        int arrayHandle = process.pop();
        
        int arrayHandleIndex = DebugInterface.getObjectIndexAtHandle(arrayHandle);
        
        if (arrayHandleIndex < 0) {
            process.push(-2); // dont treat this array
            return;
        }
        
        int arrayAddr  = DebugInterface.getObjectAtIndex(arrayHandleIndex);
        
        if (DebugInterface.isValidArrayId(arrayAddr) == false) {
            process.push(-3); // dont treat this array
            return;
        }
       
        int length = getArrayLength(arrayAddr);
        
        // The range must lie inside the array: 0 <= first <= length and 0 <= nb <= length-first.
        // With length 10 and first 8, nb 2 passes but nb 3 fails with -1. An empty range at the
        // end (first 10, nb 0) passes.
        if ( (!(first>= 0) || !(first<=length)) || (!(nb>=0) || !(nb<=(length-first))) ) {
            process.push(-1); // dont treat this array
            return;
        }

        process.push(DebugInterface.getArrayValues(arrayAddr, first, nb, buffer));
    }
    
     /**
      * Stores one value into an array element. -1 means a bad handle, -2 an index outside 0 to
      * length-1, and 0 success.
      */
     public static void EventAndRequestState_setArrayValue(Interpretor process) {
        // The value always arrives as a long, whatever the element type, and is narrowed below
        // according to the array type.
        long value = process.popLong();
        int index = process.pop();
        int arrayHandle = process.pop();
        
        int arrayHandleIndex = DebugInterface.getObjectIndexAtHandle(arrayHandle);
        
        if (arrayHandleIndex < 0) {
            process.push(-1); // invalid array
            return;
        }
        
        int arrayAddr  = DebugInterface.getObjectAtIndex(arrayHandleIndex);
        
        int length = getArrayLength(arrayAddr);
         
        if (index < 0 || index >= length) {
            process.push(-2); // index is out of bounds
            return;
        }
        
        // The array's type id is read from its header word at byte offset 4, then cast to ArrayS3
        // to get the element type id.
        int arrayTypeID = Memories.intMemory[arrayAddr + 4 >> 2];
        ArrayS3 arrayType = (ArrayS3)NativeInterface.getTypeFromId(arrayTypeID);
              
        // Element ids are handled in pairs. For -11 and -7 the whole long is stored; -10 and -6,
        // -9 and -5, and -8 and -4 are written as ints with element codes -10, -9 and -8.
        switch (arrayType.elementsTypeId) {
            case -11: case -7:
                NativeInterface.putLongValueIntoArrayAtIndex(arrayAddr, index, value);                       break;
            case -10:
            case -6:
                NativeInterface.putIntValueIntoArrayAtIndex(arrayAddr, index, -10, (int)value);              break;
            case -9:
            case -5:
                NativeInterface.putIntValueIntoArrayAtIndex(arrayAddr, index, -9, (int)value);               break;
            case -8:
            case -4:
                NativeInterface.putIntValueIntoArrayAtIndex(arrayAddr, index, -8, (int)value);               break;
            // Every other element type is treated as holding references, so the long is taken as a
            // debugger handle and resolved to the object's address before the store.
            default: 
                int object = DebugInterface.getObjectAtHandleNoError((int)value);
            
                NativeInterface.putIntValueIntoArrayAtIndex(arrayAddr, index, -10, object);                    
        }  
       
        process.push(0); // ok
     }
    
    /**
     * Any non-zero argument means hold and 0 means release; the flag goes to
     * S3.debugIface.holdEvents.
     */
    public static void EventAndRequestState_holdEvents(Interpretor process) {
        boolean hold = process.pop() == 0 ? false : true; 
        S3.debugIface.holdEvents(hold);
    }
    
    /**
     * Pushes the JDWP status of the thread behind a handle, or -1 when the handle does not resolve
     * or the thread has no live interpretor.
     */
    public static void EventAndRequestState_getThreadStatus(Interpretor process) {
        int threadHandle = process.pop();
        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadHandle);
        
        if (threadHandleIndex < 0) {
            process.push(-1); // invalid thread
            return;
        }
        
        int thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        
        Interpretor gt = DebugInterface.getInterpretorFromAliveThread(thread);
        
        if (gt == null) {
            process.push(-1);
        } else {
            process.push(DebugInterface.getJDWPStatus(gt));
        }
    }
    
    /**
     * Pushes a debugger handle for the thread's name object, or -1 when the handle does not
     * resolve or isValidThreadId rejects the object.
     */
    public static void EventAndRequestState_getThreadNameID(Interpretor process) {
        int threadID = process.pop();
        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadID);
        
        if (threadHandleIndex < 0) {
            process.push(-1); // invalid thread
            return;
        }
        
        int thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        
        int threadName;
        if (DebugInterface.isValidThreadId(thread)) {
        	thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
            // The name is read from the word at byte offset 80 of the thread object and wrapped in
            // a handle before being returned.
            threadName = DebugInterface.getOrCreateHandle(Memories.intMemory[thread + 80 >> 2]); // name
        } else {
            threadName = -1;
        }
        
        process.push(threadName);
    }
    
    /**
     * Reads the priority from the thread object without looking for a live interpretor, so a dead
     * thread still gives the stored value; only a bad handle gives -1.
     */
    public static void EventAndRequestState_getThreadPriority(Interpretor process) {
        int threadID = process.pop();
        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadID);
        
        if (threadHandleIndex < 0) {
            process.push(-1);
            return;
        }
        
        int thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        process.push(Memories.intMemory[thread + 76 >> 2]); // priority            
    }
    
    /**
     * Pushes the interpretor's suspendCount, or -1 when the handle does not resolve or the thread
     * has no live interpretor.
     */
    public static void EventAndRequestState_getSuspendCount(Interpretor process) {
        int threadHandle = process.pop();
        
        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadHandle);
        
        if (threadHandleIndex < 0) {
            process.push(-1); // invalid thread
            return;
        }
        
        int thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        
        thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        
        Interpretor gt = DebugInterface.getInterpretorFromAliveThread(thread);
        
        if (gt == null) {
            process.push(-1); // invalid thread
        } else {
            process.push(gt.suspendCount);
        }
    }
    
    /**
     * Pushes the frame count from DebugInterface.nbStackFrames for a live thread, or -1 for a bad
     * handle or a dead thread.
     */
    public static void EventAndRequestState_getNbStackFrames(Interpretor process) {
        int threadHandle = process.pop();
        
        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadHandle);
        
        if (threadHandleIndex < 0) {
            process.push(-1); // invalid thread
            return;
        }
        
        int thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        
        thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        
        Interpretor gt = DebugInterface.getInterpretorFromAliveThread(thread);
        
        if (gt == null) {
            // invalid thread
            process.push(-1); 
        } else {
            int nbStackFrames = DebugInterface.nbStackFrames(gt);
            process.push(nbStackFrames);
        }
    }
    
     /**
      * Six values are popped, last-pushed first: result, receiver flag (any non-zero is true), tag
      * bytes, slots, a long frame id, then the thread handle. They are passed on unchanged to
      * DebugInterface.getValueByStackFrame.
      */
     public static void EventAndRequestState_getValueByStackFrame(Interpretor process) {
        int result = process.pop();
        boolean isReceiver = process.pop() != 0;
        int tagBytes = process.pop();
        int slots = process.pop();
        long frameID = process.popLong();
        int threadHandle = process.pop();
        
        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadHandle);
        
        if (threadHandleIndex < 0) {
            process.push(-1); // invalid thread
            return;
        }
        
        int thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        
        Interpretor gt = DebugInterface.getInterpretorFromAliveThread(thread);
        
        if (gt == null) {
            process.push(-1); // invalid thread
            return;
        }
        
        process.push(DebugInterface.getValueByStackFrame(gt, frameID, slots, tagBytes, isReceiver, result));
    }
    
    /**
     * Pops the value and frame id as longs and truncates the tag to a byte. Pushes what
     * DebugInterface.setValueByStackFrame returns, or -1 for a bad handle or dead thread.
     */
    public static void EventAndRequestState_setValueByStackFrame(Interpretor process) {
        long value = process.popLong();
        byte tagByte = (byte)process.pop();
        int slot = process.pop();
        long frameID = process.popLong();
        int threadHandle = process.pop();
        
        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadHandle);
        
        if (threadHandleIndex < 0) {
            process.push(-1); // invalid thread
            return;
        }
        
        int thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        
        thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        Interpretor gt = DebugInterface.getInterpretorFromAliveThread(thread);
        
        if (gt == null) {
            process.push(-1); // invalid thread
        } else {
            process.push(DebugInterface.setValueByStackFrame(gt, frameID, slot, tagByte, value));
        }
    }
    
    /**
     * Copies frame records of a thread into a Java long array, starting at frame start. Every exit
     * path releases the buffer pin and frees the alloca area from the mark taken first.
     */
    public static void EventAndRequestState_getFrames(Interpretor process) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        int length = process.pop();
        int start = process.pop();
        int buffer = process.pop();
        // The buffer is pinned before the thread handle is even popped, so each early return below
        // releases it.
        int bufferPin = NativeInterface.pin(buffer);
        int threadHandle = process.pop();
        
        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadHandle);
        
        if (threadHandleIndex < 0) {
            process.push(-1); // invalid thread
            NativeInterface.releasePin(bufferPin);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }
        
        int thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        
        thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        Interpretor gt = DebugInterface.getInterpretorFromAliveThread(thread);
        
        if (gt == null) {
            process.push(-1); // invalid thread
            NativeInterface.releasePin(bufferPin);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }
        
        int nbStackFrames = DebugInterface.nbStackFrames(gt);
        
        // The range must start at an existing frame and stay inside the stack. With 5 frames,
        // start 0 and length 3 pass, while start 4 and length 2 fail; a thread with no frames
        // always gets -1.
        if (!(start >= 0 && start < nbStackFrames) || !(length >= 0 && start + length <= nbStackFrames)) {
            // thread not suspended or invalid frame
            process.push(-1); 
            NativeInterface.releasePin(bufferPin);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }
        
        int frames = 6; // nb longs per frames
        // The native buffer holds frames*length longs, 8 bytes each; three frames need 18 longs
        // (144 bytes).
        int cbuffer = solritro.os.Thread.currentThread().allocateArray(frames * length, 8);
        
        // The return value of getFramesByThread is pushed before the copy, and the buffer is
        // filled from cbuffer afterwards regardless of that value.
        process.push(DebugInterface.getFramesByThread(gt, cbuffer, start));

        // Copies longs in index order into the pinned Java array, which must hold at least
        // 6*length longs.
        for (int end = frames * length, i = 0 ; i < end ; i++) {
            NativeInterface.putLongValueIntoArrayAtIndex(NativeInterface.pinnedObject(bufferPin), i, Memories.getLong(cbuffer + i * 8));
        }
        
        NativeInterface.releasePin(bufferPin);
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }

    /**
     * Pushes the result of DebugInterface.popFrames for the given frame id, or -1 for a bad handle
     * or dead thread.
     */
    public static void EventAndRequestState_popFrames(Interpretor process) {
        long frameID = process.popLong();
        int threadHandle = process.pop();
        
        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadHandle);
        
        if (threadHandleIndex < 0) {
            process.push(-1); // invalid thread
            return;
        }
        
        int thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        
        thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        Interpretor gt = DebugInterface.getInterpretorFromAliveThread(thread);
        
        if (gt == null) {
            process.push(-1); // invalid thread
        } else {
            process.push(DebugInterface.popFrames(gt, frameID));
        }
    }

    /**
     * Pushes the number of methods declared by the type: -1 for an unknown type id, and -2 when
     * its methods array is null.
     */
    public static void EventAndRequestState_getNbMethodsLocally(Interpretor process) {
        int refType = process.pop();

        Type jt = NativeInterface.getTypeFromIdOrNull(refType);

        if (jt == null) {
            process.push(-1);
            return;
        }

        MethodInfo[] methods = jt.methods;

        if (methods == null) {
            process.push(-2);
            return;
        }
        
        process.push(methods.length);
    }
    
    /**
     * Returns the method's name as a Java array made with element code -8, or 0 for an invalid
     * method or failed allocation. The native char copy lives in the alloca area, freed on each
     * path.
     */
    public static void EventAndRequestState_getMethodName(Interpretor process) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        int method = process.pop();
        int refID = process.pop();

        // isValidMethod both checks the pair and returns the MethodInfo, and null stands for any
        // invalid type or method id.
        MethodInfo m = DebugInterface.isValidMethod(refID, method);
        
        if (m == null) {
            // invalid method
            process.push(0);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }

        SymbolsTable symbols = S3.INSTANCE.symbols;
        
        int length = symbols.charsLength(m.name);
        int cbuf = solritro.os.Thread.currentThread().allocateArray(length, 2);
        
        symbols.chars__I_3C(m.name, cbuf);
        
        int buf = NativeInterface.newArray(S3.INSTANCE.debuggerLoader, -8, length, 0);

        if (buf == 0) {
            process.push(0);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }

        for (int i = length; --i >= 0;) {
            NativeInterface.putIntValueIntoArrayAtIndex(buf, i, -8, Memories.getChar(cbuf + i * 2));
        }

        process.push(buf);
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }

    /**
     * Same shape as getMethodName but for the descriptor, with the native copy taken from the heap
     * by allocateArray and released with free.
     */
    public static void EventAndRequestState_getMethodSignature(Interpretor process) {
        int method = process.pop();
        int refID = process.pop();
        MethodInfo m = DebugInterface.isValidMethod(refID, method);

        if (m == null) {
            // invalid method
            process.push(0);
            return;
        }

        SymbolsTable symbols = S3.INSTANCE.symbols;
        
        int descriptor = m.descriptor;
        int length = symbols.charsLength(descriptor);
        int cbuf = SolritroRuntimeSupport.allocateArray(length, 2);
        
        symbols.chars__I_3C(descriptor, cbuf);      
        
        int buf = NativeInterface.newArray(S3.INSTANCE.debuggerLoader, -8, length, 0);

        if (buf == 0) {
            process.push(0);
            return;
        }

        for (int i = length; --i >= 0;) {
            NativeInterface.putIntValueIntoArrayAtIndex(buf, i, -8, Memories.getChar(cbuf + i * 2));
        }
           
        SolritroRuntimeSupport.free(cbuf);
        process.push(buf);
    }
    
    /**
     * Six values are popped: result array, argument array, method id, class id, thread handle,
     * object handle. The two arrays are pinned as soon as they are popped, and each exit path
     * releases both pins.
     */
    public static void EventAndRequestState_invokeMethod(Interpretor process) {
        int returnedValueArrayID = process.pop();
        int returnedValuePin = NativeInterface.pin(returnedValueArrayID);
        int argumentsArrayID = process.pop();
        int argumentsPin = NativeInterface.pin(argumentsArrayID);        
        int methodID = process.pop();
        int classID = process.pop();
        int threadHandle = process.pop();
        int objectHandle = process.pop();
        
        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadHandle);
        
        if (threadHandleIndex < 0) {
            process.push(-1); // invalid thread
            NativeInterface.releasePin(returnedValuePin);
            NativeInterface.releasePin(argumentsPin);
            return;
        }
        
        int thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        
        thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        Interpretor gt = DebugInterface.getInterpretorFromAliveThread(thread);
        
        if (gt == null) {
            // A resolvable handle whose thread has no live interpretor gives -4, while an
            // unresolvable handle gives -1.
            process.push(-4); // invalid thread
            NativeInterface.releasePin(returnedValuePin);
            NativeInterface.releasePin(argumentsPin);
            return;
        }
        
        int oldExceptionObject = 0, oldExceptionObjectHandle = 0;
        // Any exception already pending on the target thread is set aside under a pin and cleared,
        // so the invocation runs with exceptionObject 0. The saved value is put back afterwards,
        // replacing whatever the call left there.
        if (gt.exceptionObject != 0) {  
            oldExceptionObject = gt.exceptionObject;
            oldExceptionObjectHandle = NativeInterface.pin(oldExceptionObject);
            
            gt.exceptionObject = 0;
        }

        // getObjectAtHandleNoError is used because the object handle may stand for no object, for
        // example in a static call.
        int objectID = DebugInterface.getObjectAtHandleNoError(objectHandle);
        // Both arrays are re-read through their pins just before the call, so the current
        // addresses are passed.
        returnedValueArrayID = NativeInterface.pinnedObject(returnedValuePin);
        argumentsArrayID = NativeInterface.pinnedObject(argumentsPin);
        DebugInterface.invokeMethod(process, objectID, gt, classID, methodID, argumentsArrayID, returnedValueArrayID);
        if (oldExceptionObject != 0) {
            gt.exceptionObject = NativeInterface.pinnedObject(oldExceptionObjectHandle);
            NativeInterface.releasePin(oldExceptionObjectHandle);
        }
        
        NativeInterface.releasePin(returnedValuePin);
        NativeInterface.releasePin(argumentsPin);
    }
    
    /**
     * Pops a handle and pushes the error code from DebugInterface.disableCollection.
     */
    public static void EventAndRequestState_disableCollection(Interpretor process) {
        int handle = process.pop();

        int error = DebugInterface.disableCollection(handle);
        process.push(error);
    }

    /**
     * Pops a handle and pushes the error code from DebugInterface.enableCollection.
     */
    public static void EventAndRequestState_enableCollection(Interpretor process) {
        int handle = process.pop();

        int error = DebugInterface.enableCollection(handle);
        process.push(error);
    }
    
    /**
     * Pushes a two-int array, -1 for an unknown type, or -2 for an invalid method.
     */
    public static void EventAndRequestState_getSlotsAndArgsInfosByMethod(Interpretor process) {
        int method = process.pop();
        int refType = process.pop();
        Type type = NativeInterface.getTypeFromIdOrNull(refType);

        if (type == null) {
            process.push(-1);
            return;
        }

        MethodInfo minfo = DebugInterface.isValidMethod(refType, method);
        
        if (minfo == null) {
            // Invalid method
            process.push(-2);
            return;
        }

        // Slot 0 holds the argument count and slot 1 the local variable table length from the
        // MethodInfo.
        int array = NativeInterface.newArray(S3.INSTANCE.debuggerLoader, -10, 2, 0);
        NativeInterface.putIntValueIntoArrayAtIndex(array, 0, -10, minfo.nbArguments);  // nb arguments
        NativeInterface.putIntValueIntoArrayAtIndex(array, 1, -10, minfo.getLocalVariableTableLength()); // nb slots 
        process.push(array);
    }
    
     /**
      * Pushes the method's access flags, or -1 when isValidMethod rejects the pair.
      */
     public static void EventAndRequestState_getMethodModBits(Interpretor process) {
        int method = process.pop();
        int refType = process.pop();
        MethodInfo minfo = DebugInterface.isValidMethod(refType, method);

        if (minfo == null) {
            process.push(-1);
        } else {
            process.push(minfo.accessFlag);
        }
    }
    
    /**
     * Creates an event request in the event filter. Suspend policy and kind are popped first and
     * cut to their low byte, so only values 0 to 255 keep their meaning.
     */
    public static void EventDispatcher_eventRequest(Interpretor process) {
        byte suspPol = (byte)(process.pop() & 0xFF);
        byte kind = (byte)(process.pop() & 0xFF);
        int reqID = process.pop();

        
        int result = S3.debugIface.eventFilter.eventRequest(reqID, kind, suspPol);

        // When the filter call left an exception pending, 0 is pushed in place of its result.
        if (!process.exceptionCheck()) {
            process.push(result);
        } else {
            process.push(0);
        }       
    }
    
    /**
     * Pops the event kind (truncated to a byte) and the request id; nothing is pushed.
     */
    public static void EventDispatcher_clearRequest(Interpretor process) {    
        byte eventKind = (byte)process.pop();
        int reqID = process.pop();
        S3.debugIface.eventFilter.clearRequest(reqID, eventKind);
    }
    
    /**
     * An argument of -1 clears every request. Any other value is a JDWP event kind converted by
     * EventTools.JDWPidToISTid before the clear.
     */
    public static void EventDispatcher_clearAllRequests(Interpretor process) {
        int jdwpEventKind = process.pop();
        if (jdwpEventKind == -1) {
            S3.debugIface.eventFilter.clearAllRequests();
        } else {
            S3.debugIface.eventFilter.clearAllRequests((byte)EventTools.JDWPidToISTid(jdwpEventKind));
        }
    }
    
    /**
     * Pops count then request id and pushes the filter's result unchanged.
     */
    public static void EventDispatcher_addCountModifier(Interpretor process) {
        int count = process.pop();
        int evReqID = process.pop();
        
        process.push(S3.debugIface.eventFilter.addCountModifier(evReqID, count));
    }
    
    /**
     * Suspends the whole VM through DebugInterface.suspend; nothing is pushed.
     */
    public static void EventAndRequestState_suspendVM(Interpretor process) {
        DebugInterface.suspend();
    }
    
    /**
     * Pushes -1 for a bad handle, -2 when the thread is not alive, and 0 after suspending it.
     */
    public static void EventAndRequestState_suspendThread(Interpretor process) {
        int threadHandle = process.pop();
        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadHandle);
   
        if (threadHandleIndex < 0) {
            process.push(-1); // invalid thread
            return;
        }
        
        int thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        Interpretor gt = DebugInterface.getInterpretorFromAliveThread(thread);
        
        if (gt == null) {
            // thread is not alive 
            process.push(-2);
            return;
        }

        DebugInterface.suspend(gt);
        process.push(0);        
    }
    
    /**
     * Resumes the whole VM through DebugInterface.resume; nothing is pushed.
     */
    public static void EventAndRequestState_resumeVM(Interpretor process) {
        DebugInterface.resume();
    }
        
    /**
     * Pushes 1 when a live thread was resumed, 0 when the thread has no live interpretor, and -1
     * for a bad handle.
     */
    public static void EventAndRequestState_resumeThread(Interpretor process) {
        int threadHandle = process.pop();
        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadHandle);
        
        if (threadHandleIndex < 0) {
            process.push(-1); // invalid thread
            return;
        }
        
        int thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        thread = DebugInterface.getObjectAtIndex(threadHandleIndex);
        Interpretor gt = DebugInterface.getInterpretorFromAliveThread(thread);
        
        if (gt == null) {
            process.push(0);
        } else {
            DebugInterface.resume(gt);
            process.push(1);
        }
    }
    
    /**
     * Pushes 1 or 0 from S3.debugIface.urgentEvent.
     */
    public static void EventAndRequestState_urgentEvent(Interpretor process) {
        if (S3.debugIface.urgentEvent()) {
            process.push(1);
        } else {
            process.push(0);
        }
    }
    
    /**
     * Pushes the line number table length: -1 for an invalid or abstract method, and -2 for a
     * native one.
     */
    public static void EventAndRequestState_nbLines(Interpretor process) {
        int methodID = process.pop();
        int typeID = process.pop();
        MethodInfo minfo = DebugInterface.isValidMethod(typeID, methodID);
        int result;
        if (minfo == null || minfo.isAbstract()) {
            result = -1; //invalid method
        }  else if (minfo.isNative()) {
            result = -2; //native method
        } else {
            result = minfo.getLineNumberTableLength();
        }

        process.push(result);
    }
    
    /**
     * Fills a caller-supplied Java long array: slots 0 and 1 get the method's start and end
     * addresses, and the rest get line table entries. Callers must pass a pair that isValidMethod
     * accepts and a table of at least two longs.
     */
    public static void EventAndRequestState_lineTable(Interpretor process) {
        int table = process.pop();
        int methodID = process.pop();
        int typeID = process.pop();
        
        MethodInfo m = DebugInterface.isValidMethod(typeID, methodID);
        
        // Two slots are reserved for the addresses, so a table of 7 longs receives 5 line entries,
        // stored at indices 2 to 6.
        int length = NativeInterface.getArrayLength(table) - 2;

        int lines = SolritroRuntimeSupport.allocateArrayNoInit(length, 8);
        m.initializeLineNumberTable(lines);
  
        for ( ; --length >= 0 ; ) {
            NativeInterface.putLongValueIntoArrayAtIndex(table, length + 2, Memories.getLong(lines + length * 8));
        }
        
        NativeInterface.putLongValueIntoArrayAtIndex(table, 0, m.addr);
        NativeInterface.putLongValueIntoArrayAtIndex(table, 1, m.addrEnd());
        process.push(0);
    }

    /**
     * Returns a Java long array, made with element code -11, of local variable table data, or
     * pushes 0 when isValidMethod rejects the pair.
     */
    public static void EventAndRequestState_variableTable(Interpretor process) {
        int methodID = process.pop();
        int typeID = process.pop();
        MethodInfo minfo = DebugInterface.isValidMethod(typeID, methodID);
        
        if (minfo == null) {
            process.push(0);
            return;
        } 
        
        // five longs per local variable entry
        int length = 5 * minfo.getLocalVariableTableLength();
        
        int array = NativeInterface.newArray(S3.INSTANCE.debuggerLoader, -11, length, 0);

        if (array == 0) {
            return;
        }
        
        // The native scratch array has one 8-byte cell per long in the result;
        // initializeLocalVariableTable fills it before the copy.
        int vars = SolritroRuntimeSupport.allocateArray(length, 8);
        minfo.initializeLocalVariableTable(vars);
        
        for ( ; --length >= 0 ; ) {
            NativeInterface.putLongValueIntoArrayAtIndex(array, length, Memories.getLong(vars + length * 8));
        }

        process.push(array);
    }

    /**
     * Pushes a Java string with the chars of a symbol index, or 0 when the symbol has no chars.
     */
    public static void EventAndRequestState_getInternalName(Interpretor process) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        int name = process.pop();

        SymbolsTable symbols = process.symbols();

        int length = symbols.charsLength(name);
        
        if (length == 0) { 
            process.push(0);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }
        int array = solritro.os.Thread.currentThread().allocateArray(length, 2);
        
        symbols.chars__I_3C(name, array);

        // The chars are copied from the alloca buffer into a string made by the debugger loader
        // before the alloca area is freed.
        process.push(NativeInterface.newString__List_s3_load_Loader_2_3CII(S3.INSTANCE.debuggerLoader, array, 0, length));
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * Pushes what getSourceFile returns for the type, or -1 for an unknown type id.
     */
    public static void EventAndRequestState_sourceFile(Interpretor process) {
        int refType = process.pop();

        Type jt = NativeInterface.getTypeFromIdOrNull(refType);

        if (jt == null) {
            // Invalid class
            process.push(-1);
            return;
        }
        process.push(jt.getSourceFile());
    }
    
    /**
     * Pushes the number of fields declared by the type, or -1 for an unknown type id.
     */
    public static void EventAndRequestState_getNbFieldsLocally(Interpretor process) {
        int refType = process.pop();

        Type jt = NativeInterface.getTypeFromIdOrNull(refType);
        
        if (jt == null) {
            // Invalid class
            process.push(-1);
            return;
        }
        
        int nbFields = 0;
        // The loader's root type always reports 0 fields.
        if (refType != S3.INSTANCE.kernelLoader.getRootTypeId()) {
            // A type whose fields are still null is initialized first. If they are still null
            // afterwards, the count stays 0.
            if (jt.fields == null) {
                process.classInitialize(jt);
            }  
            
            if (jt.fields != null) {
                nbFields = jt.fields.length;
            }
        }
        
        process.push(nbFields);
    }

    /**
     * Returns the field's name as a Java array made with element code -8, or 0 for an invalid
     * field or failed allocation.
     */
    public static void EventAndRequestState_getFieldName(Interpretor process) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        int field = process.pop();
        int refID = process.pop();

        FieldInfo f = DebugInterface.isValidField(refID, field);
        
        if (f == null) {
            // invalid field
            process.push(0);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }

        SymbolsTable symbols = S3.INSTANCE.symbols;

        int length = symbols.charsLength(f.name);
        int cbuf = solritro.os.Thread.currentThread().allocateArray(length, 2);
        
        symbols.chars__I_3C(f.name, cbuf);    
        
        int buf = NativeInterface.newArray(S3.INSTANCE.debuggerLoader, -8, length, 0);

        if (buf == 0) {
            process.push(0);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }

        for (int i = length; --i >= 0;) {
            NativeInterface.putIntValueIntoArrayAtIndex(buf, i, -8, Memories.getChar(cbuf + i * 2));
        }
        
        process.push(buf);
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * Returns the field's descriptor chars as a Java array made with element code -8, or 0 for an
     * invalid field or failed allocation.
     */
    public static void EventAndRequestState_getFieldSignature(Interpretor process) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        int field = process.pop();
        int refId = process.pop();

        FieldInfo f = DebugInterface.isValidField(refId, field);

        if (f == null) {
            // invalid field
            process.push(0);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }

        SymbolsTable symbols = S3.INSTANCE.symbols;

        int length = symbols.charsLength(f.descriptor);
        int cbuf = solritro.os.Thread.currentThread().allocateArray(length, 2);
        
        symbols.chars__I_3C(f.descriptor, cbuf);      
        
        int buf = NativeInterface.newArray(S3.INSTANCE.debuggerLoader, -8, length, 0);

        if (buf == 0) {
            process.push(0);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }

        for (int i = length; --i >= 0;) {
            NativeInterface.putIntValueIntoArrayAtIndex(buf, i, -8, Memories.getChar(cbuf + i * 2));
        }
        process.push(buf);
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }
    
    /**
     * Pushes the field's access flags, or -1 when isValidField rejects the pair.
     */
    public static void EventAndRequestState_getFieldModBits(Interpretor process) {
        int field = process.pop();
        int refType = process.pop();
        FieldInfo f = DebugInterface.isValidField(refType, field);

        if (f == null) {
            process.push(-1);
        } else {
            process.push(f.accessFlag);
        }
    }
    
    /**
     * Reads a field into a three-slot result array. -3 means the array does not have exactly 3
     * slots, -1 an invalid field, and 0 success; instance reads may also give -4 or -2.
     */
    public static void EventAndRequestState_getFieldValue(Interpretor process) {
        int buf = process.pop();
        int field = process.pop();
        int refType = process.pop();
        int objectHandle = process.pop();
        
        if (NativeInterface.getArrayLength(buf) != 3) {
            process.push(-3); // invalid slots
            return;
        }
        
        FieldInfo finfo = DebugInterface.isValidField(refType, field);
        
        if (finfo == null) {
            process.push(-1); // invalid field
            return;
        }
        
        int errorCode = 0;
        // A zero object handle selects a static read, and any other handle is resolved as the
        // instance.
        if (objectHandle == 0) {
            errorCode = getStaticFieldValue(buf, refType, finfo);
        } else {
            errorCode = getInstanceFieldValue(buf, refType, finfo, objectHandle);
        }
        
        process.push(errorCode);
    }
    
    /**
     * Resolves the handle and reads the field into result: -4 when the handle does not resolve, -2
     * when isValidObjectId rejects the object, and 0 after the read.
     */
    private static int getInstanceFieldValue(int result, int refType, FieldInfo field, int objectHandle) {
        int objectHandleIndex = DebugInterface.getObjectIndexAtHandle(objectHandle);
        
        if (objectHandleIndex < 0) {
            return -4; // invalid object
        }
        
        int objectID = DebugInterface.getObjectAtIndex(objectHandleIndex);
       
        // The result buffer and the object are pinned together, and both pins are released on each
        // return path.
        int bufPin = NativeInterface.pin(result);
        int idPin = NativeInterface.pin(objectID);
        
        if (!DebugInterface.isValidObjectId(objectID)) {
            NativeInterface.releasePin(bufPin);
            NativeInterface.releasePin(idPin);
            return -2; // invalid object
        }
        
        result = NativeInterface.pinnedObject(bufPin);
        
        DebugInterface.getFieldValue(NativeInterface.pinnedObject(idPin), field, result);
        
        NativeInterface.releasePin(bufPin);
        NativeInterface.releasePin(idPin);
        return 0;
    }

    /**
     * Static reads pass 0 as the object; refType is accepted but not consulted.
     */
    private static int getStaticFieldValue(int result, int refType, FieldInfo field) {
        DebugInterface.getFieldValue(0, field, result);
        return 0;
    }
    
    /**
     * Writes a long value into a field. The checks run in order: -1 invalid field, -2 unresolvable
     * handle, -3 final field, -4 instance field with a zero object, then 0 after the write.
     */
    public static void EventAndRequestState_setFieldValue(Interpretor process) {
        long value = process.popLong();
        int field = process.pop();
        int refType = process.pop();
        int objectHandle = process.pop();

        FieldInfo finfo = DebugInterface.isValidField(refType, field);

        if (finfo == null) {
            process.push(-1); // Invalid field 
            return;
        }
        
        int objectHandleIndex = DebugInterface.getObjectIndexAtHandle(objectHandle);
        
        if (objectHandleIndex < 0) {
            process.push(-2); // invalid object
            return;
        }
        
        int objectID = DebugInterface.getObjectAtIndex(objectHandleIndex);

        objectID = DebugInterface.getObjectAtIndex(objectHandleIndex);
        
        if (finfo.isFinal()) {
            process.push(-3);
            return;
        }
        
        if (!finfo.isStatic() && objectID == 0) {
            process.push(-4);
            return;
        }

        DebugInterface.setFieldValue(objectID, finfo, value);
        process.push(0);
    }
    
    /**
     * Pushes an array, made with element code -10, of the ids of the interfaces listed in the
     * type, or 0 for an unknown type or failed allocation.
     */
    public static void EventAndRequestState_getInterfacesLocally(Interpretor process) {
        int refType = process.pop();
      
        Type jt = NativeInterface.getTypeFromIdOrNull(refType);
        
        if (jt == null) {
            // Invalid class
            process.push(0);
            return;
        }
        
        Interface[] interfaces = jt.interfaces;
        
        // A null interfaces array gives an empty array rather than 0, so callers can tell "no
        // interfaces" from an error.
        if (interfaces == null) {
              // there are no super(direct) interfaces 
            int buf = NativeInterface.newArray(S3.INSTANCE.debuggerLoader, -10, 0, 0);
            process.push(buf);
            return;
        }
        
        int length = interfaces.length;
        int buf = NativeInterface.newArray(S3.INSTANCE.debuggerLoader, -10, length, 0);

        if (buf == 0) {
            process.push(0);
            return;
        }

        for ( ; --length >= 0 ;) {
            NativeInterface.putIntValueIntoArrayAtIndex(buf, length, -10, interfaces[length].id);
        }
        process.push(buf);
    }
    
    /**
     * Pushes the superclass id, -1 when the type has none, or -2 for an unknown type id.
     */
    public static void EventAndRequestState_getSuperClass(Interpretor process) {
        int refType = process.pop();

        Type jt = NativeInterface.getTypeFromIdOrNull(refType);
        
        if (jt == null) {
            // Invalid class
            process.push(-2);
            return;
        }
     
        ist.s3.load.Class superclass = jt.superclass;
        process.push(superclass == null ? -1 : superclass.id);
    }
    
    /**
     * Allocates an array of the given type through that type's loader and pushes its debugger
     * handle. -1 means a negative length and -2 an unknown type id.
     */
    public static void EventAndRequestState_newArray(Interpretor process) {
        int arrayLength = process.pop();
        int arrayTypeID = process.pop();
        
        if (arrayLength < 0) {
            process.push(-1); // invalid array length
            return;
        }
        
        Type arrayType = NativeInterface.getTypeFromIdOrNull(arrayTypeID);
        
        if (arrayType == null) {
            process.push(-2); // invalid array type
            return;
        }
        
        int array = NativeInterface.newArray(arrayType.loader, arrayTypeID, arrayLength, 0);
        
        process.push(DebugInterface.getOrCreateHandle(array));
    }
    
    
    /**
     * Restricts an event request to one live thread. Both an unresolvable handle and a thread with
     * no live interpretor push 10 rather than a negative code.
     */
    public static void EventDispatcher_addThreadOnlyModifier(Interpretor process) {
        
        int threadHandle = process.pop();
        int evReqID = process.pop();

        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadHandle);

        if (threadHandleIndex < 0) {
            process.push(10); // invalid object 
            return;
        }  
        
        int threadID = DebugInterface.getObjectAtIndex(threadHandleIndex);

        threadID = DebugInterface.getObjectAtIndex(threadHandleIndex);

        Interpretor gt = DebugInterface.getInterpretorFromAliveThread(threadID);

        if (gt == null) { 
            process.push(10); // invalid thread
            return;
        }
        
        // The filter receives the thread's interpretor, not its handle or object.
        process.push(S3.debugIface.eventFilter.addThreadOnlyModifier(evReqID, gt));    
    }
    
    /**
     * Pushes -1 for an unknown type id; otherwise the filter's result for the request id and type
     * id.
     */
    public static void EventDispatcher_addClassOnlyModifier(Interpretor process) {
        int refID = process.pop();
        int evReqID = process.pop();
        
        Type jt = NativeInterface.getTypeFromIdOrNull(refID);
        
        if (jt == null) {
            // invalid reference type id
            process.push(-1);
        } else {
            process.push(S3.debugIface.eventFilter.addClassOnlyModifier(evReqID, refID));
        }
    }
    
    /**
     * Splits the pattern string into a wildcard mode and a native char array without the '*', and
     * passes both to the filter.
     */
    public static void EventDispatcher_addClassMatchModifier(Interpretor process) {
        int patternStr = process.pop();
        int evReqID = process.pop();
        
        int stringObj = patternStr;
        int mode = getPatternMode(process, stringObj);
        int pattern = getPattern(process, stringObj);
        
        int error = S3.debugIface.eventFilter.addClassMatchModifier(evReqID, mode, pattern);
        process.push(error);
    }
    
    /**
     * Same parsing as addClassMatchModifier, sent to addClassExcludeModifier.
     */
    public static void EventDispatcher_addClassExcludeModifier(Interpretor process) {
        int patternStr = process.pop();
        int evReqID = process.pop();
        
        int stringObj = patternStr;
        int mode = getPatternMode(process, stringObj);
        int pattern = getPattern(process, stringObj);
        
        int error = S3.debugIface.eventFilter.addClassExcludeModifier(evReqID, mode, pattern);
        process.push(error);
    }
    
    private static int getPatternMode(Interpretor process, int stringObj) {
        // The count, offset and char array of the String object are read straight from its words
        // at byte offsets 80, 76 and 72. Chars are read with the loader's underlyingStringFormat
        // as the element code.
        int strLength = Memories.intMemory[stringObj + 80 >> 2]; // count
        int strOffset = Memories.intMemory[stringObj + 76 >> 2]; // offset
        int strArray  = Memories.intMemory[stringObj + 72 >> 2]; // stringPtrAddr
        
        int underlyingStringFormat = process.getLoader().underlyingStringFormat;
        int firstChar = NativeInterface.getIntValueFromArrayAtIndex(strArray, strOffset, underlyingStringFormat);
        // The string must have at least one char, since the last char is read at offset+count-1.
        int lastChar = NativeInterface.getIntValueFromArrayAtIndex(strArray, strOffset + strLength - 1, underlyingStringFormat);
        
        // 1: leading wildcard, 2: trailing wildcard, 0: no wildcard
        if (firstChar == '*') {
            return 1;
        } else if (lastChar == '*') {
            return 2;
        } else {
            return 0;
        }
    }
    
    /**
     * Returns a new native char array with the pattern minus one wildcard, chosen by the same rule
     * as getPatternMode.
     */
    private static int getPattern(Interpretor process, int stringObj) {
        int strLength = Memories.intMemory[stringObj + 80 >> 2]; // count
        int strOffset = Memories.intMemory[stringObj + 76 >> 2]; // offset
        int strArray  = Memories.intMemory[stringObj + 72 >> 2]; // stringPtrAddr
        
        int underlyingStringFormat = process.getLoader().underlyingStringFormat;
        int firstChar = NativeInterface.getIntValueFromArrayAtIndex(strArray, strOffset, underlyingStringFormat);
        int lastChar = NativeInterface.getIntValueFromArrayAtIndex(strArray, strOffset + strLength - 1, underlyingStringFormat);
        
        int off = 0, pattern;
        // "*Foo" sets off to 1 and allocates 3 chars, copying indices 1 to 3. "Foo*" lowers
        // strLength to 3 and copies indices 0 to 2. "*Foo*" keeps the trailing star and gives
        // "Foo*".
        if (firstChar == '*') {
            off = 1;
            pattern = SolritroRuntimeSupport.allocateArray(strLength - off, 2); 
        } else if (lastChar == '*') {
            strLength -= 1;
            pattern = SolritroRuntimeSupport.allocateArray(strLength, 2); 
        } else {
            pattern = SolritroRuntimeSupport.allocateArray(strLength, 2);
        }
        
        for (int i = off ; i < strLength; i++) {
            Memories.setChar(pattern + ((i - off) * 2), (char)NativeInterface.getIntValueFromArrayAtIndex(strArray, strOffset + i, underlyingStringFormat));
        }
      
        return pattern;
    }
    
    /**
     * Pops, last-pushed first: a long code index, method id, id of the class really declaring the
     * method, class id, type tag (low byte only), and request id. -1 means an unknown class and -2
     * a rejected method.
     */
    public static void EventDispatcher_addLocationOnlyModifier(Interpretor process) {
        long index = process.popLong();
        int methodID = process.pop();
        int realMethodClassID = process.pop();
        int classID = process.pop();
        byte typeTag = (byte)(process.pop() &0xFF);
        int evReqID = process.pop();
                
        Type jt = NativeInterface.getTypeFromIdOrNull(classID);
        
        if (jt == null) {
            // invalid reference type id
            process.push(-1);
            return;
        }
        
        // The method is checked against classID, while realMethodClassID is passed to the filter
        // without a check.
        MethodInfo minfo = DebugInterface.isValidMethod(classID, methodID);

        if (minfo == null) {
            // Invalid method
            process.push(-2);
            return;
        }

        process.push(S3.debugIface.eventFilter.addLocationOnlyModifier(evReqID, typeTag, classID, realMethodClassID, methodID, index));
    }
    
    /**
     * Each flag counts as true only when exactly 1 was pushed; any other value, 2 included, reads
     * as false.
     */
    public static void EventDispatcher_addExceptionOnlyModifier(Interpretor process) {
        boolean uncaught = process.pop() == 1;
        boolean caught = process.pop() == 1;
        int refID = process.pop();
        int evReqID = process.pop();
        
        process.push(S3.debugIface.eventFilter.addExceptionOnlyModifier(evReqID, refID, caught, uncaught)); 
    }
    
    /**
     * Passes request, type and field ids to the filter unchecked and pushes its result.
     */
    public static void EventDispatcher_addFieldOnlyModifier(Interpretor process) {
        int fieldID = process.pop();
        int refID = process.pop();
        int evReqID = process.pop();
        
        process.push(S3.debugIface.eventFilter.addFieldOnlyModifier(evReqID, refID, fieldID)); 
    }
    
    /**
     * The thread handle is only checked for resolving, then passed to addStepModifier as the
     * handle itself rather than the thread object or its interpretor. -1 means it does not
     * resolve.
     */
    public static void EventDispatcher_addStepModifier(Interpretor process) {
        int depth = process.pop();
        int size = process.pop();
        int threadId = process.pop();
        int evReqID = process.pop();
                
        int threadHandleIndex = DebugInterface.getObjectIndexAtHandle(threadId);

        if (threadHandleIndex < 0) {
            process.push(-1); // invalid thread
            return;
        }
        
        process.push(S3.debugIface.eventFilter.addStepModifier(evReqID, threadId, size, depth));  
    }
    
    /**
     * Resolves the object handle and gives the filter the object's address; -1 means the handle
     * does not resolve.
     */
    public static void EventDispatcher_addInstanceOnlyModifier(Interpretor process) {
        int objectHandle = process.pop();
        int evReqID = process.pop();
        
        
        int objectHandleIndex = DebugInterface.getObjectIndexAtHandle(objectHandle);
        
        if (objectHandleIndex < 0) {
            process.push(-1); // invalid object
            return;
        }
        
        int objectID = DebugInterface.getObjectAtIndex(objectHandleIndex);
        
        objectID = DebugInterface.getObjectAtIndex(objectHandleIndex);
      
        process.push(S3.debugIface.eventFilter.addInstanceOnlyModifier(evReqID, objectID)); 
    }
    
    /**
     * Pushes the filter's result for completing the request with the given id.
     */
    public static void EventDispatcher_finalizeEventRequest(Interpretor process) {
        int evReqID = process.pop();
        process.push(S3.debugIface.eventFilter.finalizeEventRequest(evReqID));     
    }
    
    /**
     * Pops one int and hands it to S3.debugIface.produceEvents; nothing is pushed.
     */
    public static void EventDispatcher_produceEvents(Interpretor process) {
        S3.debugIface.produceEvents(process.pop());
    }
    
    /**
     * Pushes the loaderId of the type's loader, or -1 for an unknown type id.
     */
    public static void EventAndRequestState_getClassLoaderByTypeID(Interpretor process) {
        int typeID = process.pop();
        
        Type jt = NativeInterface.getTypeFromIdOrNull(typeID);
        
        int id;
        if (jt == null) {
            id = -1; // invalid class
        } else {
            id = jt.loader.loaderId;
        }

        process.push(id);
    }
}
