package ist.s3.proc;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.FatalError;
import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.debug.DebugInterface;
import ist.s3.immutables.ImmutablesManager;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.monitoring.ThreadMonitoring;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.symbols.InternalSymbols;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Monitor;
import ist.s3.threads.S3Scheduler;
import ist.s3.tool.Tools;

public class Interpretor extends S3InterpretedThread {
    private boolean useDebuggerLoader;
    public boolean isSimulatedApplication;
    private final S3 s3;
    public static MethodInfo mainMethod;

    public static void Run()
    {
        Interpretor thread = S3Scheduler.currentThread();
        if (!thread.bootstrap()) {
            thread.postRun();
            thread.applicationThread = 0;
            S3Scheduler.Scheduler.removeThread(thread);
            return;
        }
        try {
            while (S3.isInInitializationPhase() && !thread.isSystemThread()) {
                if (DebugInterface.isDebuggable(thread)) {
                    int result = waitEvent(16384);
                    if (result==1 || S3.InitializationState==4) { //VM stopping
                        return;
                    }
                }
                else {
                    break;
                }
            }
            thread.run();
            Tools.flushBuffer();
        } finally {
            thread.postRun();
            thread.removeFromScheduler();
            S3Scheduler.removePotentialTerminatedThread(thread);
        }
    }



    private boolean  startDebugger(S3 vm, S3Monitor initializationMonitor) {
        if (S3.debugIface!=null) {
            useDebuggerLoader = true;

            if (!vm.initializeDebug()) {
                return false;
            }

            while (S3.InitializationState!=2) {
                initializationMonitor.i2j_wait(this, 1000); //Very infrequent time out to detect a deep error
                if (S3.InitializationState!=2 && S3Scheduler.allInterpretorsDoneExcept(this)) {
                     return false; //Deep internal Error
                }
            }

            S3.InitializationState = 1;
            S3.debugIface.startDebugInterface(this);
            waitDuringSuspend();
            useDebuggerLoader = false;
        }
        return true;
    }

    public void unsetDebuggerLoader() {
        useDebuggerLoader = false;
    }

    public void setDebuggerLoader() {
        useDebuggerLoader = true;
    }

    public boolean bootstrap()
    {
        int allocaPtrStags = SolritroRuntimeSupport.currentAllocaPtr();
        if (   S3.InitializationState != 0
            && !DebugInterface.isDebuggable(this)) {
            return SolritroRuntimeSupport.i2j_return(true, allocaPtrStags);
        }
        else if (S3.InitializationState == 3) {
            return SolritroRuntimeSupport.i2j_return(true, allocaPtrStags);
        }
        else if (S3.InitializationState == 4) {
            return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
        }
        S3 vm = S3.INSTANCE;
        S3Monitor initializationMonitor = S3.InitializationMonitor;
        initializationMonitor.enter(this);

        try {
            if (S3.InitializationState != 0) {
                if (S3.InitializationState == 1
                        || S3.InitializationState == 3) {
                }
                else if (S3.InitializationState == 4) {
                     return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                }
                else {
                    return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                }
            }
            else {

                MemorySimulation.initialize();

                S3.InitializationState = 1;

                try {
                    S3.INSTANCE.bootstrap();
                }
                catch (FatalError e) {
                    return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                }

                //Modified the provided mainClass: replaces dots by slashes

                int classname = S3ApplicationMode.optionsManager.mainClassname;
                for (int i = 0; i < solriTro.lang.Memories.intMemory[classname -4 >> 2]; i++) {
                    if (solriTro.lang.Memories.byteMemory[classname +i*1] == '.') {
                        solriTro.lang.Memories.byteMemory[classname +i*1] = '/';
                    }
                }

                int mainClass = vm.symbols.getByteArrayIndex___3BII(classname,0,solriTro.lang.Memories.intMemory[classname -4 >> 2]);

                //Try to find the passed main class as an application class
                Type mainType = vm.kernelLoader.lookForAnyTypeNamed(mainClass,true);

                if (mainType==null) {
                    S3Messages.print(SolritroStringSupport.internString("Cannot find main class "));
                    S3Messages.printInternName(mainClass);
                    S3Messages.println();
                    return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                }

                //The next test is done to use the static type to invoke the main
                // if passed  (the right main to be executed is not that inherited
                // by an application class). It works in the scope of an interface
                // as well as the loaders may differ from one to another (avoid
                // mixed call (parent Object.main)).
                mainMethod = NativeInterface.getMethod(mainType,InternalSymbols.main,vm.kernelLoader.arrayOfString_V());

                if (mainMethod == null) {
                    S3Messages.println(SolritroStringSupport.internString("No <public static void main(String[] arg)> method"));
                    return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                }

                vm.loadSystemPropertiesFiles();

                vm.loadOverridePropertiesFiles();

                vm.loadConstantsFiles();

                ThreadMonitoring.initialize();

                //Initialize the bootstrap classes of every loader
                Loader[] allLoaders = vm.allLoaders;
                int length = allLoaders.length;

                for(int i=length ; --i >=0;) {
                    if (!allLoaders[i].initializeBootstrapClasses()) {
                        return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                    }
                }


                //Creates the Java thread object of the bootstrap thread
                this.applicationThread = vm.allocator.allocateNotSafe(108,getLoader().getLangThreadId());
                int appThread = applicationThread;

                Memories.intMemory[appThread + 76 >> 2] = 5;
                Memories.intMemory[appThread + 72 >> 2] = applicationThread;
                //Thread name
                Memories.intMemory[appThread + 80 >> 2] =
                    NativeInterface.newString__List_s3_load_Loader_2_3B(getLoader(),
                           solritro.os.Thread.currentThread().allocateArray(new byte[]{98, 111, 111, 116, 115, 116, 114, 97, 112}));
                Memories.intMemory[appThread + 100 >> 2] = 0;

                if (!startDebugger(vm, initializationMonitor)) {
                    return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                }

                S3.loadMicroJvmFiles(vm);

                vm.initializeJavaWorld();

                S3.loadSoarFiles();

                if (exceptionCheck()) {
                    exceptionDescribe();
                    return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                }

                boolean ok = vm.loadImmutables();
                if (exceptionCheck()) {
                    exceptionDescribe();
                    return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                }
                else if (!ok) {
                    return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                }

                vm.checkSharedInterfaces();
                if (exceptionCheck()) {
                    exceptionDescribe();
                    return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                }

                if (exceptionCheck()) {
                    exceptionDescribe();
                    return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                }

                vm.microJvm.initialize();

                ImmutablesManager.deleteUidTable();

                EventLogger.initialize();

                ThreadMonitoring.starts(this);

                if (EventLogger.NeedThreadsInfo) {
                    EventLogger.starts( this);
                }

                initializeWellKnownTypeClinit(SolritroStringSupport.internString("java/lang/StackOverflowError"));

                if (exceptionCheck()) {
                    exceptionDescribe();
                    return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                }

                vm.initializeClinits(this);

                if (exceptionCheck()) {
                    S3.InitializationState = 4;
                    exceptionDescribe();
                    return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                }

                if (S3ApplicationMode.optionsManager.boardCompliance && S3ApplicationMode.optionsManager.getImmortalAfterInitProperty()) {
                    // When the S3 internal initialization is done
                    //    - further allocated objects must be considered immortal.
                    vm.allocator.flip();
                    vm.allocator.tagRemainingObjectsAsImmortals();
                }
                int initState = S3.InitializationState;
                try {
                    if (!startMainThread(mainMethod)) {
                        initState = 4;
                        return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                    }
                    else {
                        //The main application runs in its own thread: the bootstrap thread ends here
                        initState =  3;
                        return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                    }
                }
                finally {
                    // Release any thread waiting for end of initialization
                    S3.InitializationState = initState; //this assignment must be protected
                    S3Scheduler.signalEndOfInitializationPhase();
                }
            }
            if (S3.InitializationState == 1) {
                return SolritroRuntimeSupport.i2j_return(true, allocaPtrStags);
            }
            else if (S3.InitializationState == 3) {
                return SolritroRuntimeSupport.i2j_return(true, allocaPtrStags);
            }
            else if (S3.InitializationState == 4) {
                return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
            }
            return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
        }
        finally {
            initializationMonitor.exit(this);
        }
    }

    private static Type getMainThreadWrapperType(S3 vm) {
        int mainThreadWrapper = SolritroRuntimeSupport.allocateArray(new byte[]{106, 97, 118, 97, 47, 108, 97, 110, 103,
                47, 77, 97, 105, 110, 84, 104, 114, 101, 97, 100});
        int mainWrapperClass = vm.symbols.getByteArrayIndex___3BII(mainThreadWrapper,0,solriTro.lang.Memories.intMemory[mainThreadWrapper -4 >> 2]);
        Type mainThreadWrapperType = vm.kernelLoader.lookForAnyTypeNamed(mainWrapperClass,true);
        return mainThreadWrapperType;
    }

    public boolean startMainThread(MethodInfo mainMethod)
    {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        classInitialize(mainMethod.type);
        
        if (exceptionCheck()) {
            exceptionDescribe();
            return SolritroRuntimeSupport.i2j_return(false, allocaPtr);
        }

        Loader loader = mainMethod.type.loader;
        S3 vm = S3.INSTANCE;
        Type mainThreadWrapperType = getMainThreadWrapperType(vm);
        if (mainThreadWrapperType == null) {
            S3Messages.print(SolritroStringSupport.internString("Invalid Main thread class not found."));
            S3Messages.println();
            return SolritroRuntimeSupport.i2j_return(false, allocaPtr);
        }
        
        int javaThread = createJavaThreadObject(mainThreadWrapperType);
        if (javaThread == 0) {
            return SolritroRuntimeSupport.i2j_return(false, allocaPtr);
        }


        Memories.intMemory[javaThread +80 >> 2] =  NativeInterface.newString__List_s3_load_Loader_2_3B(loader,solritro.os.Thread.currentThread().allocateArray(new byte[]{109, 97, 105, 110}));

        Memories.intMemory[javaThread +76 >> 2] = 5;
        
        MethodInfo runWrapper = NativeInterface.getMethod(mainThreadWrapperType,InternalSymbols.runWrapper,InternalSymbols._V);
        
        if (runWrapper == null) {
            S3Messages.print(SolritroStringSupport.internString("Invalid java.lang.Thread class."));
            S3Messages.println();
            return SolritroRuntimeSupport.i2j_return(false, allocaPtr);
        }
                
        boolean res = startThread(javaThread,runWrapper, true);
        if (!res) {
            return SolritroRuntimeSupport.i2j_return(false, allocaPtr);
        }
        
        
        if (EventLogger.NeedThreadsInfo) {
            EventLogger.beforeEnds(this);    
        }
        ThreadMonitoring.ends(this);
        
        if (EventLogger.NeedThreadsInfo) {
            EventLogger.afterEnds(this);
        }

        if (EventLogger.NeedAllocationInfo) {
            // Log Memory info
            EventLogger.memoryInits();
            //Log types loading
            Type[] types = loader.classes;
            int i = loader.classesPtr;
            while (--i>=0) {
                EventLogger.loadType(types[i]);
            }
        }
        return SolritroRuntimeSupport.i2j_return(true, allocaPtr);
    }

    public int createJavaThreadObject(Type jt)
    {
        MethodInfo m = NativeInterface.getMethodLocally(jt,InternalSymbols.init,InternalSymbols._V);

        if (m==null) {
            NativeInterface.fatalError(SolritroStringSupport.internString("Missing public Thread(){...}"));
            return 0;
        }

        int javaThreadPtr = NativeInterface.newObject__List_s3_load_Class_2List_s3_load_MethodInfo_2_3I_3Z((ist.s3.load.Class)jt,m,0,0);

        if (exceptionCheck()) {
            return 0;
        }
        return javaThreadPtr;
    }

    public void pushMainArguments(solriTro.lang.String[] args)
    {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        Interpretor currentThread = S3Scheduler.currentThread();
        int langStringName = getLoader().langStringName();
        ist.s3.load.Class clazzString = (ist.s3.load.Class) NativeInterface.findClass(getLoader(),langStringName);

        if (currentThread.exceptionCheck()) {
            currentThread.exceptionDescribe();
            int length = s3.symbols.charsLength(langStringName);
            int buf = solritro.os.Thread.currentThread().allocateArray(length,1);
            s3.symbols.bytes__I_3B(langStringName,buf);
            int i = length;
            while (--i >= 0) {
                if (solriTro.lang.Memories.byteMemory[buf +i*1] == '/') {
                    solriTro.lang.Memories.byteMemory[buf +i*1] = '.';
                }
            }
            S3Messages.cannotLocate(buf);
            throw FatalError.FatalError;
        }

        final int argsSize = args.length;
        {
            int i = -1;
            while(++i < argsSize) {
                int s = S3.fromStringToCharArray(args[i]);
                push(NativeInterface.internedString(getLoader(),s,0,solriTro.lang.Memories.intMemory[s -4 >> 2]));
                SolritroRuntimeSupport.free(s);
            }
        }
        int array = NativeInterface.newArray(getLoader(),clazzString.id,argsSize,0);
        if (currentThread.exceptionCheck()) {
            push(0);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }

        {
            int i = argsSize;
            while(--i >= 0) {
                NativeInterface.putIntValueIntoArrayAtIndex(array,i,clazzString.id,pop());
            }
        }
        push(array);

        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);

    }

    //boolean isMainThread: the main thread is always flagged as a simulated application
    public boolean startThread(int javaThread, MethodInfo method, boolean isMainThread) {
        Interpretor thread = S3Scheduler.createS3ThreadFromApplicationThread(javaThread);
        if (exceptionCheck()) {
            thread.dispose();
            return false;
        }

        thread.push(javaThread); //thread object pointer actually pushed
        thread.invokeMethod(method.addr);

        Memories.intMemory[javaThread +88 >> 2] = 1;

        if (S3OptionsManager.verbose(5)) {
            thread.i2j_toString();
            S3Messages.print(SolritroStringSupport.internString(" (priority="));
            S3Messages.print(thread.priority());
            S3Messages.print(SolritroStringSupport.internString(")"));
            S3Messages.println(SolritroStringSupport.internString(" ready to run."));
        }

        if (   S3.debugIface!=null
            && DebugInterface.isDebuggable(thread)) {
             S3.debugIface.eventFilter.produceThreadStartEvent(thread);
        }

        thread.isSimulatedApplication =   isMainThread
                                        ? true
                                        : isSimulatedApplication;
        thread.useDebuggerLoader = useDebuggerLoader;
        ThreadMonitoring.starts(thread);
        if (EventLogger.NeedThreadsInfo) {
            EventLogger.starts(thread);
        }
        thread.start();

        return true;
    }


    /**
     * Blocks while the interpretor is in {@link #mayBeStopped}
     * state, unless the VM is stopping. The waiting is surrounded by
     * {@link #blockingOperationOn} and {@link #blockingOperationOff()}.
     */
    private void waitDuringSuspend() {
        while(mayBeStopped) {
            if (S3.INSTANCE.isStopping) {
                return;
            }
            blockingOperationOn();
            Thread.sleep(100);
            blockingOperationOff();
        }
    }

}
