/*
 * Implements a per-thread bytecode interpreter that works on a flat, word-addressed memory. Each
 * Interpretor owns an execution stack, and its registers ip, bp and sp point into the internal
 * code and into that stack. run() fetches the opcode word at ip, executes it either inline or
 * through a helper such as invokeMethod, return_, getfield or the array loaders, and then advances
 * ip by the instruction's internal size; breakpointSwitch repeats the same dispatch for one opcode
 * hidden under a breakpoint. Exceptions are recorded as a pending exceptionObject by throwNew or
 * throw_, then applied by throwJavaException, which unwinds to a handler or sets bp to zero or a
 * negative value, and that tells run() to return. Class initialization, monitors, module-local
 * statics, debugger events, AOP stubs, the bootstrap that starts the main thread, and a static
 * pass that annotates integer arithmetic with narrowing casts are built on the same registers.
 */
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
import ist.s3.allocator.Allocator;
import ist.s3.load.FieldInfo;
import ist.s3.symbols.InternalSymbols;
import solritro.os.OS;
import ist.s3.allocator.ObjectSP;
import ist.s3.codeCover.MethodCoverInfo;
import ist.s3.codeCover.Trace;
import ist.s3.load.Classfile;
import ist.s3.load.MethodInfoSP;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.symbols.SymbolsTable;
import ist.s3.tool.DebugUtil;
import ist.s3.hil.HILException;
import ist.s3.hil.InvokeRemoteMethodException;
import ist.s3.natives.NativesResolverException;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.threads.S3Monitor;
import ist.s3.debug.breakpoint.Breakpoint;
import ist.s3.FatalError;
import ist.s3.immutables.ImmutablesManager;
import ist.s3.monitoring.ThreadMonitoring;
import ist.s3.tool.Tools;
import ist.s3.lang.java.JavaSymbols;
import solriTro.lang.Array;
import ist.s3.load.LocalRangeInfo;

/**
 * Holds one interpreted thread's registers and stack. A stack slot is 4 bytes, and a long or
 * double takes two slots and is read at sp-4, so sp always addresses the top word. The running
 * method's locals are the max_locals words just below bp, with local i at bp + (i - max_locals)*4.
 * The operand stack begins 44 bytes above bp, right after the frame header that invokeMethod
 * writes.
 */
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

  /**
   * VM instance that supplies the debugger loader, symbols, breakpoints, the micro-JVM simulation
   * state and the kf switch read by the static-field opcodes.
   */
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

  /**
   * Default width, in chars, of the name buffer used by toStringStackTrace and printStackTrace.
   * Both read the same property under the same literal name with this default.
   */
  private static final int INTERPRETOR_DEFAULT_MAX_NB_STACK_TRACE_LINE_CHARS = 256;
  private static final solriTro.lang.String PROPERTY_INTERPRETOR_MAX_NB_STACK_TRACE_LINE_CHARS= SolritroStringSupport.internString("StackTraceLineNbChars");
  
  /**
   * Default number of frames in the OutOfMemoryError trace buffer. throwOutOfMemoryError passes
   * the same property name and default as literals.
   */
  private static final int INTERPRETOR_DEFAULT_MAX_NB_OOME_FRAMES  = 20;
  private static final solriTro.lang.String PROPERTY_INTERPRETOR_MAX_NB_OOME_FRAMES = SolritroStringSupport.internString("OutOfMemoryErrorNbFrames");

  /** Number of bytes in an execution stack dedicated to raising a stack overflow error **/
  private static final int STACK_OVERFLOW_MINIMAL_ROOM = 236;
  
  private static final boolean AS_LONG = true;
  
  /***************************************************************************
  * Kernel enter code marker during method executions.
  **************************************************************************/
  private static final int LOCAL_KERNEL_ENTER = 1;
  /**
   * Values of a frame's kernel-enter word at header offset 40. kernelEnter turns NO_KERNEL_ENTER
   * into LOCAL_KERNEL_ENTER, and kernelExit resets every value except UPPER_KERNEL_ENTER back to
   * NO_KERNEL_ENTER.
   */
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
    // A thread without a Java object (applicationThread 0) gives 5 to the superclass. Otherwise
    // the value comes from word 76 of the Java thread object, the same word that bootstrap and
    // startMainThread fill with 5.
    super (applicationThread, applicationThread ==0 ? 5 :
    	Memories.intMemory[applicationThread + 76 >>2 ], 
    	S3Memories.ThreadStackSize);
    this.isOnBlockingOp=false;
    logId=-1;
    
    // Word 72 of the Java thread object is made to point back to the object itself, the same link
    // that bootstrap writes for the bootstrap thread.
    if (applicationThread !=0) {
      Memories.intMemory[(applicationThread+72)>>2] = applicationThread;
    }
    this.s3 = s3;
    // The stack is a plain byte array of ThreadStackSize bytes. sp starts 4 bytes below it, so the
    // first push writes the array's first word.
    stack =  stackbytes = SolritroRuntimeSupport.allocateArray(
    		S3Memories.ThreadStackSize, 1);
    // No frame exists yet: ip holds the not-started marker and bp is 0, so run() would return at
    // once until invokeMethod pushes a first frame, as startThread does.
    ip = Interpretor.NO_STARTED_IP;
    bp = 0;
    sp = stack - 4;
    max_locals=0;

    exceptionObject = 0;
    // Example: with a 4096-byte stack at address S, maxSp becomes S + 3860, because 236 bytes are
    // held back for raising StackOverflowError.
    maxSp = S3Memories.securePtr(stack+S3Memories.ThreadStackSize-STACK_OVERFLOW_MINIMAL_ROOM );

    // postRun reports uncaught exceptions and thread death only for a thread whose bp dropped to 0
    // while this flag is true.
    deadOnZeroBP = true;

    
    checkDeadObjects = S3ApplicationMode.optionsManager.checkDeadObjects;
    stackFrameReification = S3ApplicationMode.optionsManager.stackFrameReification;
    
    // Each thread has its own native resolver, built from the mock classpath and excludes in the
    // options; invokeRemoteMethod consults it before the HIL manager.
    nativesResolver = new NativesResolver(S3ApplicationMode.optionsManager.mockClasspath,
    		S3ApplicationMode.optionsManager.mockExcludes);

  }

  /**
   * Disposing the thread.
   */
  @Override
  public void dispose() {
    // Each native buffer is freed once and its reference is then zeroed or nulled, so a second
    // dispose leaves these resources alone.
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


  
  /**
   * While useDebuggerLoader is set (during startDebugger, or when inherited through startThread),
   * this returns the debugger loader. Otherwise it returns the loader of the module that owns the
   * current frame, which depends on the frame chain at the time of the call.
   */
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
    // Linear scan that compares symbol names with CompareStrings and returns the first match, so
    // the lowest index wins when names repeat. An empty feature array gives -1.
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
    // Allocates depth+1 eight-byte IP slots from the thread's alloca area and fills them with
    // grabIPs___3J: slot 0 is the current ip, and slot k is the return ip saved k frames up. The
    // slot at depth is then mapped back to its method. Example: depth 1 reads the ip saved in the
    // current frame header, which lies in the caller's invoke instruction.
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
    // An ip that falls in no known method is attributed to the kernel, so callers always get a
    // module.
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
    // Boundary frames store bp negated, so the absolute value is the header address in every case;
    // 0 stays 0.
    long currentBp = bp;
    currentBp = currentBp >= 0 ? currentBp : -currentBp;
    return (int)currentBp;
  }
  
  /**********************************************************************************
  * Return the call of the caller that initiate the current call 
  **********************************************************************************/
  private int getPreviousConventionCall () {
    // Word 4 of the current header holds the caller's bp, which may itself be negated at a
    // boundary. The result is 0 when there is no current frame or no caller.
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
    // Before initialization state 3 every context belongs to the kernel, whatever frames exist,
    // because module ownership is only set up during bootstrap.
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
    // The marker is written into the caller's frame at offset 40, not the current one, and nothing
    // is recorded when there is no caller frame.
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
    // An UPPER_KERNEL_ENTER marker is left as it is, so only markers that kernelEnter set, or that
    // were already clear, go back to NO_KERNEL_ENTER.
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
      
      // The loading monitor serializes every thread that moves the shared methodsPtr, and finally
      // releases it even when the OutOfMemoryError path returns.
      loadingMonitor.enter();
      try {
        long methodsStartAddressLong = S3Memories.securePtr(S3Memories.Methods);
        long methodsPtrLong = S3Memories.securePtr(Interpretor.methodsPtr);
        // Sizes are rounded up to a multiple of 4 with (len+3) & ~3; for example, an
        // internalLength of 37 takes 40 bytes. If the rounded end would reach Methods +
        // MethodsSize, an OutOfMemoryError is made pending, 0 is returned and the pointer stays
        // where it was.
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
    // The operands are array, index and value from bottom to top, so value is at sp, index at sp-4
    // and the array reference at sp-8.
    int value = Memories.intMemory[(int)(sp)>>2];
    int index = Memories.intMemory[(int)(sp-4)>>2];
    int arrayAddressInStack = (int)(sp-8);
    int array = Memories.intMemory[arrayAddressInStack>>2];

    // When checkarray returns false it has already made a NullPointerException, a dead-object
    // exception or an ArrayIndexOutOfBoundsException pending, so only the unwinding is left to do
    // here.
    if (checkarray(array, index)) {
      // Check the store. An storing a null pointer is legal.
      if (value != 0) {
    	// Only non-null values are type-checked, against the element type id of the array's class.
    	// That class is resolved through the loader that owns its id, not through the current
    	// loader.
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
      // A store into an immutable array is dropped silently, but the three operands are still
      // popped and ip still advances. Elements start 76 bytes into the array and take 4 bytes
      // each, so index 3 writes array+88.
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
    
    // The count on the stack is later overwritten by the new array reference, so the stack depth
    // does not change across anewarray.
    int size = Memories.intMemory[(int)(sp)>>2];
    // A negative count is rejected before any class lookup or allocation, as Java requires for
    // NegativeArraySizeException.
    if (size < 0) {
      throwNew (getLoader(), SolritroStringSupport.internString("java/lang/NegativeArraySizeException"), 0);
      throwJavaException ();
      return;
    }
    // The operand at ip+4 identifies the element class. A null result means the array class could
    // not be built, and the failure is already pending.
    Type array = getLoader().lookForArrayClass(Memories.intMemory[(int)ip+4>>2]);
    if (array == null) {
      throwJavaException ();
      return;
    }
    // The array class is initialized before the first instance exists. A failure in its
    // initializer leaves the count on the stack and unwinds.
    if (array.needsInitialization()) {
      // The array class is initialized here, before the instance is created.
      classInitialize(array);
      if (this.exceptionObject != 0) {
        throwJavaException ();
        return;
      }
    }
    // A type that is not an array class is reported as InternalLimitsError, not as a Java linkage
    // error.
    if (!array.isArray()) {
      throwNew (getLoader(), SolritroStringSupport.internString("ist/support/lang/InternalLimitsError"), 0);
      throwJavaException ();
      return;
    }
    // Area 2 is the immortal area, used while allocateImmortals is set; area 1 is the normal heap.
    int arrayObj = allocateArray(array.id, ((ArrayS3)array).elementsTypeId, size, allocateImmortals? 2 : 1);
    
    // The result is stored before the exception check, so the slot holds 0 when allocation failed.
    // The length goes into word 72 of the array only on success, and the instruction is 12 bytes
    // long.
    Memories.intMemory[(int)sp>>2] = arrayObj;
    if (this.exceptionObject != 0) {
      throwJavaException ();
      return;
    }
    
    Memories.intMemory[(arrayObj+72) >> 2] = size;
    ip += 12;
  }

  public void arraylength() {
    // The array reference at sp is replaced by its length, with null and dead references raising
    // their exceptions first.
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

  /**
   * A null operand turns into a NullPointerException. Otherwise the object on the stack becomes
   * the pending exception and throwJavaException looks for its handler at once.
   */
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

  /**
   * The byte at array+76+index is loaded with sign extension, and the two operand slots collapse
   * into one.
   */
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

  /**
   * Here sp is lowered by 12 before the array and index are checked; on success the value's low
   * byte is stored unless the array is immutable.
   */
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

  /**
   * Returns true when the array is non-null and not dead and 0 <= index < length, with the length
   * taken from word 72. On failure it only makes the exception pending; every caller then calls
   * throwJavaException.
   */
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

  /**
   * null passes any cast, as in Java, and stays on the stack. ip+4 holds the target class id, and
   * the instruction is 8 bytes whether or not the cast is checked.
   */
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

  
  /**
   * clinit is the address of the static initializer. Any exception it leaves pending is converted
   * by classInitializeError into the error Java prescribes.
   */
  public void callClinitMethod(Type clazz) {
    NativeInterface.callMethod(clazz.clinit);
    if (exceptionCheck()) {
      classInitializeError(clazz);
    }
  }

  /**
   * Runs the class initialization protocol over initializationState: 0 to 2 mean not started, 3
   * means in progress by initializerThread, 4 means done, and 5 or any other value means failed.
   * The state is read and changed under the clinit monitor, and every path that leaves state 3
   * calls notifyAll so waiting threads re-check it.
   */
  public void classInitialize (Type clazz)
  {
    // A linking failure marks the class as failed without taking the monitor and leaves the
    // linking exception pending for the caller.
    clazz.link();
    if (exceptionCheck()) {
           clazz.initializationState = 5;
           return;
    }

      // Check status and wait if necessary. Leaving the loop without 'end' set
      // means this thread has to initialize the class.
      boolean end =false;
      // Each pass of l1 takes the clinit monitor. break l1 and continue both pass through finally,
      // so the monitor is released before the claim takes effect or before the loop is entered
      // again.
      l1: while (true) {
        Monitor clinitMonitor = S3Scheduler.monitorClinit;
        clinitMonitor.enter ();
        try {
           switch (clazz.initializationState) {
           case 0:
           case 1:
           case 2:
             // This thread claims the class: state 3 plus initializerThread tell other threads to
             // wait and let a recursive request from this thread go through.
             clazz.initializationState = 3;
             clazz.initializerThread = this;
             break l1;
           case 3:
             Interpretor currentThread = this;
             // Another thread is initializing, so this one waits until the state leaves 3 and
             // loops to read it again. The claiming thread itself (recursive initialization) and
             // the debugger's main thread treat the class as usable instead.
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
           // State 5 or any unknown value means a previous attempt failed. NoClassDefFoundError is
           // made pending, and the switch's break reaches the return that follows finally.
           default:
              throwNew (getLoader(), SolritroStringSupport.internString("java/lang/NoClassDefFoundError"), 0);
             break;
           }
        } finally {
          clinitMonitor.exit ();
        }
        return;
      }
      // end is set when this thread must not initialize the class (already done, or a recursive
      // request), so only the claiming thread goes on.
      if (end) return;

      // The superclass is initialized first, as Java requires. If that fails, this class is marked
      // failed as well and its waiters are woken, with the superclass's exception still pending.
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
        // Only the claiming thread runs <clinit>, and it does so outside the monitor, so other
        // threads can wait on the monitor meanwhile.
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
     // On success the class moves to state 4 and every waiter is woken.
     Monitor clinitMonitor = S3Scheduler.monitorClinit;
     clinitMonitor.enter ();
     try {
        clazz.initializationState = 4;
        clinitMonitor.i2j_notifyAll ();
     } finally {
        clinitMonitor.exit ();
     }
  }


    /**
     * Replaces a failure from <clinit> with the error Java requires: an Error subclass is rethrown
     * unchanged, and anything else is wrapped in an ExceptionInInitializerError built with its
     * Throwable constructor. When one of the helper classes cannot be found, a
     * NoClassDefFoundError naming that class takes the place of the original.
     */
    public void classInitializeError(Type clazz) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        Loader rootLoader = getLoader().getRootLoader();

        // The state is set here without the clinit monitor; classInitialize sets 5 again under the
        // monitor and wakes waiters after callClinitMethod returns.
        clazz.initializationState = 5; // init ERROR

        // The original exception is saved and cleared so that findClass and the wrapper's
        // constructor can run without an exception already pending.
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
        // Example: a RuntimeException thrown from <clinit> is not castable to Error, so it goes on
        // to be wrapped; an OutOfMemoryError is rethrown as it is.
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

        // The wrapper's constructor taking one Throwable is looked up in the wrapper class itself;
        // a constructor inherited from a superclass is not used and the original error is kept
        // instead.
        MethodInfo mError = clazzInitializerError == null ? null : NativeInterface.getMethodLocally(
                clazzInitializerError, InternalSymbols.init, InternalSymbols.throwable_V);
        int newError;
        if (mError == null) {
            throwNew(rootLoader,
                    SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"), 0);
            newError = error = exceptionoccurred();
        } else if (mError.type.id == clazzInitializerError.id) {
            // The single constructor argument is passed as a one-element int array holding the
            // original error, next to a one-element flag array whose 1 marks that argument as a
            // reference.
            int args = solritro.os.Thread.currentThread().allocateArrayNoInit(1, 4);
            Memories.intMemory[args + 0 >> 2] = error;
            int argsReference = solritro.os.Thread.currentThread().allocateArrayNoInit(1, 1);
            Memories.byteMemory[argsReference + 0] = 1;
            newError = NativeInterface.newObject__List_s3_load_Class_2List_s3_load_MethodInfo_2_3I_3Z(
                    (ist.s3.load.Class) clazzInitializerError, mError, args, argsReference);
        } else {
            newError = error;
        }
        // If the wrapper could not be built, the original error is thrown in its place.
        if (newError == 0) {
            newError = error;
        }
        // Word 76 of a throwable holds its stack trace array. Copying it to the wrapper makes the
        // wrapper report where the original error happened rather than where it was wrapped.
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
        // Clearing is storing 0 as the pending exception; nothing else is reset.
        throw_(0);
    }

    public void exceptionDescribe() {
        exceptionDescribe(exceptionoccurred());
    }

    /**
     * Clears the pending exception first, so the Java printStackTrace call can run. The native
     * printer is used only when that call is unavailable or throws.
     */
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
            // An object whose class is not a Throwable in its own loader is skipped silently.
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

    /**
     * Does nothing if an exception is already pending. The thrown object is the loader's
     * preallocated OutOfMemoryError, not a new allocation, and its frames go into a buffer
     * allocated once per thread, since a fresh trace array might not fit in the exhausted heap.
     */
    public void throwOutOfMemoryError() {
        if (exceptionCheck()) {
            return;
        }

        // throwCounter above 2 means this is being reached through nested throw attempts, so the
        // VM stops with a fatal error naming OutOfMemoryError.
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

        // Example: with 30 frames on the stack and a 20-slot buffer, only the 20 innermost ips are
        // recorded.
        int nbIps = nbStackFrame(bp);
        if (nbIps > Memories.intMemory[outOfMemoryErrorFrames - 4 >> 2]) {
            nbIps = Memories.intMemory[outOfMemoryErrorFrames - 4 >> 2];
        }
        grabIPs___3JI(outOfMemoryErrorFrames, nbIps);
        throw_(getLoader().getOutOfMemoryError());
        throwCounter--;
    }

    /**
     * Builds the message from the given native bytes, throws one of the two native exception
     * classes, and when throwNew built an object (result 0), calls setErrorCode(int) on it if the
     * class declares that method locally. The error code is pushed after the receiver, as the
     * method's argument. The result of throwNew is returned unchanged.
     */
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

    /**
     * Creates the named exception and makes it pending. It returns 0 once an object has been
     * allocated and its constructor attempted, and -1 when nothing was thrown: an exception was
     * already pending, nesting went too deep, or allocation failed. It never unwinds; callers
     * follow it with throwJavaException.
     */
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

        // The name is looked up in the symbol table without being added. Index 0 means the symbol
        // is unknown, which this code reports as an OutOfMemoryError while still balancing the
        // counter and freeing the bytes.
        int bytes = exceptionName.toByteArray();
        int index = s3.symbols.getByteArrayIndex___3BII(bytes, 0, Memories.intMemory[bytes - 4 >> 2]);
        if (index == 0) {
            // OutOfMemoryError
            int result = throwNew(loader, SolritroStringSupport.internString("java/lang/OutOfMemoryError"), 0);
            throwCounter--;
            SolritroRuntimeSupport.free(bytes); // to avoid leaks in object
            return result;
        }

        // Exception classes are always looked up in the root loader of the loader passed in.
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
        // The message is pinned so that class initialization and the allocation below cannot lose
        // track of it. msgHandle is released on both the success and the failure exit.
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
            // If the constructor itself threw, its exception stays pending in place of the one
            // being built.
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

    /**
     * Walks level frames up the bp chain, taking absolute values, and stops early at the bottom
     * frame. The method address is at header offset 24 and its class id at word 20 of the method;
     * a bp of 0 yields null. Example: level 1 describes the caller of the current method.
     */
    public Type currentType(int level) {
        long positiveBp = bp < 0 ? -bp : bp;

        while (level > 0) {
            positiveBp = Memories.getLong((int) positiveBp + 4);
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

    /**
     * Same walk as currentType. The method is resolved through this thread's current loader rather
     * than through the loader owning its class id.
     */
    public MethodInfo currentMethodInfo(int level) {
        long positiveBp = bp < 0 ? -bp : bp;

        while (level > 0) {
            positiveBp = Memories.getLong((int) positiveBp + 4);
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

    /**
     * size is 4 for one-word fields and 8 for two-word ones, and ip+4 holds the field's byte
     * offset in the object. The instruction is 8 bytes long.
     */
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

        // A debugger watch may stop the thread here. When fireJdwpEvent returns true, ip is
        // unchanged and the instruction runs again after resumption, at which point the
        // returning-from-field-access flag lets it through.
        if (S3.debugIface != null && fireJdwpEvent(size == 4 ? 180 : 260)) {
            return;
        }

        int addr = (int) (receiverObject + Memories.intMemory[(int) ip + 4 >> 2]);
        // A one-word value replaces the reference in place. A two-word value overwrites the
        // reference's slot and the next one, so sp rises by 4. Example: a reference at sp=S
        // becomes a long spanning S..S+7, with sp=S+4.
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

    /**
     * True when the address lies outside the allocator's from-space, that is below fromSpaceStart
     * or at or past fromSpaceEnd.
     */
    private boolean checkObjectValidity(int object) {
        Allocator allocator = S3.INSTANCE.allocator;
        return (object < allocator.fromSpaceStart || object >= allocator.fromSpaceEnd);
    }

    public boolean checkDeallocated(int obj) {
        return checkDeallocated__List_s3_allocator_ObjectSP_2(obj);
    }

    /**
     * Only active while checkDeadObjects is on. A dead object holds, in word 12, the exception
     * that return_alloca assigned to it; that exception becomes pending and true tells the caller
     * to unwind.
     */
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

    /**
     * Operands: class id at ip+4, field address at ip+8, byte-order flag at ip+12, and
     * referenceness at ip+16 (read by referencenessAtOpcode). The instruction is 20 bytes. The
     * class is initialized before the first read, as Java requires.
     */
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
        // With kf enabled, the address is mapped back to its field so that module-local fields can
        // be served per module; other fields are still read at their address.
        if (s3.isKfEnabled) {
            FieldInfo field = clazz.getFieldFromAddress(addr);
            value = getContextStaticValue(field, asLong);
        } else {
            value = getStaticValue(addr, asLong);
        }

        boolean isBigEndian = S3ApplicationMode.optionsManager.isBigEndian;

        // isBig records the byte order the value is stored in, and the value is swapped when that
        // differs from the VM's configured order. Example: a big-endian VM reading a field with
        // isBig 0 swaps it; the same field with isBig 1 is read as is.
        if ((isBigEndian && isBig == 0) || (!isBigEndian && isBig == 1)) {
            value = switchEndianness(value, typeId);
        }
        // A long is written just above the current top and sp rises by 8; an int is pushed as a
        // single slot.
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
        // Module-local fields are stored per owning module. The first read in a module initializes
        // the init method's class if needed, runs that method, and stores the value it leaves on
        // the stack; later reads return the stored value.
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
        // Fills the whole array, whose length is in the word just before it.
        int nbIps = Memories.intMemory[ips - 4 >> 2];
        return grabIPs___3JI(ips, nbIps);
    }

    /**
     * Slot 0 receives the current ip, and slot i the return ip saved at offset 12 of the (i-1)th
     * frame header up the chain. The result is the number of slots filled. Example: a single frame
     * with nbIps 3 fills slots 0 and 1 and returns 2; nbIps 0 fills nothing.
     */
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

    /**
     * Sign-extends the low byte: 0x80 becomes 0xFFFFFF80 (-128) and 0x7F stays 127.
     */
    public void i2b() {
        int value = Memories.intMemory[(int) sp >> 2] & 0xff;
        if (value > 0x7f) {
            Memories.intMemory[(int) sp >> 2] = 0xffffff00 | value;
        } else {
            Memories.intMemory[(int) sp >> 2] = value;
        }
    }

    /**
     * Zero-extends the low byte: 0xFFFFFF80 becomes 128.
     */
    public void i2ub() {
        int value = Memories.intMemory[(int) sp >> 2] & 0xff;
        Memories.intMemory[(int) sp >> 2] = value;
    }

    public void i2c() {
        // Keeps the low 16 bits unsigned, as Java's char conversion does: -1 becomes 65535.
        Memories.intMemory[(int) sp >> 2] = Memories.intMemory[(int) sp >> 2] & 0xffff;
    }

    /**
     * The int at sp is widened in place to a two-slot long that covers the old slot and the next
     * one; sp grows by 4.
     */
    public void i2l() {
        sp += 4;
        int value = Memories.intMemory[(int) sp - 4 >> 2];
        Memories.setLong((int) sp - 4, value);
    }

    /**
     * Unsigned widening: the int is masked to 32 bits before the store, so -1 becomes 4294967295.
     */
    public void ui2l() {
        sp += 4;
        int value = Memories.intMemory[(int) sp - 4 >> 2];
        Memories.setLong((int) sp - 4, value & 0xffffffffL);
    }

    /**
     * Sign-extends the low 16 bits: 0x8000 becomes 0xFFFF8000 (-32768).
     */
    public void i2s() {
        int value = Memories.intMemory[(int) sp >> 2] & 0xffff;
        if (value > 0x7fff) {
            Memories.intMemory[(int) sp >> 2] = 0xffff0000 | value;
        } else {
            Memories.intMemory[(int) sp >> 2] = value;
        }
    }

    /**
     * Loads the 4-byte element at array+76+index*4, and the array and index collapse into the
     * value.
     */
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

    /**
     * Value at sp, index at sp-4, array at sp-8. An immutable array keeps its content while the
     * three slots are still popped.
     */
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

    /**
     * null yields 0 without any class check, as Java requires. A dead receiver raises its stored
     * exception instead of answering.
     */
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


    /**
     * Resolves by name and descriptor on every call. The operand at ip+4 is an interface method
     * descriptor whose words 40 and 44 hold the name and descriptor symbols and whose word 12
     * holds the argument count, receiver included.
     */
    public void invokeinterface() {
        long method = S3Memories.securePtr(Memories.intMemory[((int) ip + 4 >> 2)]);
        int nbArguments = Memories.intMemory[((int) method + 12 >> 2)];
        // The receiver is the deepest argument: with 3 arguments it sits at sp-8.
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
        // If the receiver's class has no implementation, the AbstractMethodError message is the
        // name followed by the descriptor, copied from the symbols into one char buffer of their
        // combined length.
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
        // Native targets are dispatched in place, since invokeNative moves ip past the call
        // itself. Every other path builds a frame: check for room, enter a synchronized method's
        // monitor, clear the extra locals, write the header, move the registers, and then run the
        // optional reification, tracing, coverage, constructor bookkeeping and pre-AOP stubs.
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
        // 0x400 is the abstract flag. Calling an abstract method raises AbstractMethodError with
        // its name and descriptor, and no frame is pushed.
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
        int newMaxLocals = Memories.intMemory[((methodSP + 4) >> 2)];
        // The arguments already on the stack become the first locals, so only max_locals minus
        // argument count new slots are reserved. Example: 2 arguments and 5 max locals reserve 12
        // bytes.
        int localsSize = (newMaxLocals - nbArguments) * 4;
        // The frame needs the extra locals, the 44-byte header and the number of 4-byte slots in
        // word 8 of the method. maxSp is raised by 236 while the StackOverflowError is built, so
        // the error's own calls fit, and is lowered back afterwards.
        if (sp + localsSize + 44L + (Memories.intMemory[((methodSP + 8) >> 2)] * 4) > maxSp) {
            maxSp += 236L;
            int addr = getLoader().internedString(SolritroStringSupport.internString(""));
            throwNew(getLoader(), SolritroStringSupport.internString("java/lang/StackOverflowError"), addr);
            throwJavaException();
            maxSp -= 236L;
            return;
        }
        // A static synchronized method locks the class object returned by reifiedJavaType, and an
        // instance method locks its receiver. The monitor is entered before anything is pushed, so
        // returning early leaves the caller's state untouched.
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
        sp += localsSize;
        // Zeroes each new local slot, from the first word above the old sp up to and including the
        // new sp.
        for (long clean = sp - localsSize + 4L & 0xffffffffL; clean <= sp; clean += 4L) {
            Memories.intMemory[((int) clean >> 2)] = 0;
        }
        Allocator allocator = S3.INSTANCE.allocator;
        long newBp = sp + 4L;
        int conventionCallSP = (int) newBp;
        // Header layout at newBp: 0 flags, 4 caller bp (long), 12 caller ip (long), 20 argument
        // count in the high 16 bits and caller max_locals in the low 16, 24 method address (long),
        // 32 reified frame object, 36 context owner (or -1 without kf), and 40 the kernel-enter
        // word.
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
                // The receiver is read below the reserved locals, at the slot where the caller
                // pushed it.
                int receiverPtr = Memories.intMemory[((int) (sp - localsSize + ((1 - nbArguments) * 4)) >> 2)];
                receiver = receiverPtr;
            }
            ConventionCallSP.setContextOwner(conventionCallSP, getCurrentConventionCall(), receiver);
        } else {
            Memories.intMemory[((conventionCallSP + 36) >> 2)] = -1;
        }
        // Preemption is held off so that bp, sp and ip change together. ip starts at method+40,
        // where the code begins, and sp at newBp+40, so the first push lands at newBp+44 just past
        // the header.
        OS.suspendOSPreemption();
        bp = newBp;
        sp = newBp + 44L - 4L;
        ip = method + 40L;
        OS.resumeOSPreemption();
        // max_locals now describes the callee; the caller's value was saved in header word 20 for
        // return_ to restore.
        setMaxLocals(newMaxLocals);
        int s3StackFrameInstance;
        // With reification on, each frame gets a Java frame object, doubly linked to the caller's
        // frame object (word 76 points back, word 72 forward) and copying the caller's word 80. A
        // failed allocation unwinds from the new frame.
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
        if (S3.debugIface != null && S3.debugIface.eventFilter.isRequestedEventKind(11)) {
            S3.debugIface.eventFilter.produceMethodEntryEvent(this, ip);
        }
        MethodInfo minfo = null;
        // A coverage record is created the first time a method is entered and is pushed on a
        // per-thread method stack that return_ and exceptionProceed pop.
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
        // The first constructor run on an object sets that object's init-invoked bit and marks its
        // frame as the creating call. Later constructor calls on the same object (super or this
        // chains) set flag bit 2 on their frame when the caller frame had that bit or the caller's
        // method has AOP stubs; return_ depends on that bit.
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
        // Pre stubs run before the method's first opcode, each on a copy of the method's
        // arguments. A static stub gets all the arguments. An instance stub gets, as receiver, the
        // AOP stub object attached to the original receiver for that stub's class, and is skipped
        // when none is attached. A stub's exception is printed and cleared, so it never reaches
        // the method.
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

    /**
     * Words 52 and 56 of the method hold the native index and the pool index, and pool index -1
     * marks a method served remotely. No frame is pushed, so success moves ip past the 16-byte
     * invoke instruction, while a pending exception unwinds from the call site.
     */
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

    /**
     * Only static methods (flag 8) can run remotely; others get UnsatisfiedLinkError with a fixed
     * 44-character message. A native resolver that accepts the method is tried first, then the HIL
     * manager. Every failure type maps to UnsatisfiedLinkError with its own fixed message, and
     * objects allocated in this call are released through the alloca mark on every path.
     */
    public void invokeRemoteMethod(int methodIndex) {
        int allocaPtr;
        allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();

        int method;
        method = methodIndex;

        // Access flag 0x8: only static methods can be invoked remotely.
        if ((Memories.intMemory[(method + 0) >> 2] & 0x8) == 0) {
            // The message is written one char at a time into a 44-slot char buffer taken from the
            // thread's alloca area, which is freed on return.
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
                    // blockingOperationOff runs whether the resolver returns or throws; it also
                    // waits for a running GC before the thread goes back to bytecode.
                    blockingOperationOff();
                } catch (NativesResolverException e2) {
                    blockingOperationOff();
                    if (e2 == NativesResolverException.ReferenceTypesNotSupported) {
                        // A reference argument or result is the one resolver failure given its own
                        // fixed message; all others use the message bytes the exception carries.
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

                        // The resolver exception is disposed once its message has been copied into
                        // a Java string.
                        e2.dispose();
                    }
                }
                solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
                return;
            } else {

                try {
                    // The method goes to the HIL manager of the current loader's VM when the
                    // native resolver does not accept it.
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

                        // With auto-stop configured, a broken connection stops the VM (once, not
                        // while it is already stopping) instead of raising an error, so the caller
                        // sees no exception.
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

                        // Too many pending requests is handled exactly like a broken connection:
                        // either the VM stops or UnsatisfiedLinkError is raised with its own
                        // message.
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
                    // Each remote-invocation failure kind (linkage timeout, frame size, reference
                    // types, unknown method) gets a fixed message of its own; any other kind uses
                    // the message carried by the exception.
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

    /**
     * The receiver null and dead checks run only when the target is abstract and not native; other
     * targets go straight to invokeMethod, which builds the frame or dispatches the native.
     */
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

    /**
     * The class id is at ip+8 and the method at ip+4. The class is initialized before the call,
     * and a failing initializer unwinds from the invoke instead of entering the method.
     */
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

	/**
	 * Word ip+8 packs the vtable index in the top 11 bits, a second 11-bit offset, and the
	 * argument count in the low 10 bits. Example: (5<<21)|(3<<10)|2 gives vtable index 5, offset 3
	 * and 2 arguments, so the receiver is at sp-4 and the method is the long at vtable+40.
	 */
	public void invokevirtual() {

		int offsetsAndArgsize = Memories.intMemory[(int) (ip + 8) >> 2];
		int vtblOffset = offsetsAndArgsize >>> 21;
		int counterPartVTableOffset = (offsetsAndArgsize >>> 10) & 0x7ff;
		int argumentsSize = offsetsAndArgsize & 0x3ff;
		int receiver = Memories.intMemory[(int) sp + (1 - argumentsSize) * 4 >> 2];
		if (receiver == 0) {
			throwNew(getLoader(),
					SolritroStringSupport.internString("java/lang/NullPointerException"),
					0);
			throwJavaException();
			return;
		}
		int receiverObj = receiver;

		int clazzIndex = Memories.intMemory[receiverObj + 4 >> 2];
		Type clazz = NativeInterface.getTypeFromId(clazzIndex);
		long method = Memories.getLong(clazz.vtable + vtblOffset * 8);

		// The dead check runs after the vtable lookup, which reads only the class id in word 4 of
		// the receiver.
		if (checkDeallocated__List_s3_allocator_ObjectSP_2(receiverObj)) {
			throwJavaException();
			return;
		}

		invokeMethod(method);
	}

	/**
	 * An object whose class id no loader knows is never castable. Otherwise the target class is
	 * resolved through the loader owning its id and checkcast decides.
	 */
	public static boolean isCastableTo(int receiver, int classId) {
		int receiverClassId = Memories.intMemory[receiver + 4 >> 2];

		Type receiverType = NativeInterface.getTypeFromIdOrNull(receiverClassId);

		if (receiverType == null) {
			return false;
		}

		Type t = NativeInterface.getLoaderFromId(classId).getTypeFromId(classId);

		return receiverType.checkcast(t);
	}

	/**
	 * Drops one slot and stores the long's int conversion in the remaining one.
	 */
	public void l2i() {
		sp -= 4;
		Memories.intMemory[(int) sp >> 2] = (int) Memories.getLong((int) sp);
	}

	// Get long from array
	public void laload() {
		int index = (int) Memories.intMemory[(int) sp >> 2];

		int refInStack = (int) sp - 4;
		int array = Memories.intMemory[refInStack >> 2];

		if (checkarray(array, index)) {
			Memories.setLong((int) sp - 4, Memories.getLong(array + 76 + 8 * index));
			ip += 4;
		} else {
			// Bad reference
			throwJavaException();
		}
	}

	// Put long into array
	public void lastore() {
		long value = Memories.getLong((int) sp - 4);

		int index = Memories.intMemory[(int) sp - 8 >> 2];

		int refInStack = (int) sp - 12;
		int array = Memories.intMemory[refInStack >> 2];

		if (checkarray(array, index)) {
			// Immutable arrays are silently left unchanged
			if (!ArraySP.isImmutable__List_s3_allocator_ObjectSP_2(array)) {
				Memories.setLong(array + 76 + index * 8, value);
			}

			sp -= 16;
			ip += 4;

			return;
		} else {
			// Bad reference
			throwJavaException();
			return;
		}
	}

	/**
	 * Pops two longs (four slots) and pushes one int. After sp -= 12, value1 is at sp and value2
	 * at sp+8. Example: 5 and 7 give -1, 7 and 5 give 1.
	 */
	public void lcmp() {
		sp -= 12;
		long value1 = Memories.getLong((int) sp);
		long value2 = Memories.getLong((int) sp + 8);

		if (value1 > value2) {
			Memories.intMemory[(int) sp >> 2] = 1;
		} else if (value1 < value2) {
			Memories.intMemory[(int) sp >> 2] = -1;
		} else {
			Memories.intMemory[(int) sp >> 2] = 0;
		}
	}

	/**
	 * Same slot layout as lcmp; the unsigned comparison itself is left to the processor.
	 */
	public void ulcmp() {
		sp -= 12;
		long value1 = Memories.getLong((int) sp);
		long value2 = Memories.getLong((int) sp + 8);

		Memories.intMemory[(int) sp >> 2] = processor().ulcmp(value1, value2);
	}

	/**
	 * Compares as unsigned by widening each word to a long masked with 0xffffffff. Example: -1
	 * against 1 compares 4294967295 with 1 and gives 1.
	 */
	public void uicmp() {
		sp -= 4;
		long value1 = (Memories.intMemory[(int) sp >> 2]) & 0xffffffffL;
		long value2 = (Memories.intMemory[(int) sp + 4 >> 2]) & 0xffffffffL;

		if (value1 > value2) {
			Memories.intMemory[(int) sp >> 2] = 1;
		} else if (value1 < value2) {
			Memories.intMemory[(int) sp >> 2] = -1;
		} else {
			Memories.intMemory[(int) sp >> 2] = 0;
		}
	}

	/**
	 * Layout: ip+4 default target, ip+8 npairs, then npairs sorted keys from ip+12, with each
	 * target sitting npairs words after its key. A binary search over key addresses narrows [left,
	 * right], and the key left over is tested once more after the loop.
	 */
	public void lookupswitch() {
		int tag;
		int npairs;
		long left, right;

		tag = Memories.intMemory[(int) sp >> 2];
		sp -= 4;

		npairs = Memories.intMemory[(int) ip + 8 >> 2];

		// Binary search over the sorted match keys
		left = ip + 12;
		// right is the address of the last key: with npairs 3 the keys are at ip+12, ip+16 and
		// ip+20.
		right = ip + (3 + npairs - 1) * 4;
		while (left < right) {
			long testPair = left + (right - left) / 2;
			// Rounds the midpoint down to a word boundary so it lands on a key. Example: left
			// ip+12 and right ip+20 give testPair ip+16.
			testPair &= ~3;
			long test = Memories.intMemory[(int) testPair >> 2];
			if (test == tag) {
				// The matched key's target is npairs words further on; every target goes through
				// securePtr before it becomes ip.
				ip = S3Memories.securePtr(Memories.intMemory[npairs * 4
						+ (int) testPair >> 2]);
				return;
			} else if (test < tag) {
				left = testPair + 4;
			} else {
				right = testPair - 4;
			}
		}

		int test = Memories.intMemory[(int) left >> 2];
		if (test == tag) {
			ip = S3Memories.securePtr(Memories.intMemory[npairs * 4 + (int) left >> 2]);
		} else {
			ip = S3Memories.securePtr(Memories.intMemory[(int) ip + 4 >> 2]);
		}
	}

	/**
	 * Pops the reference and advances 8 bytes only once the lock is held; the null and dead checks
	 * come first.
	 */
	public void monitorenter() {
		int receiver = Memories.intMemory[(int) sp >> 2];

		if (receiver == 0) {
			throwNew(getLoader(),
					SolritroStringSupport.internString("java/lang/NullPointerException"),
					0);
			throwJavaException();
			return;
		}

		if (checkDeallocated(receiver)) {
			throwJavaException();
			return;
		}

		if (monitorenter(receiver)) {
			sp -= 4;
			ip = ip + 8;
		}
	}

	/**
	 * referenceCount is raised for the whole wait so the monitor is not deallocated while this
	 * thread is queued, and it is changed only with preemption suspended. monitor.enter blocks
	 * until the lock is owned, so the method always returns true.
	 */
	@Override
	public boolean monitorenter(int receiver) {
		// Deallocation looks for 1st word referencecount=0,
		// prevent deallocation while waiting to enter monitor
		OS.suspendOSPreemption();
		S3Monitor monitor = S3Scheduler.getS3MonitorFromApplicationMonitor(receiver);
		monitor.referenceCount++;
		OS.resumeOSPreemption();

		if (EventLogger.NeedThreadsInfo)
			EventLogger.triesToEnterMonitor(this, monitor);

		monitor.enter(this);

		nbMonitorsTaken++;

		if (EventLogger.NeedThreadsInfo)
			EventLogger.entersMonitor(this, monitor);

		OS.suspendOSPreemption();
		monitor.referenceCount--;
		OS.resumeOSPreemption();
		return true;
	}

	/**
	 * The exit runs with mayThrowException true, so a thread that does not own the monitor gets
	 * IllegalMonitorStateException and the stack is left as it was.
	 */
	public void monitorexit() {
		int receiver = Memories.intMemory[(int) sp >> 2];

		if (receiver == 0) {
			throwNew(getLoader(),
					SolritroStringSupport.internString("java/lang/NullPointerException"),
					0);
			throwJavaException();
			return;
		}

		if (checkDeallocated(receiver)) {
			throwJavaException();
			return;
		}

		// doExit is always true here, so every reference that passes the checks reaches
		// monitorexit.
		boolean doExit = true;

		if (doExit) {
			if (!monitorexit(receiver, true)) {
				return;
			}
		}

		sp -= 4;
		ip = ip + 4;
	}

	/**
	 * When exit reports 2 it returns false without touching nbMonitorsTaken, and with
	 * mayThrowException it raises and unwinds the exception immediately.
	 */
	public boolean monitorexit(int receiver, boolean mayThrowException) {
		S3Monitor monitor = S3Scheduler.getS3MonitorFromApplicationMonitor(receiver);
		// 2: the current thread does not own the monitor
		if (monitor.exit(this) == 2) {
			if (mayThrowException) {
				throwNew(getLoader(),
						SolritroStringSupport.internString("java/lang/IllegalMonitorStateException"),
						0);
				throwJavaException();
			}
			return false;
		} else {
			nbMonitorsTaken--;
			if (EventLogger.NeedThreadsInfo)
				EventLogger.exitsMonitor(this, monitor);
		}
		return true;
	}

	@Override
	public void monitorexit(int receiver) {
		// Used outside bytecode, for example by exceptionProceed, where a non-owner gets no
		// exception.
		monitorexit(receiver, false);
	}

	@Override
	public void i2j_notify(int receiver, boolean all) {
		S3Monitor monitor = S3Scheduler.getS3MonitorFromApplicationMonitor(receiver);

		int result = 0;

		if (EventLogger.LogMonitorsUse) {
			EventLogger.notifies(monitor, all, this);
		}
		if (all) {
			result = monitor.i2j_notifyAll(this);
		} else {
			result = monitor.i2j_notify(this);
		}

		if (result == 2) {
			throwNew(getLoader(),
					SolritroStringSupport.internString("java/lang/IllegalMonitorStateException"),
					0);
			return;
		}
	}

	/**
	 * Operands: ip+4 array class id, ip+8 dimension count; the instruction is 16 bytes. The counts
	 * are on the stack with the outermost deepest. sp is first moved down to the outermost count,
	 * which is finally replaced by the new array.
	 */
	public void multianewarray() {
		int dimensions = Memories.intMemory[(int) ip + 8 >> 2];
		int classId = Memories.intMemory[(int) ip + 4 >> 2];

		int fullSize = 0;

		sp += (1 - dimensions) * 4;

		int nb = 1;
		long tmpSp = sp;

		int currentArrayId = classId;

		int i = dimensions;
		// Every count is checked for a negative value before anything is allocated. fullSize adds
		// up the header and element bytes that each level would need.
		while (--i >= 0) {
			int arraySize = Memories.intMemory[(int) tmpSp >> 2];

			if (arraySize < 0) {
				throwNew(getLoader(),
						SolritroStringSupport.internString("java/lang/NegativeArraySizeException"),
						0);
				throwJavaException();
				return;
			}

			Type type = NativeInterface.getLoaderFromId(classId).getTypeFromId(
					currentArrayId);

			int eltId = 0;
			if (type.isArray()) {
				eltId = ((ArrayS3) type).elementsTypeId;
			}

			fullSize += nb * (NativeInterface.compactedLength(eltId, arraySize) + 76);
			nb *= arraySize;
			currentArrayId = eltId;
			tmpSp += 4;
		}

		// Only the outer array is allocated here, with the outermost count as its length.
		int length = Memories.intMemory[(int) sp >> 2];

		Type type = NativeInterface.getLoaderFromId(classId).getTypeFromId(classId);
		int elementsId = ((ArrayS3) type).elementsTypeId;

		int array = allocateArray(classId, elementsId, length,
				allocateImmortals ? 2 : 1);

		if (array == 0) {
			throwJavaException();
			return;
		}

		Memories.intMemory[array + 72 >> 2] = length;

		// The outer array is pinned because filling it allocates more arrays, which can move it.
		int arrayHandle = NativeInterface.pin__List_s3_allocator_ObjectSP_2(array);

		// Example: counts 2, 3, 4 build 2 arrays of length 3, each holding 3 arrays of length 4.
		// With a single dimension nothing more is allocated.
		if (dimensions > 1) {
			multianewarrayFill(arrayHandle, length, elementsId,
					Memories.intMemory[(int) sp + 4 >> 2], 2, dimensions);
		}

		if (exceptionCheck()) {
			NativeInterface.releasePin(arrayHandle);
			throwJavaException();
			return;
		}

		Memories.intMemory[(int) sp >> 2] = NativeInterface.pinnedObject(arrayHandle);
		NativeInterface.releasePin(arrayHandle);
		ip += 16;
	}

	public int allocateArray(int arrayId, int eltId, int length, int area) {
		// Area 2 is the immortal area, and objects allocated there are also marked immortal. A
		// result of 0 means the allocation failed.
		return allocateArray(arrayId, eltId, length, area, true);
	}

	public int allocateArray(int arrayId, int eltId, int length, int area,
			boolean simulatedSize) {
		Allocator allocator = S3.INSTANCE.allocator;
		int arrayAddr = allocator.allocateArray(arrayId, eltId, length, area,
				simulatedSize);
		int array = arrayAddr;
		if (array == 0)
			return 0;
		if (area == 2)
			allocator.markImmortal(array);
		return array;
	}

	public int allocateObject(int size, int clazz, int allocationArea) {
		Allocator allocator = S3.INSTANCE.allocator;
		int object = allocator.allocateObject(size, clazz, allocationArea);
		if (object == 0)
			return 0;
		if (allocationArea == 2)
			allocator.markImmortal(object);
		return object;
	}

	public int allocateObject(int size, int clazz) {
		return (allocateObject(size, clazz, 1));
	}

	/**
	 * dimension starts at 2 for the first nested level. Each of the length elements gets a new
	 * array of elementLength, pinned while its own children are filled from the count at sp +
	 * dimension*4. Element ids -7 and -11, the eight-byte ids in switchEndianness, are created
	 * with a long initial value. Any failure returns with the exception pending.
	 */
	private void multianewarrayFill(int arrayHandle, int length, int elementOfArrayId,
			int elementLength, int dimension, int dimensions) {
		if (dimension <= dimensions) {
			Type type = NativeInterface.getLoaderFromId(elementOfArrayId).getTypeFromId(
					elementOfArrayId);

			int id = 0;
			if (type.isArray()) {
				id = ((ArrayS3) type).elementsTypeId;
			}

			int i = -1;
			while (++i < length) {

				int elt;
				if (id != -7 && id != -11) {
					elt = NativeInterface.newArray(getLoader(), id, elementLength, 0,
							allocateImmortals ? 2 : 1);
				} else {
					elt = NativeInterface.newArray(getLoader(), id, elementLength, 0L,
							allocateImmortals ? 2 : 1);

				}

				if (exceptionCheck()) {
					return;
				}

				NativeInterface.putIntValueIntoArrayAtIndex(
						NativeInterface.pinnedObject(arrayHandle), i, -10, elt);

				if (dimension < dimensions) {
					int newLength = Memories.intMemory[(int) sp + dimension * 4 >> 2];

					int eltHandle = NativeInterface.pin(elt);

					multianewarrayFill(eltHandle, elementLength, id, newLength,
							dimension + 1, dimensions);
					NativeInterface.releasePin(eltHandle);

					if (exceptionCheck()) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Counts headers by following word 4 from fromBp until 0, taking absolute values at
	 * boundaries. Example: main calling f calling g gives 3.
	 */
	public int nbStackFrame(long fromBp) {
		int nb = 0;
		long currentBp = fromBp;
		while (currentBp != 0) {
			nb++;
			currentBp = Memories.getLong((int) currentBp + 4);
			if (currentBp < 0)
				currentBp = -currentBp;
		}
		return nb;
	}

	/**
	 * The class is initialized before allocation, as Java requires. The new reference is pushed
	 * even when allocation fails (it is then 0) before the exception unwinds; the instruction is
	 * 12 bytes.
	 */
	public void new_() {
		int classId = Memories.intMemory[(int) ip + 4 >> 2];

		Type clazz = (Type) NativeInterface.getLoaderFromId(classId).getTypeFromId(classId);
		if (clazz.needsInitialization()) {
			classInitialize(clazz);
			if (exceptionObject != 0) {
				throwJavaException();
				return;
			}
		}

		sp += 4;
		int obj = allocateObject(((ist.s3.load.Class) clazz).size, classId,
				allocateImmortals ? 2 : 1);
		Memories.intMemory[(int) sp >> 2] = obj;
		if (exceptionObject != 0) {
			throwJavaException();
			return;
		}
		ip += 12;
	}

	/**
	 * Returns the former top word and lowers sp by one slot.
	 */
	public int pop() {
		sp -= 4;
		return (int) Memories.intMemory[(int) sp + 4 >> 2];
	}

	/**
	 * Returns the two-slot value at the top, reading it at the address where push(long) wrote it.
	 */
	public long popLong() {
		sp -= 8;
		return (long) Memories.getLong((int) sp + 4);
	}

	public int popObject() {
		return pop();
	}

	private void printIPsMethodNames(int ips) {

		S3Messages.errFree(toStringStackTrace(ips));
	}

	/**
	 * Builds one line per ip, at most 100, in the form "at class.method(file:line)". Slashes in
	 * class names become dots, and placeholders stand in for unknown methods, source files or line
	 * numbers. ips 0 yields a fixed "No Stack description" text.
	 */
	public solriTro.lang.String toStringStackTrace(int ips) {
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		solriTro.lang.StringBuilder stringBuilder = new solriTro.lang.StringBuilder();

		if (ips == 0) {
			return (solriTro.lang.String) SolritroRuntimeSupport.i2j_return(new solriTro.lang.String(
					SolritroStringSupport.internString("No Stack description\n")),
					allocaPtr);
		}

		int MAX_MethodName_Description = S3Memories.getPropertyInt(
				SolritroStringSupport.internString("S3."),
				SolritroStringSupport.internString("StackTraceLineNbChars"), 256);
		int buffer = solritro.os.Thread.currentThread()
				.allocateArrayNoInit(MAX_MethodName_Description, 2);

		Loader loader = getLoader();
		SymbolsTable symbols = loader.symbols;

		int lengthIPs = Memories.intMemory[ips - 4 >> 2];
		if (lengthIPs > 100) {
			lengthIPs = 100; /* Heuristic, avoid showing too many lines */
		}

		int ip = -1;
		while (++ip < lengthIPs) {
			long currentIp = Memories.getLong(ips + ip * 8);

			MethodInfo m = S3.INSTANCE.getMethodInfoWithIp(currentIp);
			if (m == null) {
				stringBuilder
						.append(SolritroStringSupport.internString("\tat <Unknown method> (current ip="));
				stringBuilder.append(currentIp);
				stringBuilder.append(SolritroStringSupport.internString(")\n"));
				continue;
			}

			stringBuilder.append(SolritroStringSupport.internString("\tat "));

			int length = symbols.charsLength(m.type.name);
			if (length > MAX_MethodName_Description)
				length = MAX_MethodName_Description;

			// The loop reads the last length chars of the buffer, so the symbol is expected
			// right-aligned in it. Example: with a 256-char buffer and a 10-char name, positions
			// 246 to 255 are read.
			symbols.chars__I_3C(m.type.name, buffer);

			int start = MAX_MethodName_Description - length - 1;
			int i = start;
			while (++i < MAX_MethodName_Description) {
				char c = (char) Memories.getChar(buffer + i * 2);
				if (c == '/') {
					c = '.';
				}
				stringBuilder.append(c);
			}
			// "..." is appended only when start is exactly 0.
			if (start == 0) {
				stringBuilder.append(SolritroStringSupport.internString("..."));
			}

			stringBuilder.append(SolritroStringSupport.internString("."));

			length = symbols.charsLength(m.name);
			if (length > MAX_MethodName_Description)
				length = MAX_MethodName_Description;

			symbols.chars__I_3C(m.name, buffer);

			start = MAX_MethodName_Description - length - 1;
			i = start;
			while (++i < MAX_MethodName_Description) {
				stringBuilder.append((char) Memories.getChar(buffer + i * 2));
			}
			if (start == 0) {
				stringBuilder.append(SolritroStringSupport.internString("..."));
			}

			stringBuilder.append(SolritroStringSupport.internString("("));

			int srcType = m.type.getSourceFile();
			if (srcType != -1) {
				length = symbols.charsLength(srcType);
				if (length > MAX_MethodName_Description)
					length = MAX_MethodName_Description;

				symbols.chars__I_3C(srcType, buffer);

				start = MAX_MethodName_Description - length - 1;
				i = start;
				while (++i < MAX_MethodName_Description) {
					stringBuilder.append((char) Memories.getChar(buffer + i * 2));
				}
				if (start == 0) {
					stringBuilder.append(SolritroStringSupport.internString("..."));
				}

			} else {
				stringBuilder.append(SolritroStringSupport.internString("<unknown source file>"));
			}

			long lineNumber = getLineNumerAtIP(currentIp);

			stringBuilder.append(SolritroStringSupport.internString(":"));
			if (lineNumber == -1) {
				stringBuilder.append(SolritroStringSupport.internString("<unknown line number>"));
			} else {
				stringBuilder.append(lineNumber);
			}

			stringBuilder.append(SolritroStringSupport.internString(")"));

			stringBuilder.append('\n');
		}

		return (solriTro.lang.String) SolritroRuntimeSupport.i2j_return(stringBuilder.toStringAndFree(),
				allocaPtr);
	}

	/**
	 * The table holds longs in pairs: start ip, then line number. The loop scans pairs from the
	 * last one down and keeps the line of the first pair whose start is at or below ip. Example:
	 * pairs (100,5), (120,7), (140,9) and ip 130 give 7. An unknown method or an ip below every
	 * start gives -1.
	 */
	public long getLineNumerAtIP(long ip) {
		MethodInfo m = S3.INSTANCE.getMethodInfoWithIp(ip);
		if (m == null) {
			return -1;
		}

		// Table of (start ip, line number) pairs
		int noLines = m.getLineNumberTableLength() * 2;
		int table = SolritroRuntimeSupport.allocateArrayNoInit(noLines, 8);

		m.initializeLineNumberTable(table);

		long lineNumber = -1;
		int j = Memories.intMemory[table - 4 >> 2];
		while (--j > 0) {
			j--;
			if (ip >= Memories.getLong(table + j * 8)) {
				lineNumber = Memories.getLong(table + (j + 1) * 8);
				break;
			}
		}

		if (lineNumber == -1 && noLines > 0 && ip >= Memories.getLong(table + 0))
			lineNumber = Memories.getLong(table + 8);

		SolritroRuntimeSupport.free(table);

		return lineNumber;
	}
    
            
    /**
     * Writes a header naming the thread (or <noname> for a thread without a Java object), the
     * exception class with dots, and its message from word 72, then the frame lines from
     * toStringStackTrace. exception 0 prints only the frames.
     */
    public void printStackTrace(int exception, int ips) {
        int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        int MAX_MethodName_Description=S3Memories.getPropertyInt(SolritroStringSupport.internString("S3."), SolritroStringSupport.internString("StackTraceLineNbChars"), 256);
        int buffer = solritro.os.Thread.currentThread().allocateArrayNoInit(MAX_MethodName_Description,2);
        Loader loader = getLoader();
        SymbolsTable symbols = loader.symbols;
        if(exception != 0){
            int classId = Memories.intMemory[exception + 4 >> 2];
            Type jt = NativeInterface.getLoaderFromId(classId).getTypeFromId(classId);
            int length = symbols.charsLength(jt.name);
            S3Messages.err(SolritroStringSupport.internString("Exception in thread "));
            if(applicationThread <= 0) S3Messages.err(SolritroStringSupport.internString("<noname>"));
            else {
                solriTro.lang.String nameString=NativeInterface.javaStringToNativeString(Memories.intMemory[applicationThread + 80 >> 2]);
                S3Messages.err(SolritroStringSupport.internString("\""));
                S3Messages.err(nameString);
                S3Messages.err(SolritroStringSupport.internString("\""));
                nameString.dispose();
            }
            S3Messages.err( SolritroStringSupport.internString(" (id="));
            S3Messages.err(ptr);
            S3Messages.err(SolritroStringSupport.internString("): "));
            if(length > MAX_MethodName_Description) length = MAX_MethodName_Description;
            symbols.chars__I_3C(jt.name, buffer);
            int i = MAX_MethodName_Description - length - 1;
            while (++i < MAX_MethodName_Description) {
                char c = Memories.getChar(buffer + i*2);
                if(c == '/') c='.';
                S3Messages.err(c);
            }
            S3Messages.err( SolritroStringSupport.internString(": "));
            solriTro.lang.String msg=NativeInterface.javaStringToNativeString(Memories.intMemory[exception + 72 >> 2]);
            S3Messages.err(msg);
            S3Messages.errln();
            msg.dispose();
        }
        printIPsMethodNames(ips);
        solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
    }
    
	public Processor processor() {
		return S3.INSTANCE.processor;
	}
    
    /**
     * sp moves first and the value is then written, so after the call sp addresses the new value.
     */
    public void push(int value32bits){
        sp += 4;
        Memories.intMemory[(int)sp >>2] = value32bits;
    }
    
    public void pushObject(int obj) {
        push(obj);
    }

    /**
     * The long is written at sp+4 and sp moves by 8, so the value is then read at sp-4, as every
     * long opcode expects.
     */
    public void push(long value64bits) {
        Memories.setLong((int) sp + 4, value64bits);
        sp += 8;
    }
    
    public void dup(){
        sp += 4;
        Memories.intMemory[(int)sp >>2] = Memories.intMemory[((int)sp) - 4 >>2];
    }
    
    /**
     * The receiver sits below the value: at sp-4 for a one-word value and at sp-8 for a two-word
     * one. ip+4 holds the field offset, and the instruction is 24 bytes. Writes to immutable
     * objects are dropped, but the operands are still popped.
     */
    private void putfield(int size) {
        int refInStack = ((int) sp - size);
        int receiver = Memories.intMemory[refInStack >> 2];
        if (receiver == 0) {
            throwNew(getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
            throwJavaException();
            return;
        }
        int receiverObject=receiver;
        if (checkDeallocated__List_s3_allocator_ObjectSP_2(receiverObject)) {
    		throwJavaException();
    		return;
        }
        if(S3.debugIface != null && fireJdwpEvent(size == 4 ? 181 : 261)) { // INTERPRETOR: putfield
        	return;
        }
        if(!ObjectSP.isImmutable__List_s3_allocator_ObjectSP_2(receiverObject)){
	        int addr = receiverObject + Memories.intMemory[((int) ip + 4) >> 2];
	        if (size == 4) {
	            Memories.intMemory[addr >> 2] = Memories.intMemory[(int) sp >> 2];
	        } else {
	            Memories.setLong(addr, Memories.getLong((int) sp - 4));
	        }
        }
        sp -= size == 4 ? 8 : 12;
        ip += 24;
	}
    
    /**
     * @params asLong : true on long, false on integer - real, int and byte size.
     */
    private void putstatic(boolean asLong) {
    	// Check if class is initialized
    	int typeId = Memories.intMemory[((int) ip + 4) >> 2];
    	Type clazz = NativeInterface.getLoaderFromId(typeId).getTypeFromId(typeId);
    	if (clazz.needsInitialization()) {
    		// classInitialization needs to be done
    		classInitialize(clazz);
            if (exceptionObject != 0) {
                throwJavaException();
                return;
            }
    	}
        if(S3.debugIface != null && fireJdwpEvent(asLong ? 259 : 179)) { // INTERPRETOR: putstatic
        	return;
        }
        int addr = Memories.intMemory[((int) ip + 8) >> 2];
        int isBig = Memories.intMemory[((int) ip + 12) >> 2];
        int hasRange = Memories.intMemory[((int) ip + 16) >> 2];
        long min; 
        if (asLong) {
            min = Memories.getLong((int) ip + 20);
        } else {
            min = Memories.intMemory[((int)ip + 20) >> 2];
        }
        long value;
        if (asLong){
            value = Memories.getLong((int) sp - 4);
        } else {
            value = Memories.intMemory[(int) sp >> 2];
        }
        boolean isBigEndian = S3ApplicationMode.optionsManager.isBigEndian;
        // The value is converted to the stored byte order before the range check, so the bounds
        // are compared against the stored representation.
        if ((isBigEndian && isBig == 0) || (!isBigEndian && isBig == 1)) {
            value = switchEndianness(value, typeId);
        }
        long max;
        if(asLong){
            max = Memories.getLong((int) ip + 28);
        } else {
            max = Memories.intMemory[((int)ip + 24) >> 2];
        }
        // With hasRange 1, a value outside [min, max] raises ValueOutOfRangeException and nothing
        // is stored. Example: a field with range 0..100 rejects 101 and keeps its old value.
        if (hasRange == 1 && (value < min || value > max)) {
            throwNew(getLoader(), SolritroStringSupport.internString("solriTro/lang/ValueOutOfRangeException"), 0);
            throwJavaException();
            return;
        }
        if (s3.isKfEnabled) {
        	FieldInfo field = clazz.getFieldFromAddress(addr);
        	setContextStaticValue(field, value, asLong);
        } else {
        	setStaticValue(addr, value, asLong);
        }
        sp -= (asLong ? 8 : 4);
        ip += 40;
    }

    private void setContextStaticValue(FieldInfo field, long value, boolean asLong) {
    	// Module-local fields receive only the low 32 bits of the value; other fields are written
    	// at their address at full width.
    	if (field.isContextLocalStorage()) {
    		Module module = getCurrentContextOwner();
			module.setStaticValue(field, (int)value);
    	} else {
    		setStaticValue((int)field.addr, value, asLong);
    	}
    }

	private void setStaticValue(int addr, long value, boolean asLong) {
		if(asLong){
            Memories.setLong(addr, value);
        } else {
            Memories.intMemory[addr>>2] = (int) value;
        }
	}
    
    /**
     * When a breakpoint (opcode 202) has replaced the opcode, the original opcode is taken from
     * the breakpoint before dispatching.
     */
    public int referencenessAtOpcode(long opcodeAddr, long currentBp){
        int opcode = Memories.intMemory[((int) opcodeAddr) >> 2];
        if(opcode == 202) { // breakpoint
            Breakpoint bp=s3.breakpointAt(opcodeAddr);
            opcode=bp.operandAtIp(opcodeAddr);
        }
        return referencenessAtOpcode(opcodeAddr, opcode, currentBp);
    }
    
    /**
     * Each opcode that carries referenceness keeps it in one operand word at an opcode-specific
     * offset. The value -1 means it has not been computed yet: a ReferencesMap is built for the
     * method of the frame at currentBp and the lookup is done again. Opcodes without such a word
     * give 0, after a check that the address belongs to a known method.
     */
    private int referencenessAtOpcode(long opcodeAddr, int opcode, long currentBp) {
        int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
    	int theStack=stack;
        int referenceness;
        switch (opcode) {
        case 178: // getstatic
        case 258:
        case 263: {
            referenceness = Memories.intMemory[((int) opcodeAddr) + 16 >> 2];
            break;
        }
        case 179: // putstatic
        case 259:
        case 275: {
            referenceness = Memories.intMemory[((int) opcodeAddr) + 36 >> 2];
            break;
        }
        case 182: // invokevirtual
        case 183: // invokespecial
        case 184: // invokestatic
        case 185: { // invokeinterface
            referenceness = Memories.intMemory[((int) opcodeAddr) + 12 >> 2];
            break;
        }
        case 189: // anewarray
        case 187: // new
        case 188: { // newarray
            referenceness = Memories.intMemory[((int) opcodeAddr) + 8 >> 2];
            break;
        }
        case 227:
        case 228:
        case 229:
        case 230:
        case 231:
        case 232:
        case 233:
        case 234:
        case 235:
        case 236:
        case 237:
        case 268:
        case 269:
        case 270:
        case 271:
        case 272:
        case 273: {
            referenceness = Memories.intMemory[((int) opcodeAddr) + 8 >> 2];
            break;
        }
        case 172: // ireturn
        case 173: // lreturn
        case 174: // freturn
        case 175: // dreturn
        case 176: // areturn
        case 177: { // return
            referenceness = Memories.intMemory[((int) opcodeAddr) + 4 >> 2];
            break;
        }
        case 197: { // multianewarray
            referenceness = Memories.intMemory[((int) opcodeAddr) + 12 >> 2];
            break;
        }
        case 194: {
            referenceness = Memories.intMemory[((int) opcodeAddr) + 4 >> 2];
            break;
        }
        default:
            testOnDefaultReferencenessProcess(opcodeAddr);
            referenceness = 0;
        }
        if (referenceness == -1) {
            // Build references map
            long maddr = Memories.getLong((int) currentBp + 24);
            ReferencesMap refComputor=(ReferencesMap)(solritro.os.Thread.currentThread().alloca(new ReferencesMap(this, maddr)));
            refComputor.compute();
            return SolritroRuntimeSupport.i2j_return(referencenessAtOpcode(opcodeAddr, currentBp), i2j_allocaPtr);
        }
        return SolritroRuntimeSupport.i2j_return(referenceness, i2j_allocaPtr);
    }
    
    // Fails fatally when the opcode address belongs to no known method
    private void testOnDefaultReferencenessProcess(long opcodeAddr) {
        MethodInfo m = getLoader().methodInfoWithIp(opcodeAddr);
        if(m == null) NativeInterface.fatalError(SolritroStringSupport.internString("Opcode with no referenceness..."));
    }
    
    /**
     * Throw java exception
     */
    public Type getMethodDeclarationType(MethodInfo m,int index) {
        // Reads a two-byte constant-pool index after the opcode byte at index in the class file
        // code, follows it to the raw entry, reads that entry's class-name index, and resolves the
        // class.
        int poolIndex = u2(m.code, index + 1);
        Classfile cf = m.classfile();
        int rawEntry = Memories.intMemory[cf.cpEntryToRawdata + poolIndex * 4 >> 2];
        return resolveType5431(m, Memories.intMemory[cf.cpEntryToRawdata + u2(m.code, rawEntry + 1) * 4 >> 2] + 1);
    }

    /**
     * Looks up the class named by the constant-pool entry in the declaring type's loader. A
     * missing class raises ClassNotFoundException, and a non-public class (flag 1 clear) in
     * another package raises IllegalAccessError with a dotted name. Package names are compared by
     * identity.
     */
    public Type resolveType5431(MethodInfo m, int rawEntry){
        int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // Get the type name in the constant pool symbols
        Classfile cl = m.classfile();
        int className = cl.getUtf8PointedBy(rawEntry, 0,symbols());
        
        // Get the corresponding class
        Type result = m.type.loader.lookForAnyTypeNamed(className, true);
        if(result==null){
           int classChars=solritro.os.Thread.currentThread().allocateArrayNoInit(symbols().charsLength(className), 2);
           symbols().chars__I_3C(className, classChars);
           throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ClassNotFoundException"), NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), classChars));
           return (Type) SolritroRuntimeSupport.i2j_return(i2j_allocaPtr);
        }
        // Test accessibility
        if( (result.accessFlag() & 1) ==0 && (m.type.packageName() != result.packageName())){
            // Class not accessible
            int msgLength=symbols().charsLength(className);
            int msg = solritro.os.Thread.currentThread().allocateArrayNoInit(msgLength, 2); 
            symbols().chars__I_3C(className, msg);
            for(int i=msgLength;--i>=0;){
                if(Memories.getChar(msg+i*2)=='/') Memories.setChar(msg+i*2,'.');
            }
            throwNew(getLoader(), SolritroStringSupport.internString("java/lang/IllegalAccessError"), NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), msg));
            return (Type) SolritroRuntimeSupport.i2j_return(i2j_allocaPtr);
        }
        return (Type) SolritroRuntimeSupport.i2j_return(result, i2j_allocaPtr);
    }

    private boolean codeCoverageEnabled() {
        return S3.codeCoverageEnabled() && !S3.INSTANCE.isSystemLoader(getLoader());
    }
       
    /**
     * bottomOffset is max_locals*4, and size is the return value's width in bytes (0, 4 or 8).
     * Before the frame is popped it runs constructor and post AOP stubs and the debugger and trace
     * hooks, retires dead-object records, and leaves a synchronized method's monitor. It then
     * restores the caller's registers and copies the return value into the slot that held the
     * first argument.
     */
    private void return_(int bottomOffset, int size) {
        int stack = this.stack;
        // Test if (the class was allocated) object have an AOP stub
        // if a stub is set, set the previous pointer to object
        int cc = (int) bp;
        long method = Memories.getLong(cc + 24);
        int methodSP = (int) method;
        // Flag bit 2 combined with a method of the root class marks the end of a constructor chain
        // on an object whose class may have AOP stubs to create; that object is local 0, at bp -
        // bottomOffset.
        if( (Memories.intMemory[cc + 0 >>2]&2) !=0 && (Memories.intMemory[methodSP+20>>2]==getLoader().getRootClassId())) {
            ist.s3.load.Class type=(ist.s3.load.Class)getLoader().getTypeFromId(Memories.intMemory[Memories.intMemory[((int) bp) - bottomOffset>>2] + 4>>2]);
            if(type.hasAOPStubsToInstanciate()){
                MethodInfo[] aopStubsConstructors=type.aopStubsConstructors;
                for(int i = 0, j=aopStubsConstructors.length; i<j; i++){
                    if(aopStubsConstructors[i]==null) continue;
                    ist.s3.load.Class aopStubType=(ist.s3.load.Class)aopStubsConstructors[i].type;
                    classInitialize(aopStubType);
                    if(exceptionCheck()){
                        throwJavaException();
                        return;
                    }
                    int obj = S3.INSTANCE.allocator.allocateObject(aopStubType.size, aopStubType.id);
                    if(exceptionCheck()){
                        throwJavaException();
                        return;
                    }
                    // The stub constructor gets the new stub, a duplicate of it, and the original
                    // object as argument. The duplicate survives the call and is popped as the
                    // created stub.
                    push(obj);
                    dup();
                    push(Memories.intMemory[((int) bp) - bottomOffset>>2]);
                    NativeInterface.callMethod(aopStubsConstructors[i].addr);
                    if(exceptionCheck()){
                        exceptionDescribe(exceptionObject);
                        exceptionClear();
                        return;
                    }
                    int aopStub = pop();
                    // pop the original object and put the aop stub in its aopStub field
                    int recDescriptor=Memories.intMemory[((int) bp) - bottomOffset >> 2];
                    // The stub is appended to the object's stub list: word 24 of the object is the
                    // head, and word 28 of each stub links to the next.
                    int current=Memories.intMemory[recDescriptor + 24 >> 2];
                    if(current==0) Memories.intMemory[recDescriptor + 24 >> 2]=aopStub;
                    else {
                        int next=Memories.intMemory[current + 28 >> 2];
                        while(next != 0){
                            current = next;
                            next=Memories.intMemory[current + 28 >> 2];
                        }
                        Memories.intMemory[current + 28 >> 2]=aopStub;
                    }
                }
            }
        }
        if (MethodInfoSP.hasAOPStub(methodSP)) {
            Loader methodLoader=NativeInterface.getLoaderFromId(Memories.intMemory[methodSP+20>>2]);
            ist.s3.load.Class type=(ist.s3.load.Class)methodLoader.getTypeFromId(Memories.intMemory[methodSP+20>>2]);
            // Test if we leave a method with an aop post run
            MethodInfo minfo=methodLoader.methodInfoWithIp(Memories.intMemory[methodSP+20>>2],ip);
            if(minfo.aopStubsPOST != null){
                for(int i = 0, j=minfo.aopStubsPOST.length; i<j; i++){
                    MethodInfo aopStubPOST=minfo.aopStubsPOST[i];
                    classInitialize(aopStubPOST.type);
                    if(exceptionCheck()){
                        throwJavaException();
                        return;
                    }
                    // Methods addresses and aopStub addresses
                    int nbArgumentsSize=Memories.intMemory[methodSP + 12 >> 2] * 4;
                    int totalSize=Memories.intMemory[methodSP + 4 >> 2] * 4;
                    int previousArgsStart= ((int)(bp))-totalSize;
                    int resultOffset;
                    if (aopStubPOST.isStatic()) {
                    	// get current method arguments directly
                        Memories.memcpy(stack, previousArgsStart, stack, ((int)sp)+4,nbArgumentsSize);
                        sp += nbArgumentsSize;
                        resultOffset= nbArgumentsSize;
                    } else{
                        // Push the aop stub as receiver
                    	int originalReceiver = Memories.intMemory[previousArgsStart >> 2];
                        int receiver=ObjectSP.getAOPStub(originalReceiver,aopStubPOST.type.id);
                        if(receiver==0) continue;
                    	push(receiver);
                        resultOffset=4; // receiver is here
                        if(minfo.isConstructor()) {
                            // For a constructor, push whether this is the initial call on the object
                            int creation=(ConventionCallSP.isInitCreation(cc) ? 1 :0);
                            push(creation);
                            resultOffset+=4; // Add the space for the initial call marker
                        }
                        int nbArgumentsExceptReceiverSize=nbArgumentsSize-4;
                        Memories.memcpy(stack,previousArgsStart+4, stack, ((int)sp)+4,nbArgumentsExceptReceiverSize);
                        sp += nbArgumentsExceptReceiverSize;
                        resultOffset+=nbArgumentsExceptReceiverSize;
                    }
                    
                    switch (size) {
    					case 4:
    						push(Memories.intMemory[((int)sp) - resultOffset>>2]);
    						break;
    					case 8:
    						push(Memories.getLong(((int)sp) - resultOffset - 4));
    						break;
    					default:
    						// void
    					break;
                    }
                    NativeInterface.callMethod(aopStubPOST.addr);
                    if(exceptionCheck()){
                        exceptionDescribe(exceptionObject);
                        exceptionClear();
                    }
                }
            }
        }

        // A method-exit event can stop the thread before the frame is popped; the return then runs
        // again after the debugger resumes it.
        if (S3.debugIface != null) {
        	if (fireJdwpEvent(0xB1)) {
        		return;
        	}
        }
        if (S3OptionsManager.verbose(8)) {
            DebugUtil.printExitedMethodName(this, ip);
        }
        // Dead-object records created during this frame are retired before the frame disappears.
        return_alloca(bp);
		if (S3.INSTANCE.microJvm.areMethodsSizeInitialized) {
			MemorySimulation.returnFromMethod(this, method);
		}
        int accessFlag=Memories.intMemory[methodSP+0>>2];
        if ((accessFlag&Classfile.AccSynchronized) != 0) {
            int rec;
            if((accessFlag&/*static*/8)!= 0){
    
                // Look for class descriptor
                int classId = Memories.intMemory[((int) method) + 20>>2];
                Type jt = getLoader().getTypeFromId(classId);
                rec=jt.reifiedJavaType();
                // throw exception
                if(exceptionObject != 0) {
                    throwJavaException();
                    return;
                }
            }else {						
                // The receiver of a synchronized instance method is local 0.
                rec=Memories.intMemory[((int) bp) - max_locals * 4>>2];
            }
            // If the monitor is not owned, IllegalMonitorStateException has already been raised
            // and unwound, so the frame is not popped again here.
            if( !monitorexit(rec, true)) {
                return;
            }
        }
        // Header word 20 gives back the caller's max_locals, and ip resumes 16 bytes past the
        // saved ip, just after the invoke instruction.
        int argumentsSizeMaxLocals=Memories.intMemory[((int) bp) + 20>>2];
        setMaxLocals(argumentsSizeMaxLocals&0xFFFF);
        // newSp is one word below local 0, so all arguments and locals are dropped. Example:
        // max_locals 3 and bp B give newSp = B-16, an int result stored at B-12 and sp = B-12.
        long newSp=bp - bottomOffset - 4;
        OS.suspendOSPreemption();
        ip = Memories.getLong((int) bp+12) + 16;
        bp = Memories.getLong((int) bp+4);
        switch(size){
    		case 0 :
    			sp=newSp;
    		break;
    		case 4 :
    			Memories.intMemory[((int)newSp) +4>>2] = Memories.intMemory[(int) sp >> 2];
    			sp=newSp+4;
    			break;
    		case 8 :
    			Memories.setLong((int)newSp + 4, Memories.getLong((int)sp - 4));
    			sp = newSp + 8;
    			break;
    		default :
    		break;            
        }
        OS.resumeOSPreemption();

        if (codeCoverageEnabled()) {
        	popMethod();
        }
    }

    /**
     * Static entry point of every interpreted thread. A thread that bootstrap() declines,
     * including the bootstrap thread once it has started the main thread, is removed at once.
     * Otherwise non-system threads wait while the VM is still initializing, debuggable ones by
     * polling events, before run() executes; the cleanup in finally runs however run ends.
     */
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
                    // The wait returns 1, or the state becomes 4, when the VM is stopping; the
                    // thread then ends without running.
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



    /**
     * Acts only when a debug interface exists. The debugger loader is used while the debugger
     * starts, and the thread waits for initialization state 2, checking once a second whether
     * every other interpreter has finished, which ends the wait as a failure. It then puts state 1
     * back, starts the interface and waits while suspended.
     */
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

    /**
     * Returns true when the calling thread may run. The first thread to see state 0 becomes the
     * bootstrap thread: it sets state 1, loads the VM, finds the main class and method,
     * initializes loaders, the debugger, immutables and class initializers, then starts main in a
     * new thread and returns false so it ends itself. Its finally block publishes state 3 on
     * success or 4 on failure and wakes every thread waiting for the end of initialization.
     */
    public boolean bootstrap()
    {
        int allocaPtrStags = SolritroRuntimeSupport.currentAllocaPtr();
        // Once initialization has begun, non-debuggable threads never take the monitor and are
        // allowed to run.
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
            // A thread that gets the monitor after another thread has started initialization skips
            // the bootstrap and falls through to the checks at the end: states 1 and 3 run, any
            // other state does not.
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

                // State 1 is published before the VM bootstrap, so later arrivals do not start a
                // second bootstrap.
                S3.InitializationState = 1;

                try {
                    S3.INSTANCE.bootstrap();
                }
                catch (FatalError e) {
                    return SolritroRuntimeSupport.i2j_return(false, allocaPtrStags);
                }

                //Modified the provided mainClass: replaces dots by slashes

                int classname = S3ApplicationMode.optionsManager.mainClassname;
                // The class name is edited in place from dotted to slashed form: a.b.Main becomes
                // a/b/Main.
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

                // Loaders are initialized from the last one to the first, and any failure aborts
                // the bootstrap.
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

                // A debugger that fails to start aborts the bootstrap before any class initializer
                // has run.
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
                    // A failed static initializer marks initialization as failed before the error
                    // is described.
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
                // initState is published in the finally block below even when startMainThread
                // returns early, so waiting threads are always released.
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

    /**
     * Resolves a fixed class name, stored as bytes, in the kernel loader, and returns null when it
     * is absent.
     */
    private static Type getMainThreadWrapperType(S3 vm) {
        int mainThreadWrapper = SolritroRuntimeSupport.allocateArray(new byte[]{106, 97, 118, 97, 47, 108, 97, 110, 103,
                47, 77, 97, 105, 110, 84, 104, 114, 101, 97, 100});
        int mainWrapperClass = vm.symbols.getByteArrayIndex___3BII(mainThreadWrapper,0,solriTro.lang.Memories.intMemory[mainThreadWrapper -4 >> 2]);
        Type mainThreadWrapperType = vm.kernelLoader.lookForAnyTypeNamed(mainWrapperClass,true);
        return mainThreadWrapperType;
    }

    /**
     * Initializes the main class, builds a thread object of the wrapper class with its no-argument
     * constructor, names it, sets word 76 to 5, and starts it on the wrapper's runWrapper method.
     * After the start, the calling thread's own end is logged and monitored.
     */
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

        // Logs the memory setup and every class loaded by the main class's loader, newest first.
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

    /**
     * A missing no-argument constructor is a fatal error, and an exception during construction
     * gives 0.
     */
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

    /**
     * Each argument becomes an interned Java string pushed on the stack. They are then popped from
     * the last into the highest index, which keeps the original order. Example: a and b are
     * pushed, b goes to index 1 and then a to index 0. The array ends up on the stack, or 0 when
     * it could not be created.
     */
    public void pushMainArguments(solriTro.lang.String[] args)
    {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        Interpretor currentThread = S3Scheduler.currentThread();
        int langStringName = getLoader().langStringName();
        ist.s3.load.Class clazzString = (ist.s3.load.Class) NativeInterface.findClass(getLoader(),langStringName);

        // Without the String class the VM cannot continue: its name is printed with dots and a
        // FatalError is thrown.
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
        // The new interpreter receives the thread object as receiver and a first frame for method
        // before it is started, so it begins at the method's first opcode. Word 88 of the thread
        // object is set to 1 once that frame exists.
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
        // The new thread inherits the current debugger-loader setting, and monitoring and logging
        // record its start before it is scheduled.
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
            // Each 100 ms sleep is marked as a blocking operation, and blockingOperationOff also
            // waits for a running GC to end before polling again.
            solritro.os.Thread.sleep(100);
            blockingOperationOff();
        }
    }

		/**
		 * Executes opcodes until the VM stops or an instruction leaves bp at or below 0, which
		 * means the outermost frame returned or an exception escaped it. Each opcode is a 4-byte
		 * word at ip followed by its operand words, and each case moves ip by the internal
		 * instruction size. Every case that can unwind checks bp <= 0 and returns.
		 */
		public void run() {
			Processor processor = processor();

			if (ip < 0) {
				NativeInterface.fatalError(SolritroStringSupport.internString("negative ip ?"));
			}
			int nbOpcodes = 0;
			
			int i = S3ApplicationMode.optionsManager.speedRatio; // 0 for normal speed
			// slowMode switches on the per-opcode hooks: speed throttling, suspension, pending
			// debugger stops, coverage and thread logging. The fast path skips all of them.
			boolean slowMode = 	(i > 0) || 
								(S3ApplicationMode.optionsManager.codeCover) || 
								(S3.debugIface != null) || 
								(S3ApplicationMode.optionsManager.boardCompliance && S3ApplicationMode.optionsManager.schedulingPolicy != 0) ||
								EventLogger.NeedThreadsInfo;

			int stack = this.stack;
			int methods = S3Memories.Methods;
			
			while (!S3.INSTANCE.isStopping) {
				if (slowMode) {
					if (i > 0 && !isSystemThread()) {
						int k = i;
						// busy wait every 5 opcodes to slow down execution
						if (++nbOpcodes >= 5) {
							while (--k >= 0);	
							nbOpcodes = 0;
						}
					}

					waitDuringSuspend();
					if (isReturningFromPendingException()) { // resumed after a debugger's ThreadReference.Stop
						setDebugBit((byte) 0, false);
						throwJavaException();
						if (bp <= 0) return;
						continue;
					}
					if (codeCoverageEnabled()) {
						MethodCoverInfo m = lastMethodOnTheStack();
						if (m != null)
							m.ithOpcodeWasExecuted((int)(ip - m.ip));
					}
					if (EventLogger.NeedThreadsInfo) 
						EventLogger.schedule(this);				
				}			

				// execute instruction depending on opcode
				switch (Memories.intMemory[(int) ip >> 2]) {

				// comparisons
				case 148:
					// Compares (148 to 152): the result replaces the operands, and the stack
					// shrinks by three slots for longs and doubles and by one for floats.
					lcmp();
					ip += 4;
					continue;
				case 149:
					processor.fcmpl();
					sp -= 4;
					ip += 4;
					continue;
				case 150:
					processor.fcmpg();
					sp -= 4;
					ip += 4;
					continue;
				case 151:
					processor.dcmpl();
					sp -= 12;
					ip += 4;
					continue;
				case 152:
					processor.dcmpg();
					sp -= 12;
					ip += 4;
					continue;					

				// arithmetic
				case 96:
					// Integer binary operations are 8 bytes: the word after the opcode is an
					// operand that fastCastBytecodes writes and the signed forms ignore. Long,
					// float and double operations are 4 bytes.
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] += Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 97: 
					{
						// Longs: after sp -= 8 the first operand is at sp-4 and the second at
						// sp+4, and the result replaces the first.
						sp -= 8;
						long l = Memories.getLong((int) sp - 4);
						l += Memories.getLong((int) sp + 4);
						Memories.setLong((int) sp - 4, l);
						ip += 4;
						continue;
					}
				case 98:
					// Float values live on the stack as raw int bits and are converted for the
					// arithmetic and back.
					Memories.intMemory[((int) sp - 4) >> 2] = 
					solriTro.lang.Float.floatToIntBits(
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int) sp - 4) >> 2]) + 
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[(int) sp >> 2]));
					sp -= 4;
					ip += 4;
					continue;
				case 99: 
					// Doubles: the first operand spans sp-12..sp-5 and the second sp-4..sp+3; the
					// result replaces the first and two slots are dropped.
					Memories.setLong(((int) sp - 12), solriTro.lang.Double.doubleToLongBits(
						solriTro.lang.Double.longBitsToDouble(Memories.getLong(((int) sp - 12))) + 
						solriTro.lang.Double.longBitsToDouble(Memories.getLong((int) sp - 4))));
					sp -= 8;
					ip += 4;
					continue;
				case 100: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] -= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 101:
					{
						sp -= 8;
						long l = Memories.getLong(((int) sp - 4));
						l -= Memories.getLong((int) sp + 4);
						Memories.setLong((int) sp - 4, l);
						ip += 4;
						continue;
					}
				case 102:
					Memories.intMemory[((int) sp - 4) >> 2] = 
					solriTro.lang.Float.floatToIntBits(
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int) sp - 4) >> 2]) - 
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[(int) sp >> 2]));
					sp -= 4;
					ip += 4;
					continue;
				case 103:
					Memories.setLong(((int) sp - 12), solriTro.lang.Double.doubleToLongBits(
						solriTro.lang.Double.longBitsToDouble(Memories.getLong(((int) sp - 12))) - 
						solriTro.lang.Double.longBitsToDouble(Memories.getLong((int) sp - 4))));
					sp -= 8;
					ip += 4;
					continue;
				case 104: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] *= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 105: 
					{
						sp -= 8;
						long l = Memories.getLong(((int) sp - 4));
						l *= Memories.getLong((int) sp + 4);
						Memories.setLong((int) sp - 4, l);
						ip += 4;
						continue;
					}
				case 106:
					Memories.intMemory[((int) sp - 4) >> 2] = 
					solriTro.lang.Float.floatToIntBits(
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int) sp - 4) >> 2]) * 
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[(int) sp >> 2]));
					sp -= 4;
					ip += 4;
					continue;
				case 107: 
					Memories.setLong(((int) sp - 12), solriTro.lang.Double.doubleToLongBits(
						solriTro.lang.Double.longBitsToDouble(Memories.getLong(((int) sp - 12))) * 
						solriTro.lang.Double.longBitsToDouble(Memories.getLong((int) sp - 4))));
					sp -= 8;
					ip += 4;
					continue;
				case 108: 
					// A zero divisor raises ArithmeticException with the ERROR_DIV message; the
					// division is not done and ip does not advance.
					if (Memories.intMemory[(int) sp >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),	ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						sp -= 4;
						Memories.intMemory[(int) sp >> 2] /= Memories.intMemory[((int) sp + 4) >> 2];
						ip += 8;
					}
					continue;
				case 109: 
					// A long divisor counts as zero only when both of its words are zero.
					if (Memories.intMemory[(int) sp >> 2] == 0 
							&& Memories.intMemory[((int) sp - 4) >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),	ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						sp -= 8;
						long l = Memories.getLong((int) sp - 4);
						l /= Memories.getLong((int) sp + 4);
						Memories.setLong((int) sp - 4, l);
						ip += 4;
					}
					continue;
				case 110:
					Memories.intMemory[((int) sp - 4) >> 2] = 
					solriTro.lang.Float.floatToIntBits(
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int) sp - 4) >> 2]) / 
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[(int) sp >> 2]));
					sp -= 4;
					ip += 4;
					continue;
				case 111: 
					Memories.setLong(((int) sp - 12), solriTro.lang.Double.doubleToLongBits(
						solriTro.lang.Double.longBitsToDouble(Memories.getLong(((int) sp - 12))) / 
						solriTro.lang.Double.longBitsToDouble(Memories.getLong((int) sp - 4))));
					sp -= 8;
					ip += 4;
					continue;
				case 112: 
					if (Memories.intMemory[(int) sp >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						sp -= 4;
						Memories.intMemory[(int) sp >> 2] %= Memories.intMemory[((int) sp + 4) >> 2];
						ip += 8;
					}
					continue;
				case 113: 
					if (Memories.intMemory[(int) sp >> 2] == 0 
							&& Memories.intMemory[((int) sp - 4) >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						sp -= 8;
						long l = Memories.getLong((int) sp - 4);
						l %= Memories.getLong((int) sp + 4);
						Memories.setLong((int) sp - 4, l);
						ip += 4;
					}
					continue;
				case 114:
					Memories.intMemory[((int) sp - 4) >> 2] = 
					solriTro.lang.Float.floatToIntBits(
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int) sp - 4) >> 2]) % 
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[(int) sp >> 2]));
					sp -= 4;
					ip += 4;
					continue;
				case 115: 
					Memories.setLong(((int) sp - 12), solriTro.lang.Double.doubleToLongBits(
						solriTro.lang.Double.longBitsToDouble(Memories.getLong(((int) sp - 12))) % 
						solriTro.lang.Double.longBitsToDouble(Memories.getLong((int) sp - 4))));
					sp -= 8;
					ip += 4;
					continue;
				case 116: 
					Memories.intMemory[(int) sp >> 2] = -Memories.intMemory[(int) sp >> 2];
					ip += 8;
					continue;
				case 117: 
					Memories.setLong(((int) sp - 4), -Memories.getLong((int) sp - 4));
					ip += 4;
					continue;
				case 118: { // beware des NaN
					// Float negation works on bit patterns: +0 and -0, and the two infinities, are
					// swapped directly, the NaN pattern is left unchanged, and any other value is
					// negated through float arithmetic.
					int fl = Memories.intMemory[(int) sp >> 2];
					switch (fl) {
					case -2147483648: // -0.0f
						fl = 0;
						break;
					case -8388608: // negative infinity
						fl = 2139095040;
						break;
					case 0: // +0.0f
						fl = Integer.MIN_VALUE;
						break;
					case 2139095040: // positive infinity
						fl = -8388608;
						break;
					case 2143289344: // NaN is kept
						break;
					default:
						fl = solriTro.lang.Float.floatToIntBits(- 
								solriTro.lang.Float.intBitsToFloat(fl));
					}
					Memories.intMemory[(int) sp >> 2] = fl;
					ip += 4;
					continue;
				}
				case 119: { // beware des NaN
					// The same rules apply to doubles on the 64-bit pattern, and the canonical NaN
					// pattern is skipped without a store.
					long lo = Memories.getLong(((int) sp - 4));
					if (lo != 9221120237041090560L) {
						if (lo == 0L)
							lo = Long.MIN_VALUE;
						else if (lo == Long.MIN_VALUE)
							lo = 0L;
						else if (lo == 9218868437227405312L)
							lo = -4503599627370496L;
						else if (lo == -4503599627370496L)
							lo = 9218868437227405312L;
						else
							lo = solriTro.lang.Double.doubleToLongBits(-
								solriTro.lang.Double.longBitsToDouble(lo));
						Memories.setLong(((int) sp - 4), lo);
					}
					ip += 4;
					continue;
				}
					
				// bit manipulation
				case 120: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] <<= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 121: 
					// Long shifts: the int count is at sp and the long below it at sp-8, so one
					// slot is dropped.
					Memories.setLong(((int) sp - 8), Memories.getLong((int) sp - 8) << Memories.intMemory[(int) sp >> 2]);
					sp -= 4;
					ip += 4;
					continue;
				case 122: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] >>= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 123:
					Memories.setLong(((int) sp - 8), Memories.getLong((int) sp - 8) >> Memories.intMemory[(int) sp >> 2]);
					sp -= 4;
					ip += 4;
					continue;
				case 124: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] >>>= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 125:
					Memories.setLong(((int) sp - 8), Memories.getLong((int) sp - 8) >>> Memories.intMemory[(int) sp >> 2]);
					sp -= 4;
					ip += 4;
					continue;
				case 126: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] &= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 127: 
					sp -= 8;
					Memories.setLong(((int) sp - 4), Memories.getLong((int) sp - 4) & Memories.getLong((int) sp + 4));
					ip += 4;
					continue;
				case 128: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] |= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 129:
					sp -= 8;
					Memories.setLong(((int) sp - 4), Memories.getLong((int) sp - 4) | Memories.getLong((int) sp + 4));
					ip += 4;
					continue;
				case 130: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] ^= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 131: 
					sp -= 8;
					Memories.setLong(((int) sp - 4), Memories.getLong((int) sp - 4) ^ Memories.getLong((int) sp + 4));
					ip += 4;
					continue;

				// local variable increment
				case 132: {
					// iinc: local index at ip+4, increment at ip+8; the instruction is 20 bytes.
					int addr = (int) bp + (Memories.intMemory[((int) ip + 4) >> 2] - max_locals) * 4;
					Memories.intMemory[addr >> 2] = Memories.intMemory[((int) ip + 8) >> 2] + Memories.intMemory[addr >> 2];
					ip += 20;
					continue;
				}

				// conversions
				case 133: 
					i2l();
					ip += 4;
					continue;
				case 134: 
					processor.i2f();
					ip += 4;
					continue;
				case 135: 
					processor.i2d();
					sp += 4;
					ip += 4;
					continue;
				case 136:
					l2i();
					ip += 4;
					continue;
				case 137:
					processor.l2f();
					sp -= 4;
					ip += 4;
					continue;
				case 138:
					processor.l2d();
					ip += 4;
					continue;
				case 139:
					// 2143289344 is the NaN pattern that case 118 keeps. Java converts NaN to 0,
					// so it is handled before the processor is called.
					if (Memories.intMemory[(int) sp >> 2] == 2143289344)
						Memories.intMemory[(int) sp >> 2] = 0;
					else
						processor.f2i();
					ip += 4;
					continue;
				case 140:
					if (Memories.intMemory[(int) sp >> 2] == 2143289344)
						Memories.setLong((int) sp, 0L);
					else
						processor.f2l();
					sp += 4;
					ip += 4;
					continue;
				case 141:
					processor.f2d();
					sp += 4;
					ip += 4;
					continue;
				case 142:
					// A double whose word at sp is 0 and whose word at sp-4 is 2146959360, the
					// value of NAN_D_HIGH_BITS, converts to 0 before the processor is called.
					if (Memories.intMemory[(int) sp >> 2] == 0
							&& Memories.intMemory[((int) sp - 4) >> 2] == 2146959360)
						Memories.intMemory[((int) sp - 4) >> 2] = 0;
					else
						processor.d2i();
					sp -= 4;
					ip += 4;
					continue;
				case 143:
					if (Memories.intMemory[(int) sp >> 2] == 0
							&& Memories.intMemory[((int) sp - 4) >> 2] == 2146959360)
						Memories.setLong(((int) sp - 4), 0L);
					else
						processor.d2l();
					ip += 4;
					continue;
				case 144:
					processor.d2f();
					sp -= 4;
					ip += 4;
					continue;
				case 145:
				case 238:
					// 238 to 240 run the same narrowing as 145 to 147; they are the cast opcodes
					// that fastCastBytecodes reads.
					i2b();
					ip += 4;
					continue;
				case 146:
				case 239:
					i2c();
					ip += 4;
					continue;
				case 147:
				case 240:
					i2s();
					ip += 4;
					continue;

				// comparison
				case 153:
				case 198:
					// Conditional branches: the absolute target at ip+4 goes through securePtr,
					// and the fall-through is 8 bytes on. Two-operand forms compare the word at sp
					// with the word at sp-4 and pop both.
					if (Memories.intMemory[(int) sp >> 2] == 0)
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 4;
					continue;
				case 154:
				case 199:
					if (Memories.intMemory[(int) sp >> 2] != 0)
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 4;
					continue;
				case 155:
					if (Memories.intMemory[(int) sp >> 2] < 0)
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 4;
					continue;
				case 156:
					if (Memories.intMemory[(int) sp >> 2] >= 0)
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 4;
					continue;
				case 157:
					if (Memories.intMemory[(int) sp >> 2] > 0)
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 4;
					continue;
				case 158:
					if (Memories.intMemory[(int) sp >> 2] <= 0)
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 4;
					continue;
				case 159:
				case 165:
					if (Memories.intMemory[(int) sp >> 2] == Memories.intMemory[((int) sp - 4) >> 2])
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 8;
					continue;
				case 160:
				case 166:
					if (Memories.intMemory[(int) sp >> 2] != Memories.intMemory[((int) sp - 4) >> 2])
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 8;
					continue;
				case 161:
					if (Memories.intMemory[(int) sp >> 2] > Memories.intMemory[((int) sp - 4) >> 2])
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 8;
					continue;
				case 162:
					if (Memories.intMemory[(int) sp >> 2] <= Memories.intMemory[((int) sp - 4) >> 2])
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 8;
					continue;
				case 163:
					if (Memories.intMemory[(int) sp >> 2] < Memories.intMemory[((int) sp - 4) >> 2])
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 8;
					continue;
				case 164:
					if (Memories.intMemory[(int) sp >> 2] >= Memories.intMemory[((int) sp - 4) >> 2])
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 8;
					continue;

				// branching
				case 167:
					ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					continue;
				case 168: {
					// jsr keeps the return address in word 8 of a newly allocated object of the
					// root class, so ret jumps through the reference stored in a local.
					int objectClassID = getLoader().getRootClassId();
					int jsr = allocateObject(getLoader().langObjectClass().size, objectClassID);
					if (exceptionObject != 0) {
						throwJavaException();
						if (bp <= 0) return;
						continue;
					}
					// the return address is kept in the allocated object
					Memories.intMemory[(jsr + 8) >> 2] = (int) ip + 8;
					push(jsr);
					ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					continue;
				}
				case 169: {
					// ret reads the jsr object from the local whose index is at ip+4, then jumps
					// to the address held in its word 8.
					int jsr = Memories.intMemory[((int) bp + (Memories.intMemory[((int) ip + 4) >> 2] - max_locals) * 4) >> 2];
					ip = S3Memories.securePtr(Memories.intMemory[(jsr + 8) >> 2]);
					continue;
				}
				case 170:
					tableswitch();
					continue;
				case 171:
					lookupswitch();
					continue;

				// stack manipulation
				case 87: 
					// Slot shuffles: 89 copies the top, 90 and 91 insert a copy one or two slots
					// down, 92 copies the top two, 93 and 94 insert a two-slot copy two or three
					// slots down, and 95 swaps.
					sp -= 4;
					ip += 4;
					continue;
				case 88: 
					sp -= 8;
					ip += 4;
					continue;
				case 89: 
					sp += 4;
					Memories.intMemory[(int) sp >> 2] = Memories.intMemory[((int) sp - 4) >> 2];
					ip += 4;
					continue;
				case 90: 
					sp += 4;
					Memories.intMemory[(int) sp >> 2] = Memories.intMemory[((int) sp - 4) >> 2];
					Memories.intMemory[((int) sp - 4) >> 2] = Memories.intMemory[((int) sp - 8) >> 2];
					Memories.intMemory[((int) sp - 8) >> 2] = Memories.intMemory[(int) sp >> 2];
					ip += 4;
					continue;
				case 91: 
					sp += 4;
					Memories.intMemory[(int) sp >> 2] = Memories.intMemory[((int) sp - 4) >> 2];
					Memories.intMemory[((int) sp - 4) >> 2] = Memories.intMemory[((int) sp - 8) >> 2];
					Memories.intMemory[((int) sp - 8) >> 2] = Memories.intMemory[((int) sp - 12) >> 2];
					Memories.intMemory[((int) sp - 12) >> 2] = Memories.intMemory[(int) sp >> 2];
					ip += 4;
					continue;
				case 92: 
					sp += 4;
					Memories.intMemory[(int) sp >> 2] = Memories.intMemory[((int) sp - 8) >> 2];
					sp += 4;
					Memories.intMemory[(int) sp >> 2] = Memories.intMemory[((int) sp - 8) >> 2];
					ip += 4;
					continue;
				case 93: 
					sp += 8;
					Memories.intMemory[(int) sp >> 2] = Memories.intMemory[((int) sp - 8) >> 2];
					Memories.intMemory[((int) sp - 4) >> 2] = Memories.intMemory[((int) sp - 12) >> 2];
					Memories.intMemory[((int) sp - 8) >> 2] = Memories.intMemory[((int) sp - 16) >> 2];
					Memories.intMemory[((int) sp - 12) >> 2] = Memories.intMemory[(int) sp >> 2];
					Memories.intMemory[((int) sp - 16) >> 2] = Memories.intMemory[((int) sp - 4) >> 2];
					ip += 4;
					continue;
				case 94:
					sp += 8;
					Memories.intMemory[(int) sp >> 2] = Memories.intMemory[((int) sp - 8) >> 2];
					Memories.intMemory[((int) sp - 4) >> 2] = Memories.intMemory[((int) sp - 12) >> 2];
					Memories.intMemory[((int) sp - 8) >> 2] = Memories.intMemory[((int) sp - 16) >> 2];
					Memories.intMemory[((int) sp - 12) >> 2] = Memories.intMemory[((int) sp - 20) >> 2];
					Memories.intMemory[((int) sp - 16) >> 2] = Memories.intMemory[(int) sp >> 2];
					Memories.intMemory[((int) sp - 20) >> 2] = Memories.intMemory[((int) sp - 4) >> 2];
					ip += 4;
					continue;
				case 95:
					{
						int sp_n = Memories.intMemory[((int) sp - 4) >> 2];
						Memories.intMemory[((int) sp - 4) >> 2] = Memories.intMemory[(int) sp >> 2];
						Memories.intMemory[(int) sp >> 2] = sp_n;
						ip += 4;
						continue;
					}
					
				// local variables write
				case 54:
				// The indexed int and float stores take 16 bytes and the numbered ones 12, while
				// reference stores are shorter (58 takes 8, 75 to 78 take 4). The local index is
				// at ip+4 where there is one.
				case 56:
					Memories.intMemory[((int) bp + (Memories.intMemory[((int) ip + 4) >> 2] - max_locals) * 4) >> 2] 
											= Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 16;
					continue;
				case 55:
				case 57:
					Memories.setLong(((int) bp + (Memories.intMemory[((int) ip + 4) >> 2] - max_locals) * 4), Memories.getLong((int) sp - 4));
					sp -= 8;
					ip += 16;
					continue;
				case 58:
					Memories.intMemory[((int) bp + (Memories.intMemory[((int) ip + 4) >> 2] - max_locals) * 4) >> 2] 
											= Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 8;
					continue;
				case 59:
				case 67:
					Memories.intMemory[((int) bp - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 12;
					continue;
				case 60:
				case 68:
					Memories.intMemory[((int) bp + 4 - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 12;
					continue;
				case 61:
				case 69:
					Memories.intMemory[((int) bp + 8 - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 12;
					continue;
				case 62:
				case 70:
					Memories.intMemory[((int) bp + 12 - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 12;
					continue;
				case 63:
				case 71:
					Memories.setLong(((int) bp - max_locals * 4), Memories.getLong((int) sp - 4));					
					sp -= 8;
					ip += 12;
					continue;
				case 64:
				case 72:
					Memories.setLong(((int) bp + 4 - max_locals * 4), Memories.getLong((int) sp - 4));					
					sp -= 8;
					ip += 12;
					continue;
				case 65:
				case 73:
					Memories.setLong(((int) bp + 8 - max_locals * 4), Memories.getLong((int) sp - 4));					
					sp -= 8;
					ip += 12;
					continue;
				case 66:
				case 74:
					Memories.setLong(((int) bp + 12 - max_locals * 4), Memories.getLong((int) sp - 4));					
					sp -= 8;
					ip += 12;
					continue;
				case 75:
					Memories.intMemory[((int) bp - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 4;
					continue;
				case 76:
					Memories.intMemory[((int) bp + 4 - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 4;
					continue;
				case 77:
					Memories.intMemory[((int) bp + 8 - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 4;
					continue;
				case 78:
					Memories.intMemory[((int) bp + 12 - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 4;
					continue;

				// local variables read
				case 21:
				case 23:
				case 25:
					// Loads that carry an index operand are 8 bytes and the numbered loads 4;
					// two-slot loads read the long starting at the local's address.
					push(Memories.intMemory[((int) bp
							+ (Memories.intMemory[((int) ip + 4) >> 2] - max_locals) * 4) >> 2]);
					ip += 8;
					continue;
				case 22:
				case 24:
					push(Memories.getLong((int) bp
							+ (Memories.intMemory[((int) ip + 4) >> 2] - max_locals) * 4));
					ip += 8;
					continue;
				case 26:
				case 34:
				case 42:
					push(Memories.intMemory[((int) bp - max_locals * 4) >> 2]);
					ip += 4;
					continue;
				case 27:
				case 35:
				case 43:
					push(Memories.intMemory[((int) bp + 4 - max_locals * 4) >> 2]);
					ip += 4;
					continue;
				case 28:
				case 36:
				case 44:
					push(Memories.intMemory[((int) bp + 8 - max_locals * 4) >> 2]);
					ip += 4;
					continue;
				case 29:
				case 37:
				case 45:
					push(Memories.intMemory[((int) bp + 12 - max_locals * 4) >> 2]);
					ip += 4;
					continue;
				case 30:
				case 38:
					push(Memories.getLong((int) bp - max_locals * 4));
					ip += 4;
					continue;
				case 31:
				case 39:
					push(Memories.getLong((int) bp + 4 - max_locals * 4));
					ip += 4;
					continue;
				case 32:
				case 40:
					push(Memories.getLong((int) bp + 8 - max_locals * 4));
					ip += 4;
					continue;
				case 33:
				case 41:
					push(Memories.getLong((int) bp + 12 - max_locals * 4));
					ip += 4;
					continue;

				// arrays
				case 51:
					// Array opcodes delegate to helpers that raise and unwind their own
					// exceptions, hence the bp check after each one.
					baload();
					if (bp <= 0) return;
					continue;
				case 52:
					caload();
					if (bp <= 0) return;
					continue;
				case 53:
					saload();
					if (bp <= 0) return;
					continue;
				case 46:
				case 48:
				case 50:
					iaload();
					if (bp <= 0) return;
					continue;
				case 47:
				case 49:
					laload();
					if (bp <= 0) return;
					continue;
				case 79:
				case 81:
					iastore();
					if (bp <= 0) return;
					continue;
				case 80:
				case 82:
					lastore();
					if (bp <= 0) return;
					continue;
				case 83:
					aastore();
					if (bp <= 0) return;
					continue;
				case 84:
					bastore();
					if (bp <= 0) return;
					continue;
				case 85:
				case 86:
					sastore();
					if (bp <= 0) return;
					continue;	

				// constants
				case 0:
					ip += 4;
					continue;
				case 1:
					push(0);
					ip += 4;
					continue;
				case 2:
					push(-1);
					ip += 4;
					continue;
				case 3:
					push(0);
					ip += 4;
					continue;
				case 4:
					push(1);
					ip += 4;
					continue;
				case 5:
					push(2);
					ip += 4;
					continue;
				case 6:
					push(3);
					ip += 4;
					continue;
				case 7:
					push(4);
					ip += 4;
					continue;
				case 8:
					push(5);
					ip += 4;
					continue;
				case 9:
					// Float and double constants are pushed as their raw bit patterns, and
					// two-slot constants use the long push.
					push(((long) 0));
					ip += 4;
					continue;
				case 10:
					push(((long) 1));
					ip += 4;
					continue;
				case 11:
					push(0);
					ip += 4;
					continue;
				case 12: // 1.0f
					push(1065353216);
					ip += 4;
					continue;
				case 13: // 2.0f
					push(1073741824);
					ip += 4;
					continue;
				case 14:
					push(0L);
					ip += 4;
					continue;
				case 15: // 1.0d
					push(4607182418800017408L);
					ip += 4;
					continue;
				case 16:
				case 17:
				case 18:
				case 19:
				case 266:
				case 267:
					// 16 to 19 and 266, 267 push the word at ip+4 and take 8 bytes; 20 pushes the
					// two-word constant at ip+4 and takes 12.
					push(Memories.intMemory[((int) ip + 4) >> 2]);
					ip += 8;
					continue;
				case 20:
					push(Memories.getLong((int) ip + 4));
					ip += 12;
					continue;

				// functions
				case 172:
				case 174:
				case 176:
					// synchronizationPoint lets the scheduler run and waits for a running GC
					// before the frame is popped.
					synchronizationPoint();
					return_(max_locals * 4, 4);
					if (bp <= 0) return;
					continue;
				case 173:
				case 175:
					synchronizationPoint();
					return_(max_locals * 4, 8);
					if (bp <= 0) return;
					continue;
				case 177:
					synchronizationPoint();
					return_(max_locals * 4, 0);
					if (bp <= 0) return;
					continue;
				case 182:
					synchronizationPoint();
					// A pending external exception is raised in place of the call, and the invoke
					// then runs after the handler search.
					if (!throwExternalException()) 
						invokevirtual();
					if (bp <= 0)
						return;
					continue;
				case 183:
					synchronizationPoint();
					if (!throwExternalException()) 
						invokespecial();
					if (bp <= 0)
						return;
					continue;
				case 184:
					synchronizationPoint();
					if (!throwExternalException()) 
						invokestatic();
					if (bp <= 0)
						return;
					continue;
				case 185:
					synchronizationPoint();
					if (!throwExternalException()) 
						invokeinterface();
					if (bp <= 0)
						return;
					continue;

				// objects
				case 187:
					synchronizationPoint();
					new_();
					if (bp <= 0) return;
					continue;
				case 188:
				case 189:
					synchronizationPoint();
					anewarray();
					if (bp <= 0) return;
					continue;
				case 190:
					arraylength();
					if (bp <= 0) return;
					continue;
				case 191:
					athrow();
					if (bp <= 0) return;
					continue;
				case 192:
					checkcast();
					if (bp <= 0) return;
					continue;
				case 193:
					instanceof_();
					if (bp <= 0) return;
					continue;
				case 194:
					synchronizationPoint();
					if (!throwExternalException()) 
						monitorenter();
					if (bp <= 0)
						return;
					continue;
				case 195:
					// For 195 the pending external exception is checked only after the monitor has
					// been released.
					monitorexit();
					if (bp <= 0)
						return;
					throwExternalException();
					if (bp <= 0)
						return;
					continue;
				case 197:
					synchronizationPoint();
					multianewarray();
					if (bp <= 0) return;
					continue;
				case 202:
					// Opcode 202 is a breakpoint; breakpoint() runs the original opcode or stops
					// the thread.
					breakpoint();
					if (bp <= 0) return;
					continue;

				// getters and putters
				case 179:
				// Static accesses run a synchronization point first; field accesses do not.
				case 275:
					synchronizationPoint();
					putstatic(false);
					if (bp <= 0) return;
					continue;
				case 178:
				case 263:
					synchronizationPoint();
					getstatic(false);
					if (bp <= 0) return;
					continue;
				case 180:
				case 262:
					getfield(4);
					if (bp <= 0) return;
					continue;
				case 181:
				case 274:
					putfield(4);
					if (bp <= 0) return;
					continue;	
				case 260:
					getfield(8);
					if (bp <= 0) return;
					continue;
				case 261:
					putfield(8);
					if (bp <= 0) return;
					continue;
				case 258:
					synchronizationPoint();
					getstatic(true);
					if (bp <= 0) return;
					continue;
				case 259:
					synchronizationPoint();
					putstatic(true);
					if (bp <= 0) return;
					continue;
				// Ranged field stores check the value against bounds carried in the instruction
				// before storing.
				case 256:
					put_ranged_field();
					if (bp <= 0) return;
					continue;
				case 257:
					put_ranged_field2();				
					if (bp <= 0) return;
					continue;	

				// unsigned operations
				case 211:
					i2ub();
					ip += 4;
					continue;
				case 212:
					if (Memories.intMemory[(int) sp >> 2] == 2143289344)
						Memories.intMemory[(int) sp >> 2] = 0;
					else
						processor.f2ui();
					ip += 4;
					continue;
				case 213:
					if (Memories.intMemory[(int) sp >> 2] == 2143289344)
						Memories.setLong((int) sp, 0L);
					else
						processor.f2ul();
					sp += 4;
					ip += 4;
					continue;
				case 214:
					if (Memories.intMemory[(int) sp >> 2] == 0
							&& Memories.intMemory[((int) sp - 4) >> 2] == 2146959360)
						Memories.intMemory[((int) sp - 4) >> 2] = 0;
					else
						processor.d2ui();
					sp -= 4;
					ip += 4;
					continue;
				case 215:
					if (Memories.intMemory[(int) sp >> 2] == 0
							&& Memories.intMemory[((int) sp - 4) >> 2] == 2146959360)
						Memories.setLong(((int) sp - 4), 0L);
					else
						processor.d2ul();
					ip += 4;
					continue;
				case 216:
					ui2l();
					ip += 4;
					continue;
				case 217:
					processor.ui2f();
					ip += 4;
					continue;
				case 218:
					processor.ui2d();
					sp += 4;
					ip += 4;
					continue;
				case 219:
					processor.ul2f();
					sp -= 4;
					ip += 4;
					continue;
				case 220:
					processor.ul2d();
					ip += 4;
					continue;
				case 221:
					uicmp();
					ip += 4;
					continue;
				case 222:
					ulcmp();
					ip += 4;
					continue;
				case 223:
					if (Memories.intMemory[(int) sp >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						// The unsigned int divide and remainder receive the operand word, like the
						// signed forms' extra word.
						processor.uidiv(Memories.intMemory[((int) ip + 4) >> 2]);
						sp -= 4;
						ip += 8;
					}
					continue;
				case 224:
					if (Memories.intMemory[(int) sp >> 2] == 0 
							&& Memories.intMemory[((int) sp - 4) >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						processor.uldiv();
						sp -= 8;
						ip += 4;
					}
					continue;
				case 225:
					if (Memories.intMemory[(int) sp >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						processor.uirem(Memories.intMemory[((int) ip + 4) >> 2]);
						sp -= 4;
						ip += 8;
					}
					continue;
				case 226:
					if (Memories.intMemory[(int) sp >> 2] == 0 
							&& Memories.intMemory[((int) sp - 4) >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						processor.ulrem();
						sp -= 8;
						ip += 4;
					}
					continue;

				// branches with a synchronization point
				case 227:
					// Branch forms 227 to 237 and 268 to 273 also run a synchronization point and
					// raise an external exception first; their fall-through is 12 bytes.
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] > 0)
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 4;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 228:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] <= 0)
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 4;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 229:
				case 230:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] == Memories.intMemory[((int) sp - 4) >> 2])
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 8;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 231:
				case 232:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] != Memories.intMemory[((int) sp - 4) >> 2])
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 8;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 233:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] > Memories.intMemory[((int) sp - 4) >> 2])
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 8;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 234:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] <= Memories.intMemory[((int) sp - 4) >> 2])
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 8;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 235:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] < Memories.intMemory[((int) sp - 4) >> 2])
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 8;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 236:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] >= Memories.intMemory[((int) sp - 4) >> 2])
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 8;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 237:
					synchronizationPoint();
					if (!throwExternalException()) {
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 268:
				case 269:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] == 0)
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 4;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 270:
				case 271:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] != 0)
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 4;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 272:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] < 0)
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 4;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 273:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] >= 0)
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 4;
						continue;
					}
					if (bp <= 0)
						return;
					continue;

				// pushes the value referenced by the reified java type pointer
				case 276:
				case 277: {
					int reifiedJavaTypePtr = Memories.intMemory[((int) ip + 4) >> 2];
					push(Memories.intMemory[reifiedJavaTypePtr >> 2]);
					ip += 8;
					continue;
				}

				default:
					// Unknown opcodes are reported through internalLimitsReached, after which the
					// loop goes on or returns depending on bp.
					undefinedOPcode(Memories.intMemory[(int) ip >> 2]);
					if (bp <= 0) return;
					continue;
				}
			}
		}
	
	/**
	 * Only for a thread whose stack emptied (bp 0) while deadOnZeroBP is set: an uncaught
	 * exception other than ThreadDeath is described, then the death event is sent and monitoring
	 * ends.
	 */
	protected void postRun() {
		if (bp == 0 && deadOnZeroBP) {
			if (exceptionCheck()) {
				int exception = exceptionoccurred();
				Type clazz = NativeInterface.getObjectClass(exception);
				if (clazz.name != getLoader().langThreadDeathName()) {
					exceptionDescribe(exceptionoccurred());
				}
			}
			if (S3.debugIface!=null)
				S3.debugIface.eventFilter.produceThreadDeathEvent(this);
			if (EventLogger.NeedThreadsInfo)
				EventLogger.beforeEnds(this);
			ThreadMonitoring.ends(this);
			if (EventLogger.NeedThreadsInfo)
				EventLogger.afterEnds(this);
		}
	}
	
	/**
	 * Calls Throwable.printStackTrace() on the object. It returns false when the class or method
	 * is missing or the call throws, so the caller falls back to the native printer.
	 */
	private final boolean callJavaPrintStackTrace(int exceptionAddr) {
		Type throwableClass = NativeInterface.findClass(getLoader(), JavaSymbols.JavaLangThrowable);
		if (throwableClass == null || exceptionCheck()) {
			return false;
		}
		MethodInfo m = NativeInterface.getMethodLocally(throwableClass, InternalSymbols.printStackTrace, InternalSymbols._V);
		if (m != null && !exceptionCheck()) {
			int ptrHandle = NativeInterface.pin(exceptionAddr);
			push(exceptionAddr);
			NativeInterface.releasePin(ptrHandle);
			NativeInterface.callMethod(m.addr);
			return ! exceptionCheck();
		} else {
			return false;
		}
	}

	/**
	 * Big-endian signed readers: the first byte keeps its sign and the rest are masked. Example:
	 * s2 over 0xFF 0x00 gives -256, and s4 over 0x00 0x00 0x01 0x00 gives 256.
	 */
	public static int s1(int bytes, int index) {
		return Memories.byteMemory[bytes + (index * 1)];
	}


	public static int s2(int bytes, int index) {
		return (Memories.byteMemory[bytes + (index * 1)] << 8) + (Memories.byteMemory[bytes + ((index + 1) * 1)] & 0xFF);
	}
	public static int s4(int bytes, int index) {
		return ((Memories.byteMemory[bytes + (index * 1)] << 24)) | ((Memories.byteMemory[bytes + ((index + 1) * 1)] & 0xFF) << 16) | ((Memories.byteMemory[bytes + ((index + 2) * 1)] & 0xFF) << 8) | (Memories.byteMemory[bytes + ((index + 3) * 1)] & 0xFF);
	}

	/**
	 * getShort keeps the sign, so 0x8000 loads as -32768.
	 */
	public void saload() {
		int index = Memories.intMemory[ (int)sp >> 2];
		int arrayRefInStack = (int) sp - 4;
		int array = Memories.intMemory[ arrayRefInStack >> 2];
		if (checkarray(array, index)) {
			sp -= 4;
			// array elements start 76 bytes after the array header
			Memories.intMemory[(int)sp >> 2] = Memories.getShort(array + 76 + index * 2);
			ip += 4;
		}
		else {
			throwJavaException();
		}
	}

	/**
	 * Value at sp, index at sp-4, array at sp-8. The low 16 bits are stored unless the array is
	 * immutable, and three slots are popped.
	 */
	public void sastore() {
		int v = Memories.intMemory[ (int)sp >> 2];
		int index = Memories.intMemory[ (int)(sp - 4) >> 2];
		int refInStack = (int) sp - 8;	
		int array = Memories.intMemory[ refInStack >> 2];
		if (checkarray(array, index)) {
			if (!ArraySP.isImmutable__List_s3_allocator_ObjectSP_2(array))
				Memories.setShort(array + 76 + index * 2, (short)v);
			sp -= 12;
			ip += 4;
		}
		else {
			throwJavaException();
		}
	}

	public void setMaxLocals(int ml) {
		max_locals = ml;
	}
	
	public SymbolsTable symbols() {
		return  S3.INSTANCE.symbols;
	}
	
	
	/**
	 * Layout: ip+4 default target, ip+8 low, ip+12 high, then one target per value from ip+16.
	 * Example: low 10 and index 11 read word 5, at ip+20; index 13 with high 12 takes the default.
	 */
	public void tableswitch() {
		int index = Memories.intMemory[ (int)sp >> 2];
		sp -= 4;
		int low = (Memories.intMemory[ (int)ip + 8 >> 2]);
		int high = (Memories.intMemory[ (int)ip + 12 >> 2]);
		if (index >= low && index <= high) {
			ip = S3Memories.securePtr(Memories.intMemory[ (int)ip + ((index - low + 4) * 4) >> 2]);
			return;
		}
		// out of range: jump to the default target
		ip = S3Memories.securePtr(Memories.intMemory[ (int)ip + 4 >> 2]);
	}
	
	/**
	 * The usual pair: create the exception, then unwind at once.
	 */
	public void throwNewAndThrow(Loader loader, solriTro.lang.String exceptionName, int javaStringMsg) {
		throwNew(loader, exceptionName, javaStringMsg);
		throwJavaException();
	}
	
	/**
	 * Applies the pending exception. A debugger exception event may stop the thread first. If a
	 * handler is found in a frame reachable without crossing a boundary, exceptionProceed unwinds
	 * and jumps to it; otherwise bp is set to the context's bp, 0 or negative, which makes run()
	 * return.
	 */
	public void throwJavaException() {
		int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr(); 
		if (S3.debugIface != null && fireJdwpEvent(191 )){
			solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
			return;
		}
		// newContext holds four longs: target bp, exception, handler ip and that frame's
		// max_locals.
		int newContext = solritro.os.Thread.currentThread().allocateArrayNoInit(4,8);
		long stepIp = exceptionComputeHandler(newContext);
		if (stepIp != 0 && Memories.getLong(newContext + (0)) >= 0) {
			exceptionProceed(Memories.getLong(newContext + (0)), (int) Memories.getLong(newContext + (8)), Memories.getLong(newContext + (16)), (int)Memories.getLong(newContext + (24)));
		}
		else {
			bp = Memories.getLong(newContext + (0));
		}
		overflow = false;
		solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
	}
	
	
	// Walks the frames looking for a handler of the pending exception; the found
	// context (bp, exception, handler ip, max locals) is written to newContext.
	public long exceptionComputeHandler(int newContext) {
		final int classId = Memories.intMemory[exceptionObject + 4 >> 2];
		final Loader loader = NativeInterface.getLoaderFromId(classId);
		final Type clazz = loader.getTypeFromId(classId);
		long walkingBp = bp;
		long currentIP = ip;
		int currentMax_locals = max_locals;
		boolean allowSwitchContext = true;
		long catchIp = 0;
		long exBp = 0;
		long exIp = 0;
		int exMax_locals = 0;
		
		int conventionCallSP = 0;
		
		Loop1:
			while (walkingBp != 0) {
				// A negative bp is a boundary. The first one met fixes exBp to that negative
				// value, so a handler found beyond it is only reported as catchIp and is not used
				// as the target.
				if (walkingBp < 0) {
					if (allowSwitchContext) {
						exBp = walkingBp;
						allowSwitchContext = false;
					}
					walkingBp = - walkingBp;
				}
				final long addr = Memories.getLong((int) walkingBp + 24); 
				int handlerPtr = Memories.intMemory[((int)addr) + 16 >> 2];
				if (handlerPtr != 0) {
					int length = Memories.intMemory[handlerPtr + 0 >> 2];
					handlerPtr += 4;
					for (int i = 0 ; i < length ; i++) {
						final int handlerSP = handlerPtr;
						int hId = Memories.intMemory[handlerSP + 24 >> 2];
						final long start_pc = Memories.getLong(handlerSP + 0);
						final long end_pc = Memories.getLong(handlerSP + 8);
						if (start_pc <= currentIP && currentIP < end_pc) {
							final Loader hl = NativeInterface.getLoaderFromId(hId);
							final Type h = hl.getTypeFromId(hId);
							if (clazz.checkcast(h) && clazz.name() != (getLoader().langThreadDeathName())) {
								catchIp = Memories.getLong(handlerSP + 16);
								if (allowSwitchContext) {
									exBp = walkingBp;
									exIp = catchIp;
									exMax_locals = currentMax_locals;
									allowSwitchContext = false;
								}	
								break Loop1;
							}
						}
						handlerPtr += 28;
					}
				}
				// Each frame left without a handler is reported to the memory simulation as a
				// return.
				if (S3.INSTANCE.microJvm.areMethodsSizeInitialized)
					MemorySimulation.returnFromMethod(this, addr);
				conventionCallSP = (int)walkingBp;
				currentIP = Memories.getLong(conventionCallSP + 12);
				currentMax_locals = Memories.intMemory[ (int)conventionCallSP + 20 >> 2] & 0xffff;
				walkingBp = Memories.getLong(conventionCallSP + 4);
			}
		Memories.setLong(newContext + (0), exBp);
		Memories.setLong(newContext + (8), S3Memories.securePtr(exceptionObject));
		Memories.setLong(newContext + (16), exIp);
		Memories.setLong(newContext + (24), S3Memories.securePtr(exMax_locals));
		return catchIp;
	}
	/**
	 * Runs the same search as exceptionComputeHandler, but returns the handler ip together with
	 * its method as a CatchLocation and does not notify the memory simulation. It serves debugger
	 * events before anything is unwound.
	 */
	private CatchLocation exceptionComputeHandlerForGT(int newContext) {
		Type clazz = NativeInterface.getTypeFromId(Memories.intMemory[(int)exceptionObject + 4 >> 2]);
		long walkingBp = bp;
		long currentIP = ip;
		int currentMax_locals = max_locals;
		boolean allowSwitchContext = true;
		CatchLocation catchHandler = null;
		long exBp = 0;
		long exIp = 0;
		int exMax_locals = 0;
		
		int conventionCallSP = 0;
		
		Loop1:
			while (walkingBp != 0) {
				if (walkingBp < 0) {
					if (allowSwitchContext) {
						exBp = walkingBp;
						allowSwitchContext = false;
					}
					walkingBp = - walkingBp;
				}
				final long addr = Memories.getLong((int) walkingBp + 24); 
				int handlerPtr = Memories.intMemory[((int)addr) + 16 >> 2];
				if (handlerPtr != 0) {
					int length = Memories.intMemory[handlerPtr + 0 >> 2];
					handlerPtr += 4;
					for (int i = 0 ; i < length ; i++) {
						final int handlerSP = handlerPtr;
						final int hId = Memories.intMemory[(int)handlerSP + 24 >> 2];
						final long start_pc = Memories.getLong((int)handlerSP + 0);
						final long end_pc = Memories.getLong((int)handlerSP + 8);
						if (start_pc <= currentIP && currentIP < end_pc) {
							final Type h = NativeInterface.getTypeFromId(hId);
							if (clazz.checkcast(h) && clazz.name() != (getLoader().langThreadDeathName())) {
								catchHandler = new CatchLocation(Memories.getLong((int)handlerSP + 16), addr);
								if (allowSwitchContext) {
									exBp = walkingBp;
									exIp = catchHandler.ip;
									exMax_locals = currentMax_locals;
									allowSwitchContext = false;
								}	
								break Loop1;
							}
						}
						handlerPtr += 28;
					}
				}
				conventionCallSP = (int)walkingBp;
				currentIP = Memories.getLong(conventionCallSP + 12);
				currentMax_locals = Memories.intMemory[ (int)conventionCallSP + 20 >> 2] & 0xffff;
				walkingBp = Memories.getLong(conventionCallSP + 4);
			}
		Memories.setLong(newContext + (0), exBp);
		Memories.setLong(newContext + (8), S3Memories.securePtr(exceptionObject));
		Memories.setLong(newContext + (16), exIp);
		Memories.setLong(newContext + (24), S3Memories.securePtr(exMax_locals));
		return catchHandler;
	}

	
	// Unwinds the frames down to exBp, releasing monitors of synchronized methods,
	// then resumes at the handler with the exception on the stack.
	private void exceptionProceed(long exBp, int exObject, long catchIp, int exMax_locals) {
		long walkingBp = bp;
		int currentMax_locals = max_locals;
		exceptionObject = 0;
		while (walkingBp > exBp) {
			// A boundary frame met while unwinding ends execution with bp 0.
			if (walkingBp < 0) {
				bp = 0;
				return;
			}
			final long addr = Memories.getLong((int) walkingBp + 24); 
			final int accessFlag = Memories.intMemory[ (int)addr + 0 >> 2];
			if ((accessFlag & Classfile.AccSynchronized) != 0) {
				int rec;
				if ((accessFlag & 8) != 0) {
					int classId = Memories.intMemory[ (int)(addr + 20) >> 2];
					final Type jt = getLoader().getTypeFromId(classId);
					rec = jt.reifiedJavaType();
					// exceptionObject was cleared above, so only a failure inside reifiedJavaType
					// stops the unwinding here.
					if (exceptionObject != 0) {
						return;
					}
				}
				else {
					rec =  Memories.intMemory[(int)walkingBp - currentMax_locals * 4 >> 2];
						
				}
				monitorexit(rec, false);
			}
			return_alloca(walkingBp);
			int conventionCallSP = (int) walkingBp;
			currentMax_locals = Memories.intMemory[ (int)conventionCallSP + 20 >> 2] & 0xffff;
			walkingBp = Memories.getLong(conventionCallSP + 4); 
			if (codeCoverageEnabled()) {
				popMethod();
			}
		}
		ip = catchIp;
		bp = exBp;
		sp = exBp + 11*4;
		Memories.intMemory[ (int)sp >> 2] = exObject;
		max_locals = exMax_locals;
	}
	
	@Override
    public String toString() {
		return SolritroStringSupport.toStringAndFree(i2j_toString());
	}
	
	/**
	 * Debug dump: the minimal state, max_locals, the stack contents, the stack bounds, and for
	 * each frame its ip and method description. The temporary ip array is freed before returning.
	 */
	@Override
	public solriTro.lang.String i2j_toString() {
		solriTro.lang.StringBuilder stream = new solriTro.lang.StringBuilder();
		stream.append(toStringMinimal());
		stream.append(SolritroStringSupport.internString(" max_local="));
		stream.append(max_locals);
		stream.append(SolritroStringSupport.internString("\n\n"));
		stream.append(stackToString());
		stream.append(SolritroStringSupport.internString("\n----["));
		stream.append(stack);
		stream.append(SolritroStringSupport.internString("..."));
		stream.append(stack+S3Memories.ThreadStackSize);
		stream.append(SolritroStringSupport.internString("]----\n\n"));
		int nb_ips = nbStackFrame(bp);
		int ips = SolritroRuntimeSupport.allocateArray(nb_ips, 8);
		grabIPs___3J(ips);
		for (int i = 0 ; i < nb_ips ; i++) {
			stream.append(new solriTro.lang.StringBuilder().append(SolritroStringSupport.internString("\n\n-------------[currently at ")).append(Memories.getLong(ips + i * 8)).append(SolritroStringSupport.internString("]-------------------\n")).toStringAndFree() );
			MethodInfo m = S3.INSTANCE.getMethodInfoWithIp(Memories.getLong(ips + i*8));
			if (m != null) {
				stream.append(m.i2j_toString());
			}
		}
		SolritroRuntimeSupport.free(ips);
		ips = 0;
		return stream.toStringAndFree();
	}
	
	/**
	 * Creates the inspector once per thread and reuses it; dispose frees it.
	 */
	public solriTro.lang.String stackToString() {
		if (stackInspector == null)
			 stackInspector = new StackInspector();
		stackInspector.initialize(stack, sp, bp < 0 ? -bp : bp);
		stackInspector.computeFrames();
		return stackInspector.i2j_toString();
	}
	
	/**
	 * One-line-per-item state: Java thread, scheduler state, the ip at the last GC and the current
	 * ip with their methods, the ip relative to the method's code start, allocator state, and sp
	 * and bp.
	 */
	public solriTro.lang.String  toStringMinimal() {
		solriTro.lang.StringBuilder stream = new solriTro.lang.StringBuilder(); 
		
		stream.append(SolritroStringSupport.internString("java thread="));
		stream.append(applicationThread);
		printThreadState(stream);
		stream.append(SolritroStringSupport.internString("\nip at last GC="));
		stream.append( lastGcIp);
		stream.append(SolritroStringSupport.internString("("));
		MethodInfo m = S3.INSTANCE.getMethodInfoWithIp(lastGcIp);
		if (m != null) {
			MethodInfo.toString(m, stream);
		}
		stream.append(SolritroStringSupport.internString("\nip="));
		stream.append(ip);
		stream.append(SolritroStringSupport.internString("("));
		m = S3.INSTANCE.getMethodInfoWithIp(ip);
		if (m != null) {
			MethodInfo.toString(m, stream);
			stream.append(SolritroStringSupport.internString(")["));
			stream.append(m.addr);
			stream.append(SolritroStringSupport.internString(".."));
			stream.append(m.addrEnd());
			stream.append(SolritroStringSupport.internString("]"));
			stream.append(SolritroStringSupport.internString("\n---internal relative ip="));
			final long internalRelativeIp = ip - (m.addr + 40L);
			stream.append(internalRelativeIp);
			if (m.internalIPs != 0 && (ip - (m.addr + 40L)) >= 0) {
				stream.append(SolritroStringSupport.internString("    ---external relative ip="));
				stream.append(m.externalRelativeIpForAbsoluteIp(ip));
			}
		}
		else {
			stream.append(SolritroStringSupport.internString("unknown method ip="));
			stream.append(ip);
			stream.append(SolritroStringSupport.internString(")"));
		}
		
		stream.append(SolritroStringSupport.internString("\n"));
		stream.append(S3.INSTANCE.allocator.i2j_toString());
	
		stream.append(SolritroStringSupport.internString("\nsp="));
		stream.append(sp);
		stream.append(SolritroStringSupport.internString(" bp="));
		stream.append(bp);
		return stream.toStringAndFree();
	}
	
	/**
	 * Maps the inherited scheduler state 1 to 6 to a word, and anything else to an unknown marker.
	 */
	private void printThreadState(solriTro.lang.StringBuilder sb){
		sb.append(SolritroStringSupport.internString("\nstate="));
		switch (getState()) {
		case 1:
			sb.append(SolritroStringSupport.internString("ready"));
			break;
		case 2:
			sb.append(SolritroStringSupport.internString("running"));
			break;
		case 3:
			sb.append(SolritroStringSupport.internString("waiting"));
			break;
		case 4:
			sb.append(SolritroStringSupport.internString("monitor queued"));
			break;
		case 5:
			sb.append(SolritroStringSupport.internString("suspended"));
			break;
		case 6:
			sb.append(SolritroStringSupport.internString("terminated"));
			break;
		default:
			sb.append(SolritroStringSupport.internString("unkown"));
			break;
		}
 	}

	/**
	 * Looks up, once per VM, the throwNotLinkedMethodError method of NoSuchMethodError in the
	 * given loader and caches it; a missing class or method is fatal. Later calls return the
	 * cached method whatever loader they pass.
	 */
	public static MethodInfo GetErrorMethod(Loader loader) {
		if (ErrorMethod == null) {
			final Type myErrorHandler = loader.lookForTypeNamed(JavaSymbols.JavaLangNoSuchMethodError, 0, true);
			if (((Interpretor)currentThread()).exceptionCheck() || myErrorHandler == null) {
				S3Messages.errCannotLocate(JavaSymbols.JavaLangNoSuchMethodError);
				throw FatalError.FatalError;
			}
			if (myErrorHandler != null) {
				ErrorMethod = myErrorHandler.lookForMethod(JavaSymbols.throwNotLinkedMethodError, JavaSymbols.EmptyDescriptor);
				if (ErrorMethod == null) {
					S3Messages.errCannotLocate(JavaSymbols.throwNotLinkedMethodError);
					throw FatalError.FatalError;
				}
			}
		}
		return ErrorMethod;
	}
	
	/**
	 * Runs the narrowing-cast analysis over a method's internal code, starting with a 20-slot
	 * simulated stack and one visited byte per code byte. Abstract, native and upper methods have
	 * no code to analyze.
	 */
	public void addFastCastToBytecodesFrom(MethodInfo m) {
		if (m.isAbstract() || m.isNative() || m.isJavaUpper()) return;
		long methodsPtr = m.addr + 40L;
		int opcodesStack = SolritroRuntimeSupport.allocateArray(20, 4);
		int opcodesDependence = SolritroRuntimeSupport.allocateArray(20, 4);
		final int opcodesVisitedLocal = SolritroRuntimeSupport.allocateArray(m.internalLength, 1);
		final int opcodesVisitedGlobal = SolritroRuntimeSupport.allocateArray(m.internalLength, 1);
		fastCastBytecodes(methodsPtr, opcodesStack,
				opcodesDependence, 0,
				opcodesVisitedLocal, opcodesVisitedGlobal ,
				methodsPtr
				);
		SolritroRuntimeSupport.free(opcodesStack);
		SolritroRuntimeSupport.free(opcodesDependence);
		SolritroRuntimeSupport.free(opcodesVisitedLocal);
		SolritroRuntimeSupport.free(opcodesVisitedGlobal);
	}
      
    /**
     * Abstract interpretation of one code path. opcodesStack mirrors the operand stack: -1 for a
     * value of no interest, or the address of the integer arithmetic opcode that produced it.
     * opcodesDependence gives, for a producer entry, how many entries below it belong to its
     * operands, so a pop removes a whole expression as one value. When i2b, i2c or i2s (238 to
     * 240) consumes such an expression, the cast kind 1, 3 or 2 is written into each producer's
     * operand word.
     */
    private void fastCastBytecodes(long ip,int opcodesStack, int opcodesDependence, int stackPtr, int opcodesVisitedLocal, int opcodesVisitedGlobal, long offset){
        boolean stopOnNextFastCast=false;
        int ownedOpcodesStack=0;
        int ownedOpcodesDependence=0;
        try {
        while(true){
            // Both stacks are doubled before a step could overflow them. Only buffers this call
            // allocated are freed; the caller's buffers are not.
            if(stackPtr+3>=Memories.intMemory[(opcodesStack-4)>>2]){
                int length=Memories.intMemory[(opcodesStack-4)>>2];
                int oldOpcodesStack=opcodesStack;
                int oldOpcodesDependence=opcodesDependence;
                Array.copy32Bits(oldOpcodesStack, 0, opcodesStack=SolritroRuntimeSupport.allocateArray(length*2, 4), 0, length);
                Array.copy32Bits(oldOpcodesDependence, 0, opcodesDependence=SolritroRuntimeSupport.allocateArray(length*2, 4), 0, length);
                if(oldOpcodesStack==ownedOpcodesStack){
                    SolritroRuntimeSupport.free(oldOpcodesStack);
                    SolritroRuntimeSupport.free(oldOpcodesDependence);
                }
                ownedOpcodesStack=opcodesStack;
                ownedOpcodesDependence=opcodesDependence;
            }
            // A code byte already seen on this path means a loop, so the walk stops. One seen on
            // any path means the rest was analyzed before, so the walk stops once the stack is
            // empty or at the next narrowing cast.
            if(Memories.byteMemory[opcodesVisitedLocal+ (int)(ip-(offset&0xffffffffl))*1]!=0){
                return;
            }
            if(Memories.byteMemory[opcodesVisitedGlobal+ (int)(ip-(offset&0xffffffffl))*1]!=0){
                stopOnNextFastCast=true;
            }
            if(stopOnNextFastCast && stackPtr==0){
                return;
            }
            Memories.byteMemory[opcodesVisitedLocal+ (int)(ip-(offset&0xffffffffl))*1]++;
            Memories.byteMemory[opcodesVisitedGlobal+ (int)(ip-(offset&0xffffffffl))*1]++;
            int opcode = Memories.intMemory[(int)ip>>2];
            switch(opcode){
                // Two-slot pushes (long and double constants and loads, long getstatic) add one -1
                // entry and fall into the one-slot case for the second.
                case 9:
                case 10:
                case 14:
                case 15:
                case 20:
                case 22:
                case 24:
                case 30:
                case 31:
                case 32:
                case 33:
                case 38:
                case 39:
                case 40:
                case 41:
                case 258:
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 11:
                case 12:
                case 13:
                case 16:
                case 17:
                case 18:
                case 19:
                case 21:
                case 23:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 34:
                case 35:
                case 36:
                case 37:
                case 42:
                case 43:
                case 44:
                case 45:
                case 178:
                case 187:
                case 263:
                case 266:
                case 267:
                case 276:
                case 277:
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                // One-slot array loads, float binary operations and float compares pop two values
                // and push one plain value.
                case 46:
                case 48:
                case 50:
                case 51:
                case 52:
                case 53:
                case 98:
                case 102:
                case 106:
                case 110:
                case 114:
                case 149:
                case 150:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,2);
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 47:
                case 49:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,2);
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 54:
                case 56:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 67:
                case 68:
                case 69:
                case 70:
                case 75:
                case 76:
                case 77:
                case 78:
                case 87:
                case 179:
                case 181:
                case 194:
                case 195:
                case 256:
                case 274:
                case 275:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    break;
                case 55:
                case 57:
                case 64:
                case 65:
                case 66:
                case 71:
                case 72:
                case 73:
                case 74:
                case 257:
                case 259:
                case 261:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,2);
                    break;
                case 79:
                case 81:
                case 83:
                case 84:
                case 85:
                case 86:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,3);
                    break;
                case 80:
                case 82:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,4);
                    break;
                case 88:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,2);
                    break;
                case 89:{
                    int stackPtrOrig=stackPtr;
                    int tmpPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    while(tmpPtr<stackPtrOrig){
                        Memories.intMemory[(opcodesDependence+stackPtr*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtr*4)>>2];
                        Memories.intMemory[(opcodesStack+(stackPtr++)*4)>>2] = Memories.intMemory[(opcodesStack+(tmpPtr++)*4)>>2];
                    }
                    break;
                }
                case 90:{
                    int tmpPtrVal1=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    int sizeOfValue1=stackPtr-tmpPtrVal1;
                    int tmpPtrVal2=fastCastPop__I_3I_3II(tmpPtrVal1,opcodesStack,opcodesDependence,1);
                    int stackPtrOrig=stackPtr;
                    stackPtr+=sizeOfValue1;
                    while(--stackPtrOrig>=tmpPtrVal2){
                        Memories.intMemory[(opcodesDependence+(stackPtrOrig+sizeOfValue1)*4)>>2] = Memories.intMemory[(opcodesDependence+stackPtrOrig*4)>>2];
                        Memories.intMemory[(opcodesStack+(stackPtrOrig+sizeOfValue1)*4)>>2] = Memories.intMemory[(opcodesStack+stackPtrOrig*4)>>2];
                    }
                    tmpPtrVal1+=sizeOfValue1;
                    while(tmpPtrVal1<stackPtr){
                        Memories.intMemory[(opcodesDependence+tmpPtrVal2*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtrVal1*4)>>2];
                        Memories.intMemory[(opcodesStack+(tmpPtrVal2++)*4)>>2] = Memories.intMemory[(opcodesStack+(tmpPtrVal1++)*4)>>2];
                    }
                    break;
                    
                }
                case 91:{
                    int tmpPtrVal1=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    int sizeOfValue1=stackPtr-tmpPtrVal1;
                    int tmpPtrVal2=fastCastPop__I_3I_3II(tmpPtrVal1,opcodesStack,opcodesDependence,1);
                    int tmpPtrVal3=fastCastPop__I_3I_3II(tmpPtrVal2,opcodesStack,opcodesDependence,1);
                    int stackPtrOrig=stackPtr;
                    stackPtr+=sizeOfValue1;
                    while(--stackPtrOrig>=tmpPtrVal3){
                        Memories.intMemory[(opcodesDependence+(stackPtrOrig+sizeOfValue1)*4)>>2] = Memories.intMemory[(opcodesDependence+stackPtrOrig*4)>>2];
                        Memories.intMemory[(opcodesStack+(stackPtrOrig+sizeOfValue1)*4)>>2] = Memories.intMemory[(opcodesStack+stackPtrOrig*4)>>2];
                    }
                    tmpPtrVal1+=sizeOfValue1;
                    while(tmpPtrVal1<stackPtr){
                        Memories.intMemory[(opcodesDependence+tmpPtrVal3*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtrVal1*4)>>2];
                        Memories.intMemory[(opcodesStack+(tmpPtrVal3++)*4)>>2] = Memories.intMemory[(opcodesStack+(tmpPtrVal1++)*4)>>2];
                    }
                    break;
                }
                case 92:{
                    int stackPtrOrig=stackPtr;
                    int tmpPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,2);
                    while(tmpPtr<stackPtrOrig){
                        Memories.intMemory[(opcodesDependence+stackPtr*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtr*4)>>2];
                        Memories.intMemory[(opcodesStack+(stackPtr++)*4)>>2] = Memories.intMemory[(opcodesStack+(tmpPtr++)*4)>>2];
                    }
                    break;
                }
                case 93:{
                    int tmpPtrVal1=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    int tmpPtrVal2=fastCastPop__I_3I_3II(tmpPtrVal1,opcodesStack,opcodesDependence,1);
                    int sizeOfValue1and2=stackPtr-tmpPtrVal2;
                    int tmpPtrVal3=fastCastPop__I_3I_3II(tmpPtrVal2,opcodesStack,opcodesDependence,1);
                    int stackPtrOrig=stackPtr;
                    stackPtr+=sizeOfValue1and2;
                    while(--stackPtrOrig>=tmpPtrVal3){
                        Memories.intMemory[(opcodesDependence+(stackPtrOrig+sizeOfValue1and2)*4)>>2] = Memories.intMemory[(opcodesDependence+stackPtrOrig*4)>>2];
                        Memories.intMemory[(opcodesStack+(stackPtrOrig+sizeOfValue1and2)*4)>>2] = Memories.intMemory[(opcodesStack+stackPtrOrig*4)>>2];
                    }
                    tmpPtrVal2+=sizeOfValue1and2;
                    while(tmpPtrVal2<stackPtr){
                        Memories.intMemory[(opcodesDependence+tmpPtrVal3*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtrVal2*4)>>2];
                        Memories.intMemory[(opcodesStack+(tmpPtrVal3++)*4)>>2] = Memories.intMemory[(opcodesStack+(tmpPtrVal2++)*4)>>2];
                    }
                    break;
                }
                case 94:{
                    int tmpPtrVal1=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    int tmpPtrVal2=fastCastPop__I_3I_3II(tmpPtrVal1,opcodesStack,opcodesDependence,1);
                    int sizeOfValue1and2=stackPtr-tmpPtrVal2;
                    int tmpPtrVal3=fastCastPop__I_3I_3II(tmpPtrVal2,opcodesStack,opcodesDependence,1); 
                    int tmpPtrVal4=fastCastPop__I_3I_3II(tmpPtrVal3,opcodesStack,opcodesDependence,1);
                    int stackPtrOrig=stackPtr;
                    stackPtr+=sizeOfValue1and2;
                    while(--stackPtrOrig>=tmpPtrVal4){
                        Memories.intMemory[(opcodesDependence+(stackPtrOrig+sizeOfValue1and2)*4)>>2] = Memories.intMemory[(opcodesDependence+stackPtrOrig*4)>>2];
                        Memories.intMemory[(opcodesStack+(stackPtrOrig+sizeOfValue1and2)*4)>>2] = Memories.intMemory[(opcodesStack+stackPtrOrig*4)>>2];
                    }
                    tmpPtrVal2+=sizeOfValue1and2;
                    while(tmpPtrVal2<stackPtr){
                        Memories.intMemory[(opcodesDependence+tmpPtrVal4*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtrVal2*4)>>2];
                        Memories.intMemory[(opcodesStack+(tmpPtrVal4++)*4)>>2] =Memories.intMemory[(opcodesStack+(tmpPtrVal2++)*4)>>2] ;
                    }
                    break;
                }
                case 95:{
                    int tmpPtrVal1=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    int tmpPtr;
                    int tmpPtrVal2=tmpPtr=fastCastPop__I_3I_3II(tmpPtrVal1,opcodesStack,opcodesDependence,1);
                    int stackPtrTmp=stackPtr;
                    while(tmpPtr<tmpPtrVal1){
                        Memories.intMemory[(opcodesDependence+stackPtrTmp*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtr*4)>>2];
                        Memories.intMemory[(opcodesStack+(stackPtrTmp++)*4)>>2] = Memories.intMemory[(opcodesStack+(tmpPtr++)*4)>>2];
                    }
                    while(tmpPtrVal1<stackPtrTmp){
                        Memories.intMemory[(opcodesDependence+tmpPtrVal2*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtrVal1*4)>>2];
                        Memories.intMemory[(opcodesStack+(tmpPtrVal2++)*4)>>2] = Memories.intMemory[(opcodesStack+(tmpPtrVal1++)*4)>>2];
                    }
                    break;
                }
                case 96:
                case 100:
                case 104:
                case 108:
                case 112:
                case 120:
                case 122:
                case 124:
                case 126:
                case 128:
                case 130:
                case 223:
                case 225:{
                    // A non-zero ip+4 means a cast is already recorded for this opcode, and the
                    // path stops when no producer on the stack still lacks one.
                    if(Memories.intMemory[(int)ip+4>>2]!=0){
                        int tmpPtr=stackPtr;
                        boolean allFastCasted=true;
                        while(--tmpPtr>=0 && allFastCasted){
                            if(Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]!=-1 && 
                                    (Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==96
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==100
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==104
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==108
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==112
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==225
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==120
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==122
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==124
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==126
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==128
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==130)
                                    && Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]+4>>2]==0){
                                allFastCasted=false;
                            }
                        }
                        if(allFastCasted){
                            return;
                        }
                    }
                    // Pushes this opcode as a producer. With two plain operands it replaces them
                    // with dependence 0; when an operand is a producer, its entries stay below and
                    // the new entry covers them. Example: (a+b)*c with plain a, b, c makes the add
                    // one entry with dependence 0, then the multiply an entry with dependence 1,
                    // and popping the multiply removes both.
                    if(Memories.intMemory[(opcodesStack+(--stackPtr)*4)>>2]==-1){
                        if(Memories.intMemory[(opcodesStack+(--stackPtr)*4)>>2]==-1){
                            Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = (int)ip;
                            Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                        } else {
                            Memories.intMemory[(opcodesStack+(++stackPtr)*4)>>2] = (int)ip;
                            Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 1;
                        }
                    } else {
                        int tmpPtr=fastCastPop__I_3I_3II(stackPtr+1,opcodesStack,opcodesDependence,1);
                        if(Memories.intMemory[(opcodesStack+(--tmpPtr)*4)>>2]==-1){
                            while(tmpPtr<stackPtr){
                                Memories.intMemory[(opcodesDependence+tmpPtr*4)>>2] = Memories.intMemory[(opcodesDependence+(tmpPtr+1)*4)>>2];
                                Memories.intMemory[(opcodesStack+(tmpPtr)*4)>>2] = Memories.intMemory[(opcodesStack+(++tmpPtr)*4)>>2];
                            }
                            Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = (int)ip;
                            Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 1;
                        } else {
                            Memories.intMemory[(opcodesStack+(++stackPtr)*4)>>2] = (int)ip;
                            Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 2;
                        }
                    }
                    break;
                }
                case 97:
                case 99:
                case 101:
                case 103:
                case 105:
                case 107:
                case 109:
                case 111:
                case 113:
                case 115:
                case 127:
                case 129:
                case 131:
                case 148:
                case 151:
                case 152:
                case 222:
                case 224:
                case 226:
                    // Long and double binary operations pop four slots (one here, three in the
                    // shared case) and push two; shifts pop three; lcmp and the double compares
                    // push one.
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                case 121:
                case 123:
                case 125:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,3);
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    // 148, 151 and 152 push a single slot, the others two
                    if(opcode!=148 && opcode!=152 && opcode!=151){
                        Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                        Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    }
                    break;
                case 116:{
                    // Negation turns a plain operand's slot into this producer, or stacks on an
                    // existing producer with dependence 1.
                    if(Memories.intMemory[(opcodesStack+(--stackPtr)*4)>>2]==-1){
                        Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = (int)ip;
                        Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    } else {
                        Memories.intMemory[(opcodesStack+(++stackPtr)*4)>>2] = (int)ip;
                        Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 1;
                    }
                    break;
                }
                case 117:
                case 119:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,2);
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 118:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 133:
                case 135:
                case 140:
                case 141:
                case 213:
                case 216:
                case 218:
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 136:
                case 137:
                case 142:
                case 144:
                case 214:
                case 219:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    break;
                case 159:
                case 160:
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                case 229:
                case 230:
                case 231:
                case 232:
                case 233:
                case 234:
                case 235:
                case 236:
                    // Two-operand compares pop one extra value and then share the one-operand
                    // path. The branch target is analyzed on copies of the stack and of the path's
                    // visited bytes, and the fall-through continues on the originals.
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                case 153:
                case 154:
                case 155:
                case 156:
                case 157:
                case 158:
                case 198:
                case 199:
                case 227:
                case 228:
                case 268:
                case 269:
                case 270:
                case 271:
                case 272:
                case 273:{
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    // explore the branch target on copies of the current state
                    int newOpcodesStack = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[(opcodesStack-4)>>2], 4);
                    int newOpcodesDependence = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[(opcodesDependence-4)>>2], 4);
                    int newOpcodesVisitedLocal = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[(opcodesVisitedLocal-4)>>2], 1);
                    Array.copy32Bits(opcodesStack,0, newOpcodesStack, 0, stackPtr);
                    Array.copy32Bits(opcodesDependence, 0, newOpcodesDependence,0, stackPtr);
                    Array.copy8Bits(opcodesVisitedLocal, 0, newOpcodesVisitedLocal, 0, Memories.intMemory[(opcodesVisitedLocal-4)>>2]);
                    fastCastBytecodes(Memories.intMemory[((int)ip+4)>>2],newOpcodesStack,newOpcodesDependence,stackPtr,newOpcodesVisitedLocal,opcodesVisitedGlobal,offset);
                    SolritroRuntimeSupport.free(newOpcodesStack);
                    SolritroRuntimeSupport.free(newOpcodesDependence);
                    SolritroRuntimeSupport.free(newOpcodesVisitedLocal);
                    break;
                }
                case 167:
                case 237:
                    // ip is set so that the operand size added after the switch lands exactly on
                    // the target.
                    ip=Memories.intMemory[((int)ip+4)>>2];
                    ip-=OpcodesConstantes.internalOperandSize(opcode)*4;
                    break;
                case 168:{
                    // jsr pushes a plain slot for its return address and analyzes the subroutine
                    // on copies, then continues after the jsr.
                    Memories.intMemory[((opcodesStack+(stackPtr)*4))>>2] = -1;
                    Memories.intMemory[((opcodesDependence+(stackPtr++)*4))>>2] = 0;
                    int newOpcodesStack = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[(opcodesStack-4)>>2], 4);
                    int newOpcodesDependence = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[(opcodesDependence-4)>>2], 4);
                    int newOpcodesVisitedLocal = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[(opcodesVisitedLocal-4)>>2], 1);
                    Array.copy32Bits(opcodesStack,0, newOpcodesStack, 0, stackPtr);
                    Array.copy32Bits(opcodesDependence, 0, newOpcodesDependence,0, stackPtr);
                    Array.copy8Bits(opcodesVisitedLocal, 0, newOpcodesVisitedLocal, 0, Memories.intMemory[(opcodesVisitedLocal-4)>>2]);
                    fastCastBytecodes(Memories.intMemory[((int)ip+4)>>2],newOpcodesStack,newOpcodesDependence,stackPtr,newOpcodesVisitedLocal,opcodesVisitedGlobal,offset);
                    SolritroRuntimeSupport.free(newOpcodesStack);
                    SolritroRuntimeSupport.free(newOpcodesDependence);
                    SolritroRuntimeSupport.free(newOpcodesVisitedLocal);
                    break;
                }
                case 169:
                case 172:
                case 173:
                case 174:
                case 175:
                case 176:
                case 177:
                case 191:
                    // Returns, ret and athrow end the path.
                    return;
                case 170:{
                    // Each switch target is analyzed on copies of the state, then the path
                    // continues at the default target.
                    stackPtr = fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    int low =4;
                    int hig =Memories.intMemory[((int)ip+3*4)>>2]-Memories.intMemory[((int)ip+2*4)>>2];
                    fastCastSwitch(ip+low*4, ip+hig*4, opcodesStack, opcodesDependence, stackPtr,opcodesVisitedLocal,opcodesVisitedGlobal, offset);
                    ip=Memories.intMemory[((int)ip+4)>>2];
                    ip-=OpcodesConstantes.internalOperandSize(opcode)*4;
                    break;
                }
                case 171:{
                   stackPtr = fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                   int npairs=Memories.intMemory[((int)ip+2*4)>>2];
                   int low =npairs+3;
                   int hig =npairs+npairs+2;
                   fastCastSwitch(ip+low*4, ip+hig*4, opcodesStack, opcodesDependence, stackPtr,opcodesVisitedLocal,opcodesVisitedGlobal, offset);
                   ip=Memories.intMemory[((int)ip+4)>>2];
                   ip-=OpcodesConstantes.internalOperandSize(opcode)*4;
                   break;
                }
                case 182:
                case 183:
                case 184:
                case 185:{
                    int methodAddress=Memories.intMemory[((int)ip+4)>>2];
                    // Calls pop their arguments and push plain slots for their result.
                    stackPtr = fastCastInvoke(methodAddress, opcodesStack, opcodesDependence, stackPtr);
                    break;
                }
                case 188:
                case 189:
                case 190:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack, opcodesDependence,1);
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 197:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack, opcodesDependence,Memories.intMemory[((int)ip+2*4)>>2]);
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 238:
                    // The narrowing casts annotate the popped expression with kind 1 (238), 3
                    // (239) or 2 (240) and push a plain value; on an already analyzed path they
                    // end the walk.
                    stackPtr = fastCastPop__I_3I_3III(stackPtr, opcodesStack, opcodesDependence,1,1);
                    if(stopOnNextFastCast){
                        return;
                    }
                    Memories.intMemory[(opcodesDependence+stackPtr*4)>>2] = 0;
                    Memories.intMemory[(opcodesStack+(stackPtr++)*4)>>2] = -1;
                    break;
                case 239:
                    stackPtr = fastCastPop__I_3I_3III(stackPtr, opcodesStack, opcodesDependence,1,3);
                    if(stopOnNextFastCast){
                        return;
                    }
                    Memories.intMemory[(opcodesDependence+stackPtr*4)>>2] = 0;
                    Memories.intMemory[(opcodesStack+(stackPtr++)*4)>>2] = -1;
                    break;
                case 240:
                    stackPtr = fastCastPop__I_3I_3III(stackPtr, opcodesStack, opcodesDependence,1,2);
                    if(stopOnNextFastCast){
                        return;
                    }
                    Memories.intMemory[(opcodesDependence+stackPtr*4)>>2] = 0;
                    Memories.intMemory[(opcodesStack+(stackPtr++)*4)>>2] = -1;
                    break;
                case 260:
                    Memories.intMemory[(opcodesStack+(stackPtr)*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                default:
                    break;
            }
            // Each opcode advances by its internal operand count in words.
            ip+= OpcodesConstantes.internalOperandSize(opcode)*4;
        }
        } finally {
            if(ownedOpcodesStack!=0){
                SolritroRuntimeSupport.free(ownedOpcodesStack);
                SolritroRuntimeSupport.free(ownedOpcodesDependence);
            }
        }
    }

	/**
	 * Pops the arguments and pushes one or two plain slots according to returness (0 pushes
	 * nothing).
	 */
	private int fastCastInvoke(long methodAddress, int opcodesStack, int opcodesDependence, int stackPtr) {
		MethodInfo method = getLoader().methodInfoWithIp(Memories.intMemory[(int) methodAddress + 20 >> 2],
				methodAddress);
		int nbArguments = Memories.intMemory[(int) methodAddress + 12 >> 2];
		stackPtr = fastCastPop__I_3I_3II(stackPtr, opcodesStack, opcodesDependence, nbArguments);
		if (method.returness != 0) {
			Memories.intMemory[opcodesDependence + (stackPtr << 2) >> 2] = 0;
			Memories.intMemory[opcodesStack + (stackPtr++ << 2) >> 2] = -1;
			// two-slot return values take a second stack entry
			if (method.returness == 2) {
				Memories.intMemory[opcodesDependence + (stackPtr << 2) >> 2] = 0;
				Memories.intMemory[opcodesStack + (stackPtr++ << 2) >> 2] = -1;
			}
		}
		return stackPtr;
	}

	/**
	 * Pops nbPop logical values, with each producer entry adding its dependence to the count.
	 * Example: [add (dep 0), mul (dep 1)] with nbPop 1 pops both.
	 */
	private int fastCastPop__I_3I_3II(int stackPtr, int opcodesStack, int opcodesDependence, int nbPop) {
		while (--nbPop >= 0) {
			if (Memories.intMemory[opcodesStack + ((--stackPtr) << 2) >> 2] != -1) {
				nbPop += Memories.intMemory[opcodesDependence + (stackPtr << 2) >> 2];
			}
		}
		return stackPtr;
	}

	/**
	 * Same pop as above, and also writes cast into the operand word of each producer it removes.
	 */
	private int fastCastPop__I_3I_3III(int stackPtr, int opcodesStack, int opcodesDependence, int nbPop, int cast) {
		while (--nbPop >= 0) {
			if (Memories.intMemory[opcodesStack + ((--stackPtr) << 2) >> 2] != -1) {
				Memories.intMemory[Memories.intMemory[opcodesStack + (stackPtr << 2) >> 2] + 4 >> 2] = cast;
				nbPop += Memories.intMemory[opcodesDependence + (stackPtr << 2) >> 2];
			}
		}
		return stackPtr;
	}

	/**
	 * Analyzes the target stored in each word from ip to topIp on fresh copies of the stack,
	 * freeing the copies after each target.
	 */
	private void fastCastSwitch(long ip, long topIp, int opcodesStack, int opcodesDependence, int stackPtr,
			int opcodesVisitedLocal, int opcodesVisitedGlobal, long insn) {
		while (ip <= topIp) {
			int newOpcodesStack = SolritroRuntimeSupport.allocateArrayNoInit(
					Memories.intMemory[opcodesStack - 4 >> 2], 4);
			int newOpcodesDependence = SolritroRuntimeSupport.allocateArrayNoInit(
					Memories.intMemory[opcodesDependence - 4 >> 2], 4);
			int newOpcodesVisitedLocal = SolritroRuntimeSupport.allocateArrayNoInit(
					Memories.intMemory[opcodesVisitedLocal - 4 >> 2], 1);
			Array.copy32Bits(opcodesStack, 0, newOpcodesStack, 0, stackPtr);
			Array.copy32Bits(opcodesDependence, 0, newOpcodesDependence, 0, stackPtr);
			Array.copy8Bits(opcodesVisitedLocal, 0, newOpcodesVisitedLocal, 0,
					Memories.intMemory[opcodesVisitedLocal - 4 >> 2]);
			fastCastBytecodes(Memories.intMemory[(int) ip >> 2], newOpcodesStack, newOpcodesDependence, stackPtr,
					opcodesVisitedLocal, opcodesVisitedGlobal, insn);
			SolritroRuntimeSupport.free(newOpcodesStack);
			SolritroRuntimeSupport.free(newOpcodesDependence);
			SolritroRuntimeSupport.free(newOpcodesVisitedLocal);
			ip += 4;
		}
	}

	/**
	 * Unsigned big-endian readers. Example: u2 over 0xFF 0x00 gives 65280.
	 */
	public static int u1(int bytesAddress, int offset) {
		return Memories.byteMemory[bytesAddress + offset] & 255;
	}

	public static int u2(int bytesAddress, int offset) {
		return ((Memories.byteMemory[bytesAddress + offset] & 255) << 8)
				+ (Memories.byteMemory[bytesAddress + offset + 1] & 255);
	}

	/**
	 * Prints the opcode and then stops through internalLimitsReached.
	 */
	public void undefinedOPcode(int opcode) {
		S3Messages.print(SolritroStringSupport.internString("Wrong opcode: "));
		S3Messages.print(opcode);
		NativeInterface.internalLimitsReached(SolritroStringSupport.internString(""));
	}

	/**
	 * Type ids -9 and -5 are handled as two bytes, -10 and -6 as four, -11 and -7 as eight; other
	 * ids are returned unchanged. The value is split into bytes with low/high and rebuilt with the
	 * lowest byte as the most significant. Example: a two-byte 0x1234 becomes 0x3412.
	 */
	private long switchEndianness(long value, int type) {
		int temp, temp1;
		byte b0, b1, b2, b3;
		byte b4, b5, b6, b7;

		switch (type) {
		case -9:
		case -5:
			temp = (int) value;
			b0 = SolritroRuntimeSupport.low(SolritroRuntimeSupport.low(temp));
			b1 = SolritroRuntimeSupport.high(SolritroRuntimeSupport.low(temp));
			temp = ((b0 & 0xFF) << 8) + (b1 & 0xFF);
			value = temp;
			break;
		case -10:
		case -6:
			temp = (int) value;
			b0 = SolritroRuntimeSupport.low(SolritroRuntimeSupport.low(temp));
			b1 = SolritroRuntimeSupport.high(SolritroRuntimeSupport.low(temp));
			b2 = SolritroRuntimeSupport.low(SolritroRuntimeSupport.high(temp));
			b3 = SolritroRuntimeSupport.high(SolritroRuntimeSupport.high(temp));
			temp = ((b0) << 24) + ((b1 & 0xFF) << 16) + ((b2 & 0xFF) << 8) + (b3 & 0xFF);
			value = temp;
			break;
		case -11:
		case -7:
			temp = (int) value;
			temp1 = (int) (value >> 32);
			b0 = SolritroRuntimeSupport.low(SolritroRuntimeSupport.low(temp));
			b1 = SolritroRuntimeSupport.high(SolritroRuntimeSupport.low(temp));
			b2 = SolritroRuntimeSupport.low(SolritroRuntimeSupport.high(temp));
			b3 = SolritroRuntimeSupport.high(SolritroRuntimeSupport.high(temp));
			b4 = SolritroRuntimeSupport.low(SolritroRuntimeSupport.low(temp1));
			b5 = SolritroRuntimeSupport.high(SolritroRuntimeSupport.low(temp1));
			b6 = SolritroRuntimeSupport.low(SolritroRuntimeSupport.high(temp1));
			b7 = SolritroRuntimeSupport.high(SolritroRuntimeSupport.high(temp1));
			value = (((long) b0) << 56) + (((long) (b1 & 0xFF)) << 48) + (((long) (b2 & 0xFF)) << 40)
					+ (((long) (b3 & 0xFF)) << 32) + (((long) (b4 & 0xFF)) << 24) + (((long) (b5 & 0xFF)) << 16)
					+ (((long) (b6 & 0xFF)) << 8) + (((long) (b7 & 0xFF)));
			break;
		}

		return value;
	}

	/**
	 * The bytecode position is made relative to the method's code start before the range info is
	 * looked up, and the matching range decides.
	 */
	public boolean valueInRange(int localIndex, int currentIndex, long value) {

		MethodInfo currentMethodInfo = currentMethodInfo(0);
		LocalRangeInfo rangeInfo = currentMethodInfo.findRightRangeInfo(localIndex, currentIndex
				- currentMethodInfo.codeStart);

		return rangeInfo.valueInTheRange(value);
	}

	public boolean isStruct(int objAddr) {
		Type jt = NativeInterface.getTypeFromId(Memories.intMemory[objAddr + 4 >> 2]);
		return jt.isStructSubclass();
	}

	/**
	 * Receiver at sp-4 and int value at sp; the offset is at ip+4, the min at ip+8 and the max at
	 * ip+12, in a 24-byte instruction. An out-of-range value raises ValueOutOfRangeException
	 * without storing.
	 */
	public void put_ranged_field() {
		int obj = Memories.intMemory[(int) sp - 4 >> 2];

		// Handling null pointer:
		if (obj == 0) {
			throwNew(getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
			throwJavaException();
			return;
		}
		if (checkDeallocated(obj)) {
			throwJavaException();
			return;
		}
		if (S3.debugIface != null && fireJdwpEvent(256)) {
			return;
		}

		int offset = Memories.intMemory[(int) ip + 4 >> 2];
		int min = Memories.intMemory[(int) ip + 8 >> 2];
		int max = Memories.intMemory[(int) ip + 12 >> 2];
		int value = Memories.intMemory[(int) sp >> 2];
		if (value < min || value > max) {
			throwNew(getLoader(), SolritroStringSupport.internString("solriTro/lang/ValueOutOfRangeException"), 0);
			throwJavaException();
			return;
		}
		if (!ArraySP.isImmutable(obj)) {
			Memories.intMemory[obj + offset >> 2] = value;
		}
		sp -= 8;
		ip += 24;
	}

	/**
	 * Receiver at sp-8 under a long value; min and max are longs at ip+8 and ip+16, and three
	 * slots are popped.
	 */
	public void put_ranged_field2() {
		int obj = Memories.intMemory[(int) sp - 8 >> 2];

		// Handling null pointer:
		if (obj == 0) {
			throwNew(getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
			throwJavaException();
			return;
		}
		if (checkDeallocated(obj)) {
			throwJavaException();
			return;
		}

		if (S3.debugIface != null && fireJdwpEvent(257)) {
			return;
		}

		int offset = Memories.intMemory[(int) ip + 4 >> 2];
		long min = Memories.getLong((int) ip + 8);
		long max = Memories.getLong((int) ip + 16);
		long value = Memories.getLong((int) sp - 4);
		if (value < min || value > max) {
			throwNew(getLoader(), SolritroStringSupport.internString("solriTro/lang/ValueOutOfRangeException"), 0);
			throwJavaException();
			return;
		}
		if (!ArraySP.isImmutable(obj)) {
			Memories.setLong(obj + offset, value);
		}
		sp -= 12;
		ip += 24;
	}

	/**
	 * Frame word 32 heads a list of objects linked by word 16. Each object gets a shared
	 * dead-object exception in word 12, after which checkDeallocated raises it on any use, and its
	 * handle is freed. The previously pending exception is put back; if the dead-object exception
	 * cannot be built, the method returns early and the list is left as is.
	 */
	public void return_alloca(long bp) {
		if (!checkDeadObjects) {
			return;
		}
		int obj = Memories.intMemory[(int) bp + 32 >> 2];
		if (obj == 0) {
			return;
		}
		int previous = exceptionoccurred();
		exceptionClear();
		checkDeadObjects = false; // No sense to check for the allocation of the dead object.
		int ex = NativeInterface.newObject__List_s3_load_Class_2List_s3_load_MethodInfo_2_3I_3Z(
				getLoader().getDeadObjectClazz(), getLoader().getDeadObjectInit(), 0, 0);
		checkDeadObjects = true;
		if (ex == 0) {
			return;
		}

		throw_(previous);

		int next;
		while (obj != 0) {
			Memories.intMemory[obj + 12 >> 2] = ex;
			next = Memories.intMemory[obj + 16 >> 2];
			Memories.intMemory[obj + 16 >> 2] = 0; // unlink from the list
			S3.INSTANCE.allocator.handles.freeObject(obj);
			obj = next;
		}
	}

	public void waitForGCEnd() {
		// A quick check without the monitor; under the monitor the thread waits until the GC flag
		// clears, with isWaitingForGC set while it waits.
		if (!Allocator.gcIsRunning) return;
		Monitor gcMonitor = S3Scheduler.monitorGC;
		gcMonitor.enter();
		try {
			while (Allocator.gcIsRunning) {
				isWaitingForGC = true;
				S3Scheduler.monitorGC.i2j_wait();
			}
			isWaitingForGC = false;
		} finally {
			gcMonitor.exit();
		}
	}

	public void synchronizationPoint() {
		// Gives the scheduler a chance to switch threads, then waits for a running GC.
		S3Scheduler.Scheduler.checkSchedule(this);
		waitForGCEnd();
	}

	/**
	 * Returns true when an event was delivered and the thread should stop before the instruction
	 * runs; the caller then returns with ip unchanged. On resumption the matching returning-from
	 * flag makes the same call return false and is cleared, so the instruction runs exactly once.
	 */
	public boolean fireJdwpEvent(int opcode) {
		if (mayNotFireEvents) {
			return false;
		}

		switch (opcode) {
		case 177:
			if (isReturningFromReturn()) {
				waitingTime = -2L;
				setDebugBit((byte) 4, false);
				return false;
			}
			if (!S3.debugIface.eventFilter.produceMethodExitEvent(this, ip)) return false;
			setDebugBit((byte) 4, true);
			return true;

		case 178:
		case 180:
		case 258:
		case 260:
		case 262:
		case 263:
		case 179: // the puts: field modifications
		case 181:
		case 256:
		case 257:
		case 259:
		case 261:
			if (isReturningFromFieldAccess()) {
				waitingTime = -2L;
				setDebugBit((byte) 2, false);
				return false;
			}
			boolean put = opcode == 179 || opcode == 181 || opcode == 256 || opcode == 257 || opcode == 259 || opcode == 261;
			if (!S3.debugIface.eventFilter.isRequestedEventKind(put ? 7 : 6)) break;
			boolean isStatic = opcode == 178 || opcode == 179 || opcode == 258 || opcode == 259 || opcode == 263;
			boolean asLong = opcode == 257 || opcode == 259 || opcode == 261; // the value that a put stores
			// a getfield's receiver is on the top of the stack, a putfield's under the value; its field is given by its offset
			int receiver = isStatic ? 0 : Memories.intMemory[(int) sp - (!put ? 0 : asLong ? 8 : 4) >> 2];
			if (receiver == 0 && !isStatic) break; // the opcode throws its NullPointerException
			int classID = Memories.intMemory[isStatic ? (int) ip + 4 >> 2 : receiver + 4 >> 2];
			int fieldAddr = Memories.intMemory[(int) ip + (isStatic ? 8 : 4) >> 2];
			FieldInfo finfo = null;
			int fieldIndex = -1;
			Type fieldType = NativeInterface.getLoaderFromId(classID).getTypeFromId(classID);
			// Searches the class and its superclasses for a field whose addr equals the operand
			// (an offset or an address); its index within the declaring type identifies it to the
			// debugger. No match produces no event.
			for (; fieldIndex == -1 && fieldType != null; fieldType = fieldType.superclass) {
				FieldInfo[] fields = fieldType.fields;
				for (int i = fieldType.fields.length; --i >= 0;) {
					finfo = fields[i];
					if (finfo.addr == fieldAddr) {
						fieldIndex = i;
						break;
					}
				}
			}
			if (fieldIndex == -1) {
				return false;
			}
			boolean result;
			if (put) {
				long valueToBe = asLong ? Memories.getLong((int) sp - 4) : Memories.intMemory[(int) sp >> 2];
				result = S3.debugIface.eventFilter.produceFieldModificationEvent(receiver, this, ip, finfo.type.id,
						fieldIndex, valueToBe);
			} else {
				result = S3.debugIface.eventFilter.produceFieldAccessEvent(receiver, this, ip,
						finfo.type.id, fieldIndex);
			}
			setDebugBit((byte) 2, result);
			return result;

		case 191: {
			// For an athrow with nothing pending yet, the exception is the stack top; it is set
			// temporarily so the handler search can run, then cleared.
			int newPotentialContext = SolritroRuntimeSupport.allocateArrayNoInit(5, 8);
			int exceptionObject = this.exceptionObject;
			boolean isExceptionNull = exceptionObject == 0;
			if (isExceptionNull) {
				exceptionObject = Memories.intMemory[(int) sp >> 2];
				if (exceptionObject == 0) {
					SolritroRuntimeSupport.free(newPotentialContext);
					break;
				}
				this.exceptionObject = exceptionObject;
			}
			CatchLocation step = exceptionComputeHandlerForGT(newPotentialContext);
			long catchBp = Memories.getLong(newPotentialContext + 0);
			SolritroRuntimeSupport.free(newPotentialContext);
			if (isExceptionNull)
				this.exceptionObject = 0;
			// While stepping (debug bit 1) into a handler that runs in this frame or a caller, a
			// step breakpoint is placed at the handler unless one is already there.
			if (getDebugBit((byte) 1) && step != null && step.ip != 0L && catchBp <= this.steps.bp) {
				long adjustedCatchIp = step.ip;
				// skip the store opcode at the start of the handler
				switch (Memories.intMemory[(int) step.ip >> 2]) {
				case 58:
				case 75:
				case 76:
				case 77:
				case 78:
					adjustedCatchIp += (long) (OpcodesConstantes.internalOperandSize(
							Memories.intMemory[(int) step.ip >> 2]) * 4);
					break;
				default:
				}
				Breakpoint steps = breakpointStepsAt(adjustedCatchIp);
				if (steps == null) {
					breakpointAddStep(adjustedCatchIp);
				}
			}
			// After a stop the thread resumes here with the flag set, so no second exception event
			// is produced.
			if (isReturningFromPendingException()) {
				waitingTime = -2L;
				return false;
			}
			Type clazz = NativeInterface.getLoaderFromId(Memories.intMemory[exceptionObject + 4 >> 2]).getTypeFromId(
					Memories.intMemory[exceptionObject + 4 >> 2]);
			// ThreadDeath produces no exception event, and the catch location is disposed instead.
			if (clazz.name() != NativeInterface
					.getLoaderFromId(Memories.intMemory[exceptionObject + 4 >> 2]).langThreadDeathName()) {
				return S3.debugIface.eventFilter.produceExceptionEvent(this, exceptionObject, ip, step);
			}
			if (step != null)
				step.dispose();
			break;
		}

		default:
		}
		return false;
	}

	public void breakpointProceed(long ip) {
		// Marks the thread as returning from a breakpoint at ip, so the next pass through
		// breakpoint() runs the original opcode.
		waitingTime = -3L;
		returningIp(ip);
		setDebugBit((byte) 0, false);
	}

	public void breakpointReturn() {
		// Clears the returning ip with -1, ending the pending breakpoint return.
		waitingTime = -2L;
		returningIp(-1L);
		setDebugBit((byte) 0, false);
	}

	public void breakpointResolve(Breakpoint breakpoint) {
		// Resolves the breakpoint for this thread, then runs the opcode now at ip.
		breakpoint.resolve(this, this);
		breakpointSwitch(Memories.intMemory[(int) ip >> 2]);
		if (isReturningFromBreakpoint()) {
			breakpointReturn();
		}
		return;
	}

	/**
	 * Executes opcode 202. A step or normal breakpoint at ip is found; one that may not stop, with
	 * no pending return, just runs the original opcode. Unresolved breakpoints are resolved. A
	 * debuggable thread that stops produces step or breakpoint events and returns, running the
	 * original opcode later; otherwise that opcode runs through breakpointSwitch with events
	 * suppressed, except for athrow.
	 */
	private void breakpoint() {
		S3 vm = S3.INSTANCE;
		long ip = this.ip;
		Breakpoint breakpoint = breakpointStepsAt(ip);
		Breakpoint normalBreakpoint = vm.breakpointAt(ip, this);
		if (breakpoint == null) {
			breakpoint = normalBreakpoint;
		}
		if (breakpoint == null) {
			return;
		}

		boolean returning = isReturningFromBreakpoint();

		if (!breakpoint.mayStop(this) && !returning) {
			breakpointSwitch(breakpoint.operandAtIp(ip));
			return;
		}
		if (breakpoint.isUnresolvedAtIp(ip)) {
			breakpointResolve(breakpoint);
			return;
		}
		if (returning && ip != returningIp()) {
			breakpointReturn();
			return;
		}
		if (S3OptionsManager.verbose(6)) {
			S3Messages.print(SolritroStringSupport.internString("Breakpoint hit["));
			S3Messages.print(ip);
			S3Messages.print(SolritroStringSupport.internString("]: "));
			S3Messages.printlnFree(breakpoint.i2j_toString());
		}
		if (DebugInterface.isDebuggable(this) && !returning) { //jdwp
			if (breakpoint.execute(this)) {
				if (S3.debugIface != null) {
					if (breakpoint.isStep()) {
						breakpointClearSteps(ip);
						S3.debugIface.eventFilter.produceSingleStepEvent(this, ip);
						if (normalBreakpoint != null && !normalBreakpoint.isStep()) {
							S3.debugIface.eventFilter.produceBreakpointEvent(this, ip);
						}
						fireJdwpEvent(breakpoint.operandAtIp(ip));
					} else {
						boolean bpEventFired = S3.debugIface.eventFilter.produceBreakpointEvent(this, ip);
						if (!bpEventFired) {
							breakpointProceed(ip);
						} else {
							fireJdwpEvent(breakpoint.operandAtIp(ip));
						}
					}
				}
			}
			if (S3.debugIface == null) {
				breakpointProceed(ip);
			}
			return;
		}
		if (returning) {
			breakpointReturn();
			if (S3OptionsManager.verbose(6)) {
				S3Messages.print(SolritroStringSupport.internString("==>returning from ip "));
				S3Messages.print(ip);
				S3Messages.println();
			}
		}

		// suppress events while the original opcode runs, except for athrow
		if (breakpoint.operandAtIp(ip) != 191) {
			this.mayNotFireEvents = true;
		}
		breakpointSwitch(breakpoint.operandAtIp(ip));
		this.mayNotFireEvents = false;
		if (breakpoint.isStep()) {
			breakpointClearOneStep(ip);
		}
		return;
	}


    /**
     * Executes one opcode with the same effect as the matching case of run(), for the opcode that
     * a breakpoint replaced. Each case performs one instruction, and an unknown opcode is reported
     * and returns.
     */
    private void breakpointSwitch(int targetip) {
        Processor processor=processor();
        int methods=S3Memories.Methods;

         switch (targetip) {
         case 0: ip+=4; break;
         case 1: push(0); ip+=4; break;
         case 2: push(-1); ip+=4; break;

         case 3: push(0); ip+=4; break;
         case 4: push(1); ip+=4; break;
         case 5: push(2); ip+=4; break;
         case 6: push(3); ip+=4; break;
         case 7: push(4); ip+=4; break;
         case 8: push(5); ip+=4; break;

         case 9: push(0L); ip+=4; break;
         case 10: push(1L); ip+=4; break;

         // float constants as raw bits: 0.0f, 1.0f, 2.0f
         case 11: push(0); ip+=4; break;
         case 12: push(0x3F800000); ip+=4; break;
         case 13: push(0x40000000); ip+=4; break;

         // double constants as raw bits: 0.0, 1.0
         case 14: push(0L);  ip+=4; break;
         case 15: push(0x3FF0000000000000L);  ip+=4; break;

         case 16:
         case 17:
         case 18:
         case 19: push(Memories.intMemory[((int)ip+4)>>2]); ip+=8; break;
         case 266:
         case 267: push(Memories.intMemory[((int)ip+4)>>2]); ip+=8; break;
         case 20: push(Memories.getLong((int)ip+4)); ip+=12; break;
         case 21: push(Memories.intMemory[((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)>>2]); ip+=8; break;
         case 22: push(Memories.getLong((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)); ip+=8; break;
         case 23: push(Memories.intMemory[((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)>>2]); ip+=8; break;
         case 24: push(Memories.getLong((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)); ip+=8; break;
         case 25: push(Memories.intMemory[((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)>>2]); ip+=8; break;

         case 28:
         case 36:
         case 44: push(Memories.intMemory[((int)bp+8-max_locals*4)>>2]); ip+=4; break;
         case 29:
         case 37:
         case 45: push(Memories.intMemory[((int)bp+12-max_locals*4)>>2]); ip+=4; break;
         case 30:
         case 38: push(Memories.getLong((int)bp-max_locals*4)); ip+=4; break;
         case 31:
         case 39: push(Memories.getLong((int)bp+4-max_locals*4)); ip+=4; break;
         case 32:
         case 40: push(Memories.getLong((int)bp+8-max_locals*4)); ip+=4; break;
         case 33:
         case 41: push(Memories.getLong((int)bp+12-max_locals*4)); ip+=4; break;

         case 26:
         case 34:
         case 42: push(Memories.intMemory[((int)bp-max_locals*4)>>2]); ip+=4; break;
         case 27:
         case 35:
         case 43: push(Memories.intMemory[((int)bp+4-max_locals*4)>>2]); ip+=4; break;

         case 46:
         case 48:
         case 50: iaload(); if(bp<=0)return; break;
         case 47:
         case 49: laload(); if(bp<=0)return; break;
         case 51: baload(); if(bp<=0)return; break;
         case 52: caload(); if(bp<=0)return; break;
         case 53: saload(); if(bp<=0)return; break;
         case 54:
         case 56: Memories.intMemory[((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=16; break;
         case 55:
         case 57: Memories.setLong((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4,Memories.getLong((int)sp-4)); sp-=8; ip+=16;break;
         case 58: Memories.intMemory[((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=8; break;
         case 59:
         case 67: Memories.intMemory[((int)bp-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=12; break;
         case 60:
         case 68: Memories.intMemory[((int)bp+4-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=12; break;
         case 61:
         case 69: Memories.intMemory[((int)bp+8-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=12; break;
         case 62:
         case 70: Memories.intMemory[((int)bp+12-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=12; break;
         case 63:
         case 71: Memories.setLong((int)bp-max_locals*4, Memories.getLong((int)sp-4)); sp-=8; ip+=12; break;
         case 64:
         case 72: Memories.setLong((int)bp+4-max_locals*4, Memories.getLong((int)sp-4)); sp-=8; ip+=12; break;
         case 65:
         case 73: Memories.setLong((int)bp+8-max_locals*4, Memories.getLong((int)sp-4)); sp-=8; ip+=12; break;
         case 66:
         case 74: Memories.setLong((int)bp+12-max_locals*4, Memories.getLong((int)sp-4)); sp-=8; ip+=12; break;
         case 75: Memories.intMemory[((int)bp-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=4; break;
         case 76: Memories.intMemory[((int)bp+4-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=4; break;
         case 77: Memories.intMemory[((int)bp+8-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=4; break;
         case 78: Memories.intMemory[((int)bp+12-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=4; break;
         case 79:
         case 81:  iastore(); if(bp<=0) return; break;
         case 80:
         case 82: lastore(); if(bp<=0) return; break;
         case 83: aastore(); if(bp<=0) return; break;
         case 84: bastore(); if(bp<=0) return; break;
         case 85:
         case 86: sastore(); if(bp<=0) return; break;
         case 87:  sp-=4; ip+=4; break;
         case 88:  sp-=8; ip+=4; break;

         case 89: sp+=4; Memories.intMemory[((int)sp)>>2]=Memories.intMemory[((int)sp)-(4)>>2]; ip+=4; break;
         case 90: sp+=4; Memories.intMemory[((int)sp)>>2]=Memories.intMemory[((int)sp)-(4)>>2]; Memories.intMemory[((int)sp)-(4)>>2]=Memories.intMemory[((int)sp)-(8)>>2]; Memories.intMemory[((int)sp)-(8)>>2]=Memories.intMemory[((int)sp)>>2]; ip+=4; break;
         case 91: sp+=4; Memories.intMemory[((int)sp)>>2]=Memories.intMemory[((int)sp)-(4)>>2]; Memories.intMemory[((int)sp)-(4)>>2]=Memories.intMemory[((int)sp)-(8)>>2]; Memories.intMemory[((int)sp)-(8)>>2]=Memories.intMemory[((int)sp)-(12)>>2]; Memories.intMemory[((int)sp)-(12)>>2]=Memories.intMemory[((int)sp)>>2]; ip+=4; break;
         case 92: sp+=4; Memories.intMemory[((int)sp)>>2]=Memories.intMemory[((int)sp)-8>>2]; sp+=4; Memories.intMemory[((int)sp)>>2]=Memories.intMemory[((int)sp)-8>>2]; ip+=4; break;
         case 93: sp+=8; Memories.intMemory[((int)sp)>>2]=Memories.intMemory[((int)sp)-8>>2]; Memories.intMemory[((int)sp)-(4)>>2]=Memories.intMemory[((int)sp)-(12)>>2]; Memories.intMemory[((int)sp)-(8)>>2]=Memories.intMemory[((int)sp)-(16)>>2]; Memories.intMemory[((int)sp)-(12)>>2]=Memories.intMemory[((int)sp)>>2]; Memories.intMemory[((int)sp)-(16)>>2]=Memories.intMemory[((int)sp)-(4)>>2]; ip+=4; break;
         case 94: sp+=8; Memories.intMemory[((int)sp)>>2]=Memories.intMemory[((int)sp)-8>>2]; Memories.intMemory[((int)sp)-(4)>>2]=Memories.intMemory[((int)sp)-(12)>>2]; Memories.intMemory[((int)sp)-(8)>>2]=Memories.intMemory[((int)sp)-(16)>>2]; Memories.intMemory[((int)sp)-(12)>>2]=Memories.intMemory[((int)sp)-(20)>>2]; Memories.intMemory[((int)sp)-(16)>>2]=Memories.intMemory[((int)sp)>>2]; Memories.intMemory[((int)sp)-(20)>>2]=Memories.intMemory[((int)sp)-(4)>>2]; ip+=4; break;
         case 95: {int swp=Memories.intMemory[((int)sp)-4>>2];Memories.intMemory[((int)sp)-4>>2]=Memories.intMemory[((int)sp)>>2];Memories.intMemory[((int)sp)>>2]=swp;} ip+=4; break;

         case 96: sp-=4; Memories.intMemory[((int)sp)>>2]+=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 97: sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)+Memories.getLong((int)sp+4)); ip+=4; break;
         case 98: Memories.intMemory[((int)sp)-(4)>>2]=solriTro.lang.Float.floatToIntBits(solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)-(4)>>2])+solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)>>2])); sp-=4; ip+=4; break;
         case 99: Memories.setLong((int)sp-12, solriTro.lang.Double.doubleToLongBits(solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-12))+solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-4)))); sp-=8; ip+=4; break;
         case 100: sp-=4; Memories.intMemory[((int)sp)>>2]-=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 101: sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)-Memories.getLong((int)sp+4)); ip+=4; break;
         case 102: Memories.intMemory[((int)sp)-(4)>>2]=solriTro.lang.Float.floatToIntBits(solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)-(4)>>2])- solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)>>2])); sp-=4; ip+=4; break;
         case 103: Memories.setLong((int)sp-12,solriTro.lang.Double.doubleToLongBits(solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-12))-solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-4)))); sp-=8; ip+=4; break;
         case 104: sp-=4; Memories.intMemory[((int)sp)>>2]*=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 105: sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)*Memories.getLong((int)sp+4)); ip+=4; break;
         case 106: Memories.intMemory[((int)sp)-(4)>>2]=solriTro.lang.Float.floatToIntBits(solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)-(4)>>2])*solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)>>2])); sp-=4; ip+=4; break;
         case 107: Memories.setLong((int)sp-12,solriTro.lang.Double.doubleToLongBits(solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-12))*solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-4)))); sp-=8; ip+=4; break;
         case 108: if(Memories.intMemory[((int)sp)>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr); throwJavaException(); if(bp<=0)return; break;} sp-=4; Memories.intMemory[((int)sp)>>2]/=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 109: if(Memories.intMemory[((int)sp)>>2]==0&&Memories.intMemory[((int)sp)-4>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr); throwJavaException(); if(bp<=0)return; break;} sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)/Memories.getLong((int)sp+4)); ip+=4; break;
         case 110: Memories.intMemory[((int)sp)-(4)>>2]=solriTro.lang.Float.floatToIntBits(solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)-(4)>>2])/solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)>>2])); sp-=4; ip+=4; break;
         case 111: Memories.setLong((int)sp-12,solriTro.lang.Double.doubleToLongBits(solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-12))/solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-4)))); sp-=8; ip+=4; break;
         case 112: if(Memories.intMemory[((int)sp)>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr); throwJavaException(); if(bp<=0)return; break;} sp-=4; Memories.intMemory[((int)sp)>>2]%=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 113: if(Memories.intMemory[((int)sp)>>2]==0&&Memories.intMemory[((int)sp)-4>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr); throwJavaException(); if(bp<=0)return; break;} sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)%Memories.getLong((int)sp+4)); ip+=4; break;
         case 114: Memories.intMemory[((int)sp)-(4)>>2]=solriTro.lang.Float.floatToIntBits(solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)-(4)>>2])%solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)>>2])); sp-=4; ip+=4; break;
         case 115: Memories.setLong((int)sp-12,solriTro.lang.Double.doubleToLongBits(solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-12))%solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-4)))); sp-=8; ip+=4; break;
         case 116: Memories.intMemory[((int)sp)>>2]=-Memories.intMemory[((int)sp)>>2]; ip+=8; break;
         case 117: Memories.setLong((int)sp-4,-Memories.getLong((int)sp-4)); ip+=4; break;
         
         case 118: {
            // float bits: zeros and infinities swap sign directly, the canonical NaN stays as is
            int x=Memories.intMemory[((int)sp)>>2];
            switch(x){
               case 0: x=0x80000000;break;
               case 0x80000000: x=0;break;
               case 0x7F800000: x=0xFF800000;break;
               case 0xFF800000: x=0x7F800000;break;
               case 0x7FC00000: break;
               default: x=solriTro.lang.Float.floatToIntBits(-solriTro.lang.Float.intBitsToFloat(x));
            }
            Memories.intMemory[((int)sp)>>2]=x;
         } ip+=4; break;
         
         case 119: {
            // double bits: zeros and infinities swap sign directly, the canonical NaN stays as is
            int spHi=(int)sp-4;
            long y=Memories.getLong(spHi);
            if( y != 0x7FF8000000000000L ) {
                if(y==0) y=Long.MIN_VALUE;
                else if(y==Long.MIN_VALUE) y=0;
                else if(y==0x7FF0000000000000L) y=0xFFF0000000000000L;
                else if(y==0xFFF0000000000000L) y=0x7FF0000000000000L;
                else  y=solriTro.lang.Double.doubleToLongBits(-solriTro.lang.Double.longBitsToDouble(y));
                Memories.setLong(spHi,y);
            }
            ip+=4;
         }  break;
         
         case 120: sp-=4; Memories.intMemory[((int)sp)>>2]<<=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 121: Memories.setLong((int)sp-8,Memories.getLong((int)sp-8)<<Memories.intMemory[((int)sp)>>2]); sp-=4; ip+=4; break;
         case 122: sp-=4; Memories.intMemory[((int)sp)>>2]>>=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 123: Memories.setLong((int)sp-8,Memories.getLong((int)sp-8)>>Memories.intMemory[((int)sp)>>2]); sp-=4; ip+=4; break;
         case 124: sp-=4; Memories.intMemory[((int)sp)>>2]>>>=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 125: Memories.setLong((int)sp-8,Memories.getLong((int)sp-8)>>>Memories.intMemory[((int)sp)>>2]); sp-=4; ip+=4; break;
         case 126: sp-=4; Memories.intMemory[((int)sp)>>2]&=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 127: sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)&Memories.getLong((int)sp+4)); ip+=4; break;
         case 128: sp-=4; Memories.intMemory[((int)sp)>>2]|=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 129: sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)|Memories.getLong((int)sp+4)); ip+=4; break;
         case 130: sp-=4; Memories.intMemory[((int)sp)>>2]^=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 131: sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)^Memories.getLong((int)sp+4)); ip+=4; break;
         case 132: {
            int stackPtr=((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4);
            Memories.intMemory[stackPtr>>2]+=Memories.intMemory[((int)ip+8)>>2];
            ip+=20;
         }  break;
         case 133: i2l(); ip+=4; break;
         case 134: processor.i2f(); ip+=4; break;
         case 135: processor.i2d(); sp+=4; ip+=4; break;
         case 136: l2i(); ip+=4; break;
         case 137: processor.l2f(); sp-=4; ip+=4; break;
         case 138: processor.l2d(); ip+=4; break;
         case 139: {int x=Memories.intMemory[((int)sp)>>2]; if(x==0x7FC00000) Memories.intMemory[((int)sp)>>2]=0; else processor.f2i();} ip+=4; break;
         case 140: {int x=Memories.intMemory[((int)sp)>>2]; if(x==0x7FC00000) Memories.setLong((int)sp,0L); else processor.f2l();} sp+=4; ip+=4; break;
         case 141: processor.f2d(); sp+=4; ip+=4; break;
         case 142: {int x=Memories.intMemory[((int)sp)>>2]; int spHi=((int)sp)-4; if(x==0 && Memories.intMemory[spHi>>2]==0x7FF80000) Memories.intMemory[spHi>>2]=0; else processor.d2i();} sp-=4; ip+=4; break;
         case 143: {int x=Memories.intMemory[((int)sp)>>2]; int spHi=((int)sp)-4; if(x==0 && Memories.intMemory[spHi>>2]==0x7FF80000) Memories.setLong((int)sp-4,0L); else processor.d2l();} ip+=4; break;
         case 144: processor.d2f(); sp-=4; ip+=4; break;
         case 145:
         case 238: i2b(); ip+=4; break;
         case 146:
         case 239: i2c(); ip+=4; break;
         case 147:
         case 240: i2s(); ip+=4; break;
         case 148: lcmp(); ip+=4; break;
         case 149: processor.fcmpl(); sp-=4; ip+=4; break;
         case 150: processor.fcmpg(); sp-=4; ip+=4; break;
         case 151: processor.dcmpl(); sp-=12; ip+=4; break;
         case 152: processor.dcmpg(); sp-=12; ip+=4; break;
         case 153: 
         case 198: if(Memories.intMemory[((int)sp)>>2]==0){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=4; break;
         case 154: 
         case 199: if(Memories.intMemory[((int)sp)>>2]!=0){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=4; break;
         case 155: if(Memories.intMemory[((int)sp)>>2]<0){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=4; break;
         case 156: if(Memories.intMemory[((int)sp)>>2]>=0){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=4; break;
         case 157: if(Memories.intMemory[((int)sp)>>2]>0){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=4; break;
         case 158: if(Memories.intMemory[((int)sp)>>2]<=0){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=4; break;
         case 159: 
         case 165: if(Memories.intMemory[((int)sp)>>2]==Memories.intMemory[((int)sp)-4>>2]){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=8; break;
         case 160: 
         case 166: if(Memories.intMemory[((int)sp)>>2]!=Memories.intMemory[((int)sp)-4>>2]){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=8; break;
         case 161: if(Memories.intMemory[((int)sp)>>2]>Memories.intMemory[((int)sp)-4>>2]){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=8; break;
         case 162: if(Memories.intMemory[((int)sp)>>2]<=Memories.intMemory[((int)sp)-4>>2]){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=8; break;
         case 163: if(Memories.intMemory[((int)sp)>>2]<Memories.intMemory[((int)sp)-4>>2]){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=8; break;
         case 164: if(Memories.intMemory[((int)sp)>>2]>=Memories.intMemory[((int)sp)-4>>2]){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=8; break;
         case 167: ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); break;
         case 168 : {  //jsr
            int objectClassID=getLoader().getRootClassId();
            int javaObjPtr= allocateObject( getLoader().langObjectClass().size, objectClassID);
            if(exceptionObject!=0){throwJavaException(); if(bp<=0)return; break;}
            Memories.intMemory[javaObjPtr+8>>2]=(int)ip+8;
            push(javaObjPtr);
            ip=S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]);
         } break;
         case 169 : {  //ret
            int javaObjPtr=Memories.intMemory[((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)>>2];
            ip= S3Memories.securePtr(Memories.intMemory[javaObjPtr+8>>2]);
         } break;
         case 170:  tableswitch(); break;
         case 171:  lookupswitch(); break;
         case 172:
         case 174:
         case 176:  //[ireturn,areturn]
               synchronizationPoint(); 
               return_(max_locals*4,4); if(bp<=0)return; break;
         case 173:
         case 175:    //[lreturn,dreturn]
               synchronizationPoint(); 
               return_(max_locals*4,8); if(bp<=0)return; break;
         case 177:  synchronizationPoint();  return_(max_locals*4,0); if(bp<=0)return; break; //[return]
               
         case 178:
         case 263: synchronizationPoint();  getstatic(false); if(bp<=0)return; break;
         case 179: 
         case 275: synchronizationPoint();  putstatic(false);  if(bp<=0)return;  break;
         case 180:
         case 262: getfield(4);  if(bp<=0)return; break;
         case 181: 
         case 274: putfield(4);  if(bp<=0)return; break;
         case 182: synchronizationPoint(); if(!throwExternalException()) invokevirtual();   if(bp<=0)return;  break;
         case 183: synchronizationPoint(); if(!throwExternalException()) invokespecial();   if(bp<=0)return;  break;
         case 184: synchronizationPoint(); if(!throwExternalException()) invokestatic();    if(bp<=0)return;  break;
         case 185: synchronizationPoint(); if(!throwExternalException()) invokeinterface(); if(bp<=0)return;  break;
         case 187: synchronizationPoint();   new_();  if(bp<=0)return;  break;
         case 188:
         case 189:synchronizationPoint();  anewarray();  if(bp<=0)return;  break;
         case 190: arraylength();    if(bp<=0)return;  break;
         case 191: athrow(); if(bp<=0)return; break;
         case 192: checkcast();   if(bp<=0)return; break;
         case 193: instanceof_(); if(bp<=0)return; break;
         case 194: synchronizationPoint(); if(!throwExternalException()) monitorenter(); if(bp<=0)return; break;
         case 195: monitorexit();  if(bp<=0)return; throwExternalException(); if(bp<=0)return; break;
         case 197: synchronizationPoint();  multianewarray();  if(bp<=0)return;  break;
         case 202: breakpoint();  if(bp<=0)return; break;
         case 211: i2ub(); ip+=4;  break;
         case 212: {int x=Memories.intMemory[((int)sp)>>2]; if(x==0x7FC00000) Memories.intMemory[((int)sp)>>2]=0; else processor.f2ui();} ip+=4;  break;
         case 213: {int x=Memories.intMemory[((int)sp)>>2]; if(x==0x7FC00000) Memories.setLong((int)sp,0L); else processor.f2ul();} sp+=4; ip+=4; break;
         case 214:{int x=Memories.intMemory[((int)sp)>>2]; int spHi=((int)sp)-4; if(x==0 && Memories.intMemory[spHi>>2]==0x7FF80000) Memories.intMemory[spHi>>2]=0; else processor.d2ui();} sp-=4; ip+=4;  break;
         case 215:{int x=Memories.intMemory[((int)sp)>>2]; int spHi=((int)sp)-4; if(x==0 && Memories.intMemory[spHi>>2]==0x7FF80000) Memories.setLong((int)sp-4,0L); else processor.d2ul();} ip+=4;  break;
         case 216: ui2l();  ip+=4;  break;
         case 217: processor.ui2f();  ip+=4;  break;
         case 218: processor.ui2d();  sp+=4; ip+=4;  break;
         case 219: processor.ul2f();  sp-=4; ip+=4;  break;
         case 220: processor.ul2d();  ip+=4;  break;
         case 221: uicmp();  ip+=4;  break;
         case 222: ulcmp();  ip+=4;  break;
         case 223: if(Memories.intMemory[((int)sp)>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr); throwJavaException(); if(bp<=0)return; break;} processor.uidiv(Memories.intMemory[((int)ip+4)>>2]); sp-=4; ip+=8; break;
         case 224: if(Memories.intMemory[((int)sp)>>2]==0&&Memories.intMemory[((int)sp)-4>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr); throwJavaException(); if(bp<=0)return; break;} processor.uldiv(); sp-=8; ip+=4; break;
         case 225: if(Memories.intMemory[((int)sp)>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr);  throwJavaException(); if(bp<=0) return; break;} processor.uirem(Memories.intMemory[((int)ip+4)>>2]); sp-=4; ip+=8;  break;
         case 226: if(Memories.intMemory[((int)sp)>>2]==0&&Memories.intMemory[((int)sp)-4>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr); throwJavaException(); if(bp<=0)return; break;} processor.ulrem(); sp-=8; ip+=4;  break;
         case 227: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]>0) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=4; break; } if(bp<=0) return; break;
         case 228: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]<=0) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=4; break; } if(bp<=0) return; break;
         case 229: 
         case 230: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]==Memories.intMemory[((int)sp)-4>>2]) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=8; break; } if(bp<=0) return; break;
         case 231: 
         case 232: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]!=Memories.intMemory[((int)sp)-4>>2]) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=8; break;} if(bp<=0) return; break;
         case 233: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]>Memories.intMemory[((int)sp)-4>>2]) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=8; break;} if(bp<=0) return; break;
         case 234: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]<=Memories.intMemory[((int)sp)-4>>2]) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=8; break;} if(bp<=0) return; break;
         case 235: synchronizationPoint(); if(!throwExternalException()) {if(Memories.intMemory[((int)sp)>>2]<Memories.intMemory[((int)sp)-4>>2]) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=8; break;} if(bp<=0) return; break;
         case 236: synchronizationPoint(); if(!throwExternalException()) {if(Memories.intMemory[((int)sp)>>2]>=Memories.intMemory[((int)sp)-4>>2]) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=8; break;} if(bp<=0) return; break;
         case 237 :  synchronizationPoint(); if(!throwExternalException()) { ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; break; } if(bp<=0) return; break; //goto2
         case 256: put_ranged_field();  if(bp<=0)return; break;
         case 257: put_ranged_field2();  if(bp<=0)return; break;
         case 258: synchronizationPoint();  getstatic(true); if(bp<=0)return; break;
         case 259: synchronizationPoint();  putstatic(true);  if(bp<=0)return;  break;
         case 260: getfield(8);  if(bp<=0)return; break;
         case 261: putfield(8);  if(bp<=0)return; break;
         case 268: 
         case 269: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]==0) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=4; break;} if(bp<=0) return; break;
         case 270: 
         case 271: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]!=0) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=4; break;} if(bp<=0) return; break;
         case 272: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]<0) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=4; break;} if(bp<=0) return; break;
         case 273: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]>=0) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=4; break;} if(bp<=0) return; break;
         case 276: 
         case 277: {
            int reifiedJavaTypePtr=Memories.intMemory[((int)ip+4)>>2];
            push(Memories.intMemory[reifiedJavaTypePtr>>2]);
            ip+=8;
         }  break;
          default: undefinedOPcode((Memories.intMemory[((int)ip)>>2]));
          if(bp<=0)return;
          return;
     }//switch
  }
	public void blockingOperationOn () {
        // The flag and the scheduler both record that the thread is blocked; Off also waits for a
        // running GC before the thread touches the heap again.
        isOnBlockingOp = true;
        S3Scheduler.Scheduler.blockingOperationOn (this);
    }
    public void blockingOperationOff () {
        isOnBlockingOp = false;
        waitForGCEnd ();
        S3Scheduler.Scheduler.blockingOperationOff (this);
    }
	// the exception is pinned while the stack trace is built
	public int fillInStackTrace (final int exception) {
		final int exceptionHandle = NativeInterface.pin (exception);
		final int array = getStackTrace ();
		final int ret = NativeInterface.pinnedObject (exceptionHandle);
		NativeInterface.releasePin (exceptionHandle);
		// The array is stored in word 76 of the exception, where exceptionDescribe and
		// classInitializeError read it.
		Memories.intMemory[ret + 76 >> 2] = array;
		return ret;
	}
    // trace to array of IP
    public int getStackTrace () {
    	// Preemption is suspended while frames are counted and copied, so the count and the copy
    	// see the same chain.
    	OS.suspendOSPreemption();
        int nb_ips = nbStackFrame (bp);
        int ips = SolritroRuntimeSupport.allocateArrayNoInit (nb_ips, 8);
	    grabIPs___3J (ips);
	    OS.resumeOSPreemption();
	    int a = allocateAndFillIpTrace (ips, nb_ips);
	    SolritroRuntimeSupport.free (ips);
        return a;
    }
    public int allocateAndFillIpTrace (final int ips, final int nb_ips) {
        // Element type -10 holds ints, so each long ip is truncated to 32 bits; exceptionDescribe
        // widens them back as unsigned.
        final int array = NativeInterface.newArray (getLoader(), -10, nb_ips, 0);
        if (array == 0) {
        	return 0;
        }
        int i = -1;
        while (++i < nb_ips) {
        	NativeInterface.putIntValueIntoArrayAtIndex (array, i, -10, (int)Memories.getLong (ips+i*8));
        }
        return array;
    }  
    public boolean throwExternalException () {
    	// Returns true when an external exception was raised and unwound, telling the opcode not
    	// to run.
    	final boolean b = setExternalException ();
    	if (b) {
    		throwJavaException ();
    	}
    	return b;
    }
	public boolean setExternalException () {
		// A pending external exception waits while this thread holds monitors, unless
		// hardExternalException is set. When raised it gets the current stack trace, becomes
		// pending, and event 1 is cleared.
		if ( externalException == 0 || ( nbMonitorsTaken != 0 && hardExternalException == false ) ) {
			return false;
		}
			fillInStackTrace (externalException); // put the stack trace into the exception object
			throw_ (externalException);
			clearEvent (1);
			externalException = 0;
		return true;
	}
	private void checkInvokeLimit () {
        // nbInv is the counter's value before the increment, and stopOnEvalLimit runs whenever it
        // is positive.
        final long nbInv = S3.EvalNbInkove ++;
        if (nbInv > 0) {
        	S3.stopOnEvalLimit (this);
        }
	}
	public void copyOfArrayOfReferences (final int source, final int sourceOffset, final int target,
			final int targetOffset, final int length, final int eltstype, final Type targetEltsType) {
		int i, inc, stop;
		if (sourceOffset < targetOffset) {
			i = length; 
			inc = -1;
			stop = 0;
		}
		else {
			i = -1;
			inc = +1;
			stop = length - 1;
		}
		while (i != stop) {
			i += inc;
            final int value = NativeInterface.getIntValueFromArrayAtIndex (source, i+sourceOffset, eltstype);
			if (value != 0 ) {
				final Type eltType = NativeInterface.getTypeFromId (Memories.intMemory[value + 4 >> 2]);
				if (eltType.checkcast (targetEltsType) == false) {
					throwNew (getLoader(), SolritroStringSupport.internString ("java/lang/ArrayStoreException"), 0);
					return;
				}
			}
            NativeInterface.putIntValueIntoArrayAtIndex (target, i+targetOffset, eltstype, value);
		}
	}
	public static void freeInterpretor () {
		// Releases the division-by-zero message allocated by i2j_clinitCall.
		SolritroRuntimeSupport.free (ERROR_DIV);
	}
	@Override
	public solriTro.lang.String getName () {
		// A thread without a Java object gets a fixed name; otherwise the name comes from word 80
		// of the thread object.
		if (applicationThread == 0) {
			return new solriTro.lang.String (SolritroStringSupport.internString ("no name"));
		}
		return NativeInterface.javaStringToNativeString (Memories.intMemory[applicationThread + 80 >> 2]);
	}
	public void cleanJavaErrorAfterCallMethod () {
		// Discards an exception left by a native call, printing it first at verbosity 7.
		if (exceptionCheck ()) {
			if (S3OptionsManager.verbose (7)) {
				exceptionDescribe ();
			}
			exceptionClear ();
		}
	}
	public void clearPendingException () {
		exceptionObject = 0;
	}
	private void initializeWellKnownTypeClinit (final solriTro.lang.String typeStr) {
		// The byte buffer is freed even if the lookup throws, and the class is initialized only
		// when it still needs it.
		final int bytes = typeStr.toByteArray ();
		final int typeName;
		try {
			typeName = getLoader().symbols.getByteArrayIndex___3BII (bytes, 0, 
					Memories.intMemory[bytes - 4 >> 2]);
		}
		finally {
			SolritroRuntimeSupport.free (bytes);
		}
		final Type type = getLoader().lookForAnyTypeNamed (typeName, true);
		if (type.needsInitialization ()) {
			classInitialize (type);
		}
	} 
	public static void i2j_clinitCall () {
		// Static setup: allocates the division-by-zero message and resets methodsPtr to -1.
		ERROR_DIV = SolritroRuntimeSupport.allocateArray (new char[]{'D', 'i', 'v', 'i', 's', 'i', 'o', 'n', ' ', 'b', 'y',
				' ', 'z', 'e', 'r', 'o'});
		methodsPtr = -1;
	}
}
