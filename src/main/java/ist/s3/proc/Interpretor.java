package ist.s3.proc;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;
import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.allocator.ArraySP;
import ist.s3.allocator.ThreadSP;
import ist.s3.debug.DebugInterface;
import ist.s3.kf.Feature;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.load.ArrayS3;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.natives.NativesResolver;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Scheduler;
import ist.s3.tool.CompareStrings;
import ist.s3.tool.StackInspector;

public class Interpretor extends S3InterpretedThread {
  /**************************************************************************
  * Allocated buffer holding the frames of an OutOfMemoryError stack trace
  * 0 : means that no buffer is allocated
  *************************************************************************/
  public int outOfMemoryErrorFrames;
  
  /***************************************************************************
  * The stack inspector.
  **************************************************************************/
  StackInspector stackInspector;
  
  /***************************************************************************
  * The natives resolver
  **************************************************************************/
  NativesResolver nativesResolver;

  /***************************************************************************
  * Whether stack frames are reified (taken from the options manager)
  **************************************************************************/
  public boolean stackFrameReification;

  /***************************************************************************
  * Whether to check for dead objects (taken from the options manager)
  **************************************************************************/
  public boolean checkDeadObjects;

  /**************************************************************************
  * Whether the last stack frame is overflow
  *************************************************************************/
  public boolean overflow;
  
  /***************************************************************************
  * Whether to allocate arrays in the immortal area.
  **************************************************************************/
  public boolean allocateImmortals;
  
  /**************************************************************************
  * The logging id.
  *************************************************************************/
  public int logId;
  
  /**************************************************************************
  * If not null, only this method will be executed. 
  *************************************************************************/
  public MethodInfo specificMethod;
  
  /**************************************************************************
  * Whether getLoader() returns the debugger loader
  *************************************************************************/
  private boolean useDebuggerLoader;
  
  /**************************************************************************
  * True if this was defined by simulated application
  *************************************************************************/
  public boolean isSimulatedApplication;
  
  /**************************************************************************
  * True to throw exception outside the thread (even if caught inside)
  *************************************************************************/
  public boolean hardExternalException;
  
  /**************************************************************************
  * Number of monitors currently taken
  *************************************************************************/
  public int nbMonitorsTaken;
  
  /**************************************************************************
  * Exception that reached the top of the java stack
  *************************************************************************/
  public int externalException;

  /**************************************************************************
  * The pointer to the stack. 
  *************************************************************************/
  private int stackbytes;

  /**************************************************************************
  * Used by debugger to prevent events from firing
  *************************************************************************/
  public boolean mayNotFireEvents;
  
  /**************************************************************************
  * This thread will soon be blocked for waiting some operation which can 
  * trigger a monitor enter
  *************************************************************************/
  public boolean isOnBlockingOp;
  
  /**************************************************************************
  * The locals number of the method executed by this thread
  *************************************************************************/
  public int max_locals;
  
  /**************************************************************************
  * The throw counter
  *************************************************************************/
  public int throwCounter = 0;
    
  /**************************************************************************
  * Exception throwed
  *************************************************************************/
  public int exceptionObject;

  /***************************************************************************
  * The IP of the current interpreted method before a garbage collection.
  **************************************************************************/
  public long lastGcIp;

  // The instruction pointer.
  public long ip;
    
  /****************************************************************************
  * The base pointer.
  ***************************************************************************/
  public long bp;
  
  // The stack pointer.
  public long sp;
  
  // The maximal stack position.
  private long maxSp;

  private final S3 s3;
  
  /***************************************************************************
  * Method used to throw internal linkage error
  **************************************************************************/
  private static MethodInfo ErrorMethod;
  
  /***************************************************************************
  * Pointer for loading methods
  **************************************************************************/
  public static int methodsPtr;

  // Error statuses.
  private static int ERROR_DIV;

  // Bit patterns of the double and float NaN
  private static final int NAN_D_LOW_BITS = 0x0;
  private static final int NAN_D_HIGH_BITS = 0x7FF80000;
  private static final int NAN_F = 0x7fc00000;

  private static final int INTERPRETOR_DEFAULT_MAX_NB_STACK_TRACE_LINE_CHARS = 256;
  private static final solriTro.lang.String PROPERTY_INTERPRETOR_MAX_NB_STACK_TRACE_LINE_CHARS= SolritroStringSupport.internString("StackTraceLineNbChars");
  
  private static final int INTERPRETOR_DEFAULT_MAX_NB_OOME_FRAMES  = 20;
  private static final solriTro.lang.String PROPERTY_INTERPRETOR_MAX_NB_OOME_FRAMES = SolritroStringSupport.internString("OutOfMemoryErrorNbFrames");

  /** Number of bytes in an execution stack dedicated to raising a stack overflow error **/
  private static final int STACK_OVERFLOW_MINIMAL_ROOM = 236;
  
  private static final boolean AS_LONG = true;
  
  /***************************************************************************
  * Kernel enter code marker during method executions.
  **************************************************************************/
  private static final int LOCAL_KERNEL_ENTER = 1;
  public static final int UPPER_KERNEL_ENTER = 2;
  public static final int NO_KERNEL_ENTER = 0;
  
  /**************************************************************************
  * mainMethod method.
  *************************************************************************/
  public static MethodInfo mainMethod;
   
  /**************************************************************************
  * For reference thread not started
  *************************************************************************/
  public static final long NO_STARTED_IP=-2004;

  /**
   * The constructor.
   */
  public Interpretor(S3 s3, int applicationThread) {
    super (applicationThread, applicationThread ==0 ? 5 :
    	Memories.intMemory[applicationThread + 76 >>2 ], 
    	S3Memories.ThreadStackSize);
    this.isOnBlockingOp=false;
    logId=-1;
    
    if (applicationThread !=0) {
      Memories.intMemory[(applicationThread+72)>>2] = applicationThread;
    }
    this.s3 = s3;
    stack =  stackbytes = SolritroRuntimeSupport.allocateArray(
    		S3Memories.ThreadStackSize, 1);
    ip = Interpretor.NO_STARTED_IP;
    bp = 0;
    sp = stack - 4;
    max_locals=0;

    exceptionObject = 0;
    maxSp = S3Memories.securePtr(stack+S3Memories.ThreadStackSize-STACK_OVERFLOW_MINIMAL_ROOM );

    deadOnZeroBP = true;

    
    checkDeadObjects = S3ApplicationMode.optionsManager.checkDeadObjects;
    stackFrameReification = S3ApplicationMode.optionsManager.stackFrameReification;
    
    nativesResolver = new NativesResolver(S3ApplicationMode.optionsManager.mockClasspath,
    		S3ApplicationMode.optionsManager.mockExcludes);

  }

  /**
   * Disposing the thread.
   */
  @Override
  public void dispose() {
    super.dispose ();

    //The stack
    if (stackbytes != 0) {
      SolritroRuntimeSupport.free(stackbytes);
      stackbytes = 0;
    }
    if (nativesResolver != null) {
    	nativesResolver.dispose();
    	nativesResolver = null;
    }
    if (stackInspector != null) {
    	stackInspector.dispose();
    	stackInspector = null;
    }
    if (outOfMemoryErrorFrames != 0) {
      SolritroRuntimeSupport.free(outOfMemoryErrorFrames);
      outOfMemoryErrorFrames=0;
    }
  }


  
  public Loader getLoader() {
	  if (useDebuggerLoader) {
		  return s3.debuggerLoader;
	  }
      return getContextLoader();
  }
  

  public boolean isSystemThread() {
	return ThreadSP.isSystemThread(applicationThread);
  }
  
  // ------------------------- Kernels management -------------------------------------
  
  /***********************************************************************************
  * Return the features of the current loader
  **********************************************************************************/
  public Feature[] getFeatures() {
    return getLoader().vm.features;
  }
  
  /***********************************************************************************
  * Return the index of the feature with this name or -1 if no feature has it
  **********************************************************************************/
  public int getFeatureIndexByName (int name) {
    Feature[] features = getLoader().vm.features;
    int featureNb = features.length;
    for (int i = 0; i < featureNb; i++) {
      Feature feature=features[i]; 
      if (CompareStrings.areEqual(feature.getName (), name)) {
        return i;
      }
    }
    return -1;
  }


  /***********************************************************************************
  * Return the method executing 'depth' frames up the call stack: 0 is the current
  * method, 1 the caller, 2 the caller of the caller, ...
  * It may return null if no method is found for that frame.
  **********************************************************************************/
  private MethodInfo getCurrentMethod (int depth) {
    int allocaPtr=SolritroRuntimeSupport.currentAllocaPtr();
	int ips = solritro.os.Thread.currentThread().allocateArrayNoInit(depth+1, 8);
	
    grabIPs___3J(ips); 
    long ip = Memories.getLong(ips+(depth*8));
    return (MethodInfo)SolritroRuntimeSupport.i2j_return(
        S3.INSTANCE.getMethodInfoWithIp(ip), allocaPtr);
  }
  
  /**********************************************************************************
  * Return the module owning the code executing at the given depth, or the kernel
  * when no method is found.
  *********************************************************************************/
  public Module getCodeOwnerAtDepth (int depth) {
    MethodInfo currentMethod = getCurrentMethod (depth);
    if (currentMethod == null) {
      return Kernel.getInstance(); 
    }
    return currentMethod.type.owner;
  }
  
  /*************************************************************************************
  * Return the address of the current call convention, taken from the absolute
  * value of the base pointer
  ************************************************************************************/
  private int getCurrentConventionCall() {
    long currentBp = bp;
    currentBp = currentBp >= 0 ? currentBp : -currentBp;
    return (int)currentBp;
  }
  
  /**********************************************************************************
  * Return the call of the caller that initiate the current call 
  **********************************************************************************/
  private int getPreviousConventionCall () {
    int current = getCurrentConventionCall();
    if (current == 0) return 0;
    long previousBp = Memories.getLong(current+4);
    previousBp = previousBp >= 0 ? previousBp : -previousBp;
    return (int)previousBp;
  }
  
  /**********************************************************************************
  * Return the module owning the current execution context, or the kernel while
  * S3 is not initialized.
  *********************************************************************************/
  public Module getCurrentContextOwner() {
    if (S3.InitializationState < 3) {
   	  return Kernel.getInstance();
    }
    int current = getCurrentConventionCall ();
    return ConventionCallSP.getCurrentContextOwner(current);
  }
  
  public Loader getContextLoader () {
    return getCurrentContextOwner().getLoader(); 
  }

  
  /**********************************************************************************
  * Indicate that we have entered in a kernel method
  *********************************************************************************/
  public void kernelEnter() {
    int previous = getPreviousConventionCall ();
    if (previous==0) return;
    if (Memories.intMemory[(previous+40)>>2] == NO_KERNEL_ENTER) {
    	Memories.intMemory[(previous+40)>>2]=LOCAL_KERNEL_ENTER;
    }
  }

  /**********************************************************************************
  * Indicate that we have quit a kernel method
  *********************************************************************************/
  public void kernelExit() {
    int previous = getPreviousConventionCall ();
    if (previous==0) return;
    if (Memories.intMemory[(previous+40)>>2] != UPPER_KERNEL_ENTER) {
    	Memories.intMemory[(previous+40)>>2]=NO_KERNEL_ENTER;
    }
  }

  /***************************************************************************
  * Allocate space in the loading area for a method
  * @param m the method to be allocated
  * @return the allocated space
  **************************************************************************/
  public int allocateSpaceForMethod (MethodInfo m) {
      Monitor loadingMonitor = S3Scheduler.monitorLoading;
      
      loadingMonitor.enter();
      try {
        long methodsStartAddressLong = S3Memories.securePtr(S3Memories.Methods);
        long methodsPtrLong = S3Memories.securePtr(Interpretor.methodsPtr);
        if  (methodsPtrLong + ((m.internalLength+3) & ~3) >= 
    	      methodsStartAddressLong +  S3Memories.MethodsSize) {
            if (S3OptionsManager.verbose(1)) {
	    	  S3ApplicationMode.messages.printS3Message(9);
	        }
            throwOutOfMemoryError ();
            return 0;
        }
        int result = Interpretor.methodsPtr;
        Interpretor.methodsPtr += ((m.internalLength+3) & ~3);
        return result;
      } finally {
        loadingMonitor.exit ();
      }
  }
  // -------------------------- Bytecode

  public void aastore() {
    int value = Memories.intMemory[(int)(sp)>>2];
    int index = Memories.intMemory[(int)(sp-4)>>2];
    int arrayAddressInStack = (int)(sp-8);
    int array = Memories.intMemory[arrayAddressInStack>>2];

    if (checkarray(array, index)) {
      // Check the store. An storing a null pointer is legal.
      if (value != 0) {
    	Loader realArrayLoader = NativeInterface.getLoaderFromId(Memories.intMemory[(array+4)>>2]);
        Type arrayType = realArrayLoader.getTypeFromId(Memories.intMemory[(array+4)>>2]);
        if (arrayType.isArray()) {
          ArrayS3 arrayS3 = (ArrayS3)arrayType;
          if (!isCastableTo(value, arrayS3.elementsTypeId)) {
            throwNew (getLoader(), SolritroStringSupport.internString("java/lang/ArrayStoreException"), 0);
            throwJavaException ();
            return;
          }
        }
      }
      if (!ArraySP.isImmutable__List_s3_allocator_ObjectSP_2(array)) {
          Memories.intMemory[(array+76)+(index<<2)>>2] = value;
      }
      sp-=12;
      ip+=4;
    }
    else {
      throwJavaException ();
    }
  }
  
  public void anewarray(){
    
    int size = Memories.intMemory[(int)(sp)>>2];
    if (size < 0) {
      throwNew (getLoader(), SolritroStringSupport.internString("java/lang/NegativeArraySizeException"), 0);
      throwJavaException ();
      return;
    }
    Type array = getLoader().lookForArrayClass(Memories.intMemory[(int)ip+4>>2]);
    if (array == null) {
      throwJavaException ();
      return;
    }
    if (array.needsInitialization()) {
      // The array class is initialized here, before the instance is created.
      classInitialize(array);
      if (this.exceptionObject != 0) {
        throwJavaException ();
        return;
      }
    }
    if (!array.isArray()) {
      throwNew (getLoader(), SolritroStringSupport.internString("ist/support/lang/InternalLimitsError"), 0);
      throwJavaException ();
      return;
    }
    int arrayObj = allocateArray(array.id, ((ArrayS3)array).elementsTypeId, size, allocateImmortals? 2 : 1);
    
    Memories.intMemory[(int)sp>>2] = arrayObj;
    if (this.exceptionObject != 0) {
      throwJavaException ();
      return;
    }
    
    Memories.intMemory[(arrayObj+72) >> 2] = size;
    ip += 12;
  }

  public void arraylength() {
    int receiver = Memories.intMemory[(int)(sp)>>2];
    if (receiver == 0) {
      throwNew (getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
      throwJavaException ();
      return;
    }
    if (checkDeallocated(receiver)) {
      throwJavaException ();
      return;
    }
    Memories.intMemory[(int)(sp)>>2] =  NativeInterface.getArrayLength(receiver);
    ip+=4;
    
  }

  public void athrow() {
    int receiver = Memories.intMemory[(int)(sp)>>2];
    if (receiver == 0) {
      throwNew (getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
      throwJavaException ();
	  return;
    }
    if (checkDeallocated(receiver)) { 
      throwJavaException ();
	  return;
    }
    exceptionObject = receiver;
    throwJavaException ();
  }

  public void baload() {
    int index = Memories.intMemory[(int)(sp)>>2];
    int arrayAddressInStack = (int)(sp-4);
    int array = Memories.intMemory[arrayAddressInStack>>2];
    if (checkarray(array, index)) {
      sp-=4;
      Memories.intMemory[(int)(sp)>>2] = Memories.byteMemory[(array+76)+(index)];
      ip+=4;
    }
    else {
      throwJavaException ();
    }
  }

  public void bastore() {
    int value = Memories.intMemory[(int)(sp)>>2];
    int index = Memories.intMemory[(int)(sp-4)>>2];
    int arrayAddressInStack = (int)(sp-8);
    int array = Memories.intMemory[arrayAddressInStack>>2];
    sp-=12L;
    if (checkarray(array, index)) {
      boolean writeable = !ArraySP.isImmutable__List_s3_allocator_ObjectSP_2(array);
      if (writeable) {
        Memories.byteMemory[(array+76)+(index)] = (byte)value;
      }
      ip+=4;
    }
    else {
      throwJavaException ();
    }
  }

  /**
   * The caload implementation.
   */
  public void caload() {
    int index = Memories.intMemory[(int)(sp)>>2];
    int arrayRefInStack = (int)(sp-4);
    int array = Memories.intMemory[arrayRefInStack>>2];
    if (checkarray(array, index)) {
      // Push result
      sp-=4L;
      Memories.intMemory[(int)(sp)>>2] = Memories.getChar((array+76)+(index*2));
      ip+=4;
    }
    else {
      throwJavaException ();
      return;
    }
  }

  private boolean checkarray(int array, int index) 
  {
    if (array == 0) {
      throwNew (getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
	  return false;
    }
    if (checkDeallocated__List_s3_allocator_ObjectSP_2(array)) {
      return false;
    }
    int length = (Memories.intMemory[(array+72)>>2] );
    if (index < length && index >= 0) {
      return true;
    }

    // Now create the message
    solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
    sb.append(index);
    int bytes = SolritroRuntimeSupport.allocateArray(sb.length() & 0xFFFF, 1);
    sb.getChars__II_3BI(0, sb.length(), bytes, 0);
    int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3B(getLoader(), bytes);
    SolritroRuntimeSupport.free(bytes);
    sb.dispose();
    throwNew (getLoader(), SolritroStringSupport.internString("java/lang/ArrayIndexOutOfBoundsException"), msgPtr);
    return false;
  }

  public void checkcast() {
    int receiver = Memories.intMemory[(int)(sp)>>2];
    if (receiver == 0) {
      ip+=8;
      return;
    }
    if (!isCastableTo(receiver, Memories.intMemory[(int)ip+4>>2])) {
      throwNew (getLoader(), SolritroStringSupport.internString("java/lang/ClassCastException"), 0);
      throwJavaException ();
	  return;
    }
    ip+=8;
  }

  
  public void callClinitMethod(Type clazz) {
    NativeInterface.callMethod(clazz.clinit);
    if (exceptionCheck()) {
      classInitializeError(clazz);
    }
  }

  public void classInitialize (Type clazz)
  {
    clazz.link();
    if (exceptionCheck()) {
           clazz.initializationState = 5;
           return;
    }

      // Check status and wait if necessary. Leaving the loop without 'end' set
      // means this thread has to initialize the class.
      boolean end =false;
      l1: while (true) {
        Monitor clinitMonitor = S3Scheduler.monitorClinit;
        clinitMonitor.enter ();
        try {
           switch (clazz.initializationState) {
           case 0:
           case 1:
           case 2:
             clazz.initializationState = 3;
             clazz.initializerThread = this;
             break l1;
           case 3:
             Interpretor currentThread = this;
             if (clazz.initializerThread != currentThread && !DebugInterface.isMainDebugThread(currentThread)) {
               while (clazz.initializationState == 3) {
                   clinitMonitor.i2j_wait ();
               }
               continue;
             }
             end = true;
             break l1;
           case 4:
             end =true;
             break l1;
           default:
              throwNew (getLoader(), SolritroStringSupport.internString("java/lang/NoClassDefFoundError"), 0);
             break;
           }
        } finally {
          clinitMonitor.exit ();
        }
        return;
      }
      if (end) return;

      if (clazz.superclass != null && !clazz.superclass.isFullyInitialized()) {
        classInitialize (clazz.superclass);
        if (exceptionCheck ()) {
           Monitor clinitMonitor = S3Scheduler.monitorClinit;
           clinitMonitor.enter ();
           try {
             clazz.initializationState = 5;
             clinitMonitor.i2j_notifyAll ();
           } finally {
             clinitMonitor.exit ();
           }
           return;
        }
      }
      if (clazz.clinit != 0) {
    	if (S3OptionsManager.verbose(3)) {
    	  S3Messages.print(SolritroStringSupport.internString("Calling "));
    	  S3Messages.printInternName(clazz.name);
    	  S3Messages.println(SolritroStringSupport.internString(".<clinit>"));
    	}
        callClinitMethod (clazz);
         if (exceptionCheck ()) {
            Monitor clinitMonitor = S3Scheduler.monitorClinit;
            clinitMonitor.enter ();
            try {
              clazz.initializationState = 5;
              clinitMonitor.i2j_notifyAll ();
            } finally {
              clinitMonitor.exit ();
            }
            return;
        }
      }
     Monitor clinitMonitor = S3Scheduler.monitorClinit;
     clinitMonitor.enter ();
     try {
        clazz.initializationState = 4;
        clinitMonitor.i2j_notifyAll ();
     } finally {
        clinitMonitor.exit ();
     }
  }

  
 
  
}
