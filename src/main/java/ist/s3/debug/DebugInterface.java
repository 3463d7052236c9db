/*
 * Bridges the interpreter and a JDWP debugger back end. It resolves the addresses of the event
 * dispatcher's produce*Event methods, sends filtered events to a dispatcher object, and suspends
 * and resumes interpreter threads. It also reads and writes locals, fields and array elements,
 * pops frames and runs method invocations for the debugger. Objects reach the debugger as integer
 * handles from the allocator's debuggerHandles table, and getObjectAtHandleNoError turns them back
 * into addresses, usually after one of the isValid* checks. Stack access goes through one shared
 * StackInspector that is reinitialized on each call, and nothing is sent until holdEvents(false),
 * which also triggers the one-time method lookup.
 */
package ist.s3.debug;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import solritro.os.Monitor;

import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.debug.event.JDWPEvent;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.ArrayS3;
import ist.s3.load.Classfile;
import ist.s3.load.FieldInfo;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Scheduler;
import ist.s3.tool.StackInspector;
import ist.s3.tool.StackInspectorFrame;

/**
 * One instance carries the per-session settings and the event filter; everything else is static
 * and works directly on interpreter threads, raw memory and debugger handles.
 */
public class DebugInterface extends solriTro.lang.Object {
    /**
     * Created in the constructor with a back reference to this instance, and set to null by
     * dispose().
     */
    public EventFilter eventFilter;
    /**
     * When true, startDebugInterface suspends every alive debuggable thread right after posting
     * the start events.
     */
    public boolean suspendAtFirst;
    /**
     * Starts true, so produceEvents returns without sending anything until holdEvents(false) is
     * called.
     */
    private boolean holdEvents = true;
    public boolean vmIsServer;
    public int bindPort;
    public int bindAddress;
    /**
     * Shared by every caller of stackInspector(). Its name matches the class, so inside this class
     * a bare StackInspector in an expression means this field, while new StackInspector() names
     * the type.
     */
    private static StackInspector StackInspector;
    /**
     * Number of long slots getFramesByThread writes for each frame record.
     */
    public static final int THREADS_FRAME_WIDTH = 6;
    public static final boolean DEBUG = false;
    
    /**
     * Each stays zero until initializeDefaultSymbols copies MethodInfo.addr from its lookup;
     * holdEvents takes a zero produceBreakpointEvent address to mean the lookup has not run yet.
     */
    public static long EventDispatcher_produceFieldModificationEvent,EventDispatcher_produceFieldAccessEvent,
                    EventDispatcher_produceClassUnloadEvent,EventDispatcher_produceClassPrepareEvent,
                    EventDispatcher_produceThreadDeathEvent,EventDispatcher_produceExceptionEvent,
                    EventDispatcher_produceMethodExitEvent,EventDispatcher_produceMethodEntryEvent,
                    EventDispatcher_produceBreakpointEvent,EventDispatcher_produceSingleStepEvent,
                    EventDispatcher_produceThreadStartEvent,EventDispatcher_produceVMDeathEvent,
                    EventDispatcher_produceVMStartEvent; // addresses of the event dispatcher's produce*Event methods

    /**
     * Builds the event filter around this instance; holdEvents keeps its initial true.
     */
    public DebugInterface() {
        eventFilter = new EventFilter(this);
        vmIsServer = true;
    }

    /**
     * Looks up each produce*Event method of the debugger loader's event dispatcher class by name
     * and descriptor, and stores its address in the matching static field. Both strings are
     * written as 2-byte chars into one buffer borrowed from the symbol table, then turned into
     * symbol ids with getCharArrayIndex___3CII before the buffer is reused. The args id carries
     * over between blocks, so a block that builds no descriptor looks its method up with the
     * previous signature; reordering the blocks would change which signature each lookup uses.
     */
    public static void initializeDefaultSymbols() {
        SymbolsTable symbols = S3.INSTANCE.symbols;
        Type jtype = NativeInterface.findClass(S3.INSTANCE.debuggerLoader,JavaSymbols.ComIstDebugReqMgrEventEventDispatcher);
        int methodId,args;
        MethodInfo methInfo;
        // Borrowed here and handed back by releaseBuffer at the end; chars sit at even offsets, so
        // char n lives at buffer+2n.
        int buffer = symbols.getBuffer();
        Memories.setChar(buffer + 0, 'p');
        Memories.setChar(buffer + 2, 'r');
        Memories.setChar(buffer + 4, 'o');
        Memories.setChar(buffer + 6, 'd');
        Memories.setChar(buffer + 8, 'u');
        Memories.setChar(buffer + 10, 'c');
        Memories.setChar(buffer + 12, 'e');
        Memories.setChar(buffer + 14, 'V');
        Memories.setChar(buffer + 16, 'M');
        Memories.setChar(buffer + 18, 'S');
        Memories.setChar(buffer + 20, 't');
        Memories.setChar(buffer + 22, 'a');
        Memories.setChar(buffer + 24, 'r');
        Memories.setChar(buffer + 26, 't');
        Memories.setChar(buffer + 28, 'E');
        Memories.setChar(buffer + 30, 'v');
        Memories.setChar(buffer + 32, 'e');
        Memories.setChar(buffer + 34, 'n');
        Memories.setChar(buffer + 36, 't');
        methodId = symbols.getCharArrayIndex___3CII(buffer, 0, 19); // produceVMStartEvent
        Memories.setChar(buffer + 0, '(');
        Memories.setChar(buffer + 2, 'I');
        Memories.setChar(buffer + 4, 'I');
        Memories.setChar(buffer + 6, 'I');
        Memories.setChar(buffer + 8, ')');
        Memories.setChar(buffer + 10, 'V');
        // Descriptor (III)V, six chars; produceClassUnloadEvent below reuses it.
        args = symbols.getCharArrayIndex___3CII(buffer, 0, 6);
        
        methInfo = NativeInterface.getMethod(jtype, methodId, args);
        EventDispatcher_produceVMStartEvent = methInfo.addr;
        
        Memories.setChar(buffer + 0, 'p');
        Memories.setChar(buffer + 2, 'r');
        Memories.setChar(buffer + 4, 'o');
        Memories.setChar(buffer + 6, 'd');
        Memories.setChar(buffer + 8, 'u');
        Memories.setChar(buffer + 10, 'c');
        Memories.setChar(buffer + 12, 'e');
        Memories.setChar(buffer + 14, 'C');
        Memories.setChar(buffer + 16, 'l');
        Memories.setChar(buffer + 18, 'a');
        Memories.setChar(buffer + 20, 's');
        Memories.setChar(buffer + 22, 's');
        Memories.setChar(buffer + 24, 'U');
        Memories.setChar(buffer + 26, 'n');
        Memories.setChar(buffer + 28, 'l');
        Memories.setChar(buffer + 30, 'o');
        Memories.setChar(buffer + 32, 'a');
        Memories.setChar(buffer + 34, 'd');
        Memories.setChar(buffer + 36, 'E');
        Memories.setChar(buffer + 38, 'v');
        Memories.setChar(buffer + 40, 'e');
        Memories.setChar(buffer + 42, 'n');
        Memories.setChar(buffer + 44, 't');
        methodId = symbols.getCharArrayIndex___3CII(buffer, 0, 23); // produceClassUnloadEvent
        
        // No descriptor is rebuilt in this block, so produceClassUnloadEvent is looked up with the
        // (III)V id left by the VM start block.
        methInfo = NativeInterface.getMethod(jtype, methodId, args);
        EventDispatcher_produceClassUnloadEvent = methInfo.addr;
        
        Memories.setChar(buffer + 0, 'p');
        Memories.setChar(buffer + 2, 'r');
        Memories.setChar(buffer + 4, 'o');
        Memories.setChar(buffer + 6, 'd');
        Memories.setChar(buffer + 8, 'u');
        Memories.setChar(buffer + 10, 'c');
        Memories.setChar(buffer + 12, 'e');
        Memories.setChar(buffer + 14, 'V');
        Memories.setChar(buffer + 16, 'M');
        Memories.setChar(buffer + 18, 'D');
        Memories.setChar(buffer + 20, 'e');
        Memories.setChar(buffer + 22, 'a');
        Memories.setChar(buffer + 24, 't');
        Memories.setChar(buffer + 26, 'h');
        Memories.setChar(buffer + 28, 'E');
        Memories.setChar(buffer + 30, 'v');
        Memories.setChar(buffer + 32, 'e');
        Memories.setChar(buffer + 34, 'n');
        Memories.setChar(buffer + 36, 't');
        methodId = symbols.getCharArrayIndex___3CII(buffer, 0, 19); // produceVMDeathEvent
        Memories.setChar(buffer + 0, '(');
        Memories.setChar(buffer + 2, 'I');
        Memories.setChar(buffer + 4, 'I');
        Memories.setChar(buffer + 6, ')');
        Memories.setChar(buffer + 8, 'V');
        // Descriptor (II)V, five chars; the next block replaces it.
        args = symbols.getCharArrayIndex___3CII(buffer, 0, 5);
        
        methInfo = NativeInterface.getMethod(jtype, methodId, args);
        EventDispatcher_produceVMDeathEvent = methInfo.addr;
        
        Memories.setChar(buffer + 0, 'p');
        Memories.setChar(buffer + 2, 'r');
        Memories.setChar(buffer + 4, 'o');
        Memories.setChar(buffer + 6, 'd');
        Memories.setChar(buffer + 8, 'u');
        Memories.setChar(buffer + 10, 'c');
        Memories.setChar(buffer + 12, 'e');
        Memories.setChar(buffer + 14, 'T');
        Memories.setChar(buffer + 16, 'h');
        Memories.setChar(buffer + 18, 'r');
        Memories.setChar(buffer + 20, 'e');
        Memories.setChar(buffer + 22, 'a');
        Memories.setChar(buffer + 24, 'd');
        Memories.setChar(buffer + 26, 'S');
        Memories.setChar(buffer + 28, 't');
        Memories.setChar(buffer + 30, 'a');
        Memories.setChar(buffer + 32, 'r');
        Memories.setChar(buffer + 34, 't');
        Memories.setChar(buffer + 36, 'E');
        Memories.setChar(buffer + 38, 'v');
        Memories.setChar(buffer + 40, 'e');
        Memories.setChar(buffer + 42, 'n');
        Memories.setChar(buffer + 44, 't');
        // Symbol id for produceThreadStartEvent, 23 chars.
        methodId = symbols.getCharArrayIndex___3CII(buffer, 0, 23); 
        Memories.setChar(buffer + 0, '(');
        Memories.setChar(buffer + 2, 'I');
        Memories.setChar(buffer + 4, 'I');
        Memories.setChar(buffer + 6, 'I');
        Memories.setChar(buffer + 8, ')');
        Memories.setChar(buffer + 10, 'V');
        // (III)V again; the thread death lookup below keeps this id.
        args = symbols.getCharArrayIndex___3CII(buffer, 0, 6);
        
        methInfo = NativeInterface.getMethod(jtype, methodId, args);
        EventDispatcher_produceThreadStartEvent = methInfo.addr;
        
        Memories.setChar(buffer + 0, 'p');
        Memories.setChar(buffer + 2, 'r');
        Memories.setChar(buffer + 4, 'o');
        Memories.setChar(buffer + 6, 'd');
        Memories.setChar(buffer + 8, 'u');
        Memories.setChar(buffer + 10, 'c');
        Memories.setChar(buffer + 12, 'e');
        Memories.setChar(buffer + 14, 'T');
        Memories.setChar(buffer + 16, 'h');
        Memories.setChar(buffer + 18, 'r');
        Memories.setChar(buffer + 20, 'e');
        Memories.setChar(buffer + 22, 'a');
        Memories.setChar(buffer + 24, 'd');
        Memories.setChar(buffer + 26, 'D');
        Memories.setChar(buffer + 28, 'e');
        Memories.setChar(buffer + 30, 'a');
        Memories.setChar(buffer + 32, 't');
        Memories.setChar(buffer + 34, 'h');
        Memories.setChar(buffer + 36, 'E');
        Memories.setChar(buffer + 38, 'v');
        Memories.setChar(buffer + 40, 'e');
        Memories.setChar(buffer + 42, 'n');
        Memories.setChar(buffer + 44, 't');
        // Symbol id for produceThreadDeathEvent; its lookup reuses the (III)V args id from the
        // thread start block.
        methodId = symbols.getCharArrayIndex___3CII(buffer, 0, 23); 
        methInfo = NativeInterface.getMethod(jtype, methodId, args);
        EventDispatcher_produceThreadDeathEvent = methInfo.addr;
        
        Memories.setChar(buffer + 0, 'p');
        Memories.setChar(buffer + 2, 'r');
        Memories.setChar(buffer + 4, 'o');
        Memories.setChar(buffer + 6, 'd');
        Memories.setChar(buffer + 8, 'u');
        Memories.setChar(buffer + 10, 'c');
        Memories.setChar(buffer + 12, 'e');
        Memories.setChar(buffer + 14, 'S');
        Memories.setChar(buffer + 16, 'i');
        Memories.setChar(buffer + 18, 'n');
        Memories.setChar(buffer + 20, 'g');
        Memories.setChar(buffer + 22, 'l');
        Memories.setChar(buffer + 24, 'e');
        Memories.setChar(buffer + 26, 'S');
        Memories.setChar(buffer + 28, 't');
        Memories.setChar(buffer + 30, 'e');
        Memories.setChar(buffer + 32, 'p');
        Memories.setChar(buffer + 34, 'E');
        Memories.setChar(buffer + 36, 'v');
        Memories.setChar(buffer + 38, 'e');
        Memories.setChar(buffer + 40, 'n');
        Memories.setChar(buffer + 42, 't');
        methodId = symbols.getCharArrayIndex___3CII(buffer, 0, 22);

        Memories.setChar(buffer + 0, '(');
        Memories.setChar(buffer + 2, 'I');
        Memories.setChar(buffer + 4, 'I');
        Memories.setChar(buffer + 6, 'B');
        Memories.setChar(buffer + 8, 'I');
        Memories.setChar(buffer + 10, 'I');
        Memories.setChar(buffer + 12, 'I');
        Memories.setChar(buffer + 14, 'J');
        Memories.setChar(buffer + 16, 'I');
        Memories.setChar(buffer + 18, ')');
        Memories.setChar(buffer + 20, 'V');
        // Descriptor (IIBIIIJI)V, eleven chars; the method exit, method entry and breakpoint
        // lookups below all reuse this id.
        args = symbols.getCharArrayIndex___3CII(buffer, 0, 11);
        
        methInfo = NativeInterface.getMethod(jtype, methodId, args);
        EventDispatcher_produceSingleStepEvent = methInfo.addr;
        
        Memories.setChar(buffer + 0, 'p');
        Memories.setChar(buffer + 2, 'r');
        Memories.setChar(buffer + 4, 'o');
        Memories.setChar(buffer + 6, 'd');
        Memories.setChar(buffer + 8, 'u');
        Memories.setChar(buffer + 10, 'c');
        Memories.setChar(buffer + 12, 'e');
        Memories.setChar(buffer + 14, 'M');
        Memories.setChar(buffer + 16, 'e');
        Memories.setChar(buffer + 18, 't');
        Memories.setChar(buffer + 20, 'h');
        Memories.setChar(buffer + 22, 'o');
        Memories.setChar(buffer + 24, 'd');
        Memories.setChar(buffer + 26, 'E');
        Memories.setChar(buffer + 28, 'x');
        Memories.setChar(buffer + 30, 'i');
        Memories.setChar(buffer + 32, 't');
        Memories.setChar(buffer + 34, 'E');
        Memories.setChar(buffer + 36, 'v');
        Memories.setChar(buffer + 38, 'e');
        Memories.setChar(buffer + 40, 'n');
        Memories.setChar(buffer + 42, 't');
        methodId = symbols.getCharArrayIndex___3CII(buffer, 0, 22); // produceMethodExitEvent
        
        // Looked up with the single-step descriptor, since no new args id is built here.
        methInfo = NativeInterface.getMethod(jtype, methodId, args);
        EventDispatcher_produceMethodExitEvent = methInfo.addr;
        
        Memories.setChar(buffer + 0, 'p');
        Memories.setChar(buffer + 2, 'r');
        Memories.setChar(buffer + 4, 'o');
        Memories.setChar(buffer + 6, 'd');
        Memories.setChar(buffer + 8, 'u');
        Memories.setChar(buffer + 10, 'c');
        Memories.setChar(buffer + 12, 'e');
        Memories.setChar(buffer + 14, 'M');
        Memories.setChar(buffer + 16, 'e');
        Memories.setChar(buffer + 18, 't');
        Memories.setChar(buffer + 20, 'h');
        Memories.setChar(buffer + 22, 'o');
        Memories.setChar(buffer + 24, 'd');
        Memories.setChar(buffer + 26, 'E');
        Memories.setChar(buffer + 28, 'n');
        Memories.setChar(buffer + 30, 't');
        Memories.setChar(buffer + 32, 'r');
        Memories.setChar(buffer + 34, 'y');
        Memories.setChar(buffer + 36, 'E');
        Memories.setChar(buffer + 38, 'v');
        Memories.setChar(buffer + 40, 'e');
        Memories.setChar(buffer + 42, 'n');
        Memories.setChar(buffer + 44, 't');
        methodId = symbols.getCharArrayIndex___3CII(buffer, 0, 23); // produceMethodEntryEvent
        
        methInfo = NativeInterface.getMethod(jtype, methodId, args);
        EventDispatcher_produceMethodEntryEvent = methInfo.addr;
        
        Memories.setChar(buffer + 0, 'p');
        Memories.setChar(buffer + 2, 'r');
        Memories.setChar(buffer + 4, 'o');
        Memories.setChar(buffer + 6, 'd');
        Memories.setChar(buffer + 8, 'u');
        Memories.setChar(buffer + 10, 'c');
        Memories.setChar(buffer + 12, 'e');
        Memories.setChar(buffer + 14, 'B');
        Memories.setChar(buffer + 16, 'r');
        Memories.setChar(buffer + 18, 'e');
        Memories.setChar(buffer + 20, 'a');
        Memories.setChar(buffer + 22, 'k');
        Memories.setChar(buffer + 24, 'p');
        Memories.setChar(buffer + 26, 'o');
        Memories.setChar(buffer + 28, 'i');
        Memories.setChar(buffer + 30, 'n');
        Memories.setChar(buffer + 32, 't');
        Memories.setChar(buffer + 34, 'E');
        Memories.setChar(buffer + 36, 'v');
        Memories.setChar(buffer + 38, 'e');
        Memories.setChar(buffer + 40, 'n');
        Memories.setChar(buffer + 42, 't');
        methodId = symbols.getCharArrayIndex___3CII(buffer, 0, 22); // produceBreakpointEvent
        
        methInfo = NativeInterface.getMethod(jtype, methodId, args);
        EventDispatcher_produceBreakpointEvent = methInfo.addr;
        
        Memories.setChar(buffer + 0, 'p');
        Memories.setChar(buffer + 2, 'r');
        Memories.setChar(buffer + 4, 'o');
        Memories.setChar(buffer + 6, 'd');
        Memories.setChar(buffer + 8, 'u');
        Memories.setChar(buffer + 10, 'c');
        Memories.setChar(buffer + 12, 'e');
        Memories.setChar(buffer + 14, 'F');
        Memories.setChar(buffer + 16, 'i');
        Memories.setChar(buffer + 18, 'e');
        Memories.setChar(buffer + 20, 'l');
        Memories.setChar(buffer + 22, 'd');
        Memories.setChar(buffer + 24, 'M');
        Memories.setChar(buffer + 26, 'o');
        Memories.setChar(buffer + 28, 'd');
        Memories.setChar(buffer + 30, 'i');
        Memories.setChar(buffer + 32, 'f');
        Memories.setChar(buffer + 34, 'i');
        Memories.setChar(buffer + 36, 'c');
        Memories.setChar(buffer + 38, 'a');
        Memories.setChar(buffer + 40, 't');
        Memories.setChar(buffer + 42, 'i');
        Memories.setChar(buffer + 44, 'o');
        Memories.setChar(buffer + 46, 'n');
        Memories.setChar(buffer + 48, 'E');
        Memories.setChar(buffer + 50, 'v');
        Memories.setChar(buffer + 52, 'e');
        Memories.setChar(buffer + 54, 'n');
        Memories.setChar(buffer + 56, 't');
        methodId = symbols.getCharArrayIndex___3CII(buffer, 0, 29); // produceFieldModificationEvent
        Memories.setChar(buffer + 0, '(');
        Memories.setChar(buffer + 2, 'I');
        Memories.setChar(buffer + 4, 'I');
        Memories.setChar(buffer + 6, 'B');
        Memories.setChar(buffer + 8, 'I');
        Memories.setChar(buffer + 10, 'I');
        Memories.setChar(buffer + 12, 'I');
        Memories.setChar(buffer + 14, 'J');
        Memories.setChar(buffer + 16, 'B');
        Memories.setChar(buffer + 18, 'I');
        Memories.setChar(buffer + 20, 'I');
        Memories.setChar(buffer + 22, 'B');
        Memories.setChar(buffer + 24, 'I');
        Memories.setChar(buffer + 26, 'B');
        Memories.setChar(buffer + 28, 'J');
        Memories.setChar(buffer + 30, 'I');
        Memories.setChar(buffer + 32, ')');
        Memories.setChar(buffer + 34, 'V');
        // Descriptor (IIBIIIJBIIBIBJI)V, eighteen chars.
        args = symbols.getCharArrayIndex___3CII(buffer, 0, 18);
        methInfo = NativeInterface.getMethod(jtype, methodId, args);
        EventDispatcher_produceFieldModificationEvent = methInfo.addr;
        
        Memories.setChar(buffer + 0, 'p');
        Memories.setChar(buffer + 2, 'r');
        Memories.setChar(buffer + 4, 'o');
        Memories.setChar(buffer + 6, 'd');
        Memories.setChar(buffer + 8, 'u');
        Memories.setChar(buffer + 10, 'c');
        Memories.setChar(buffer + 12, 'e');
        Memories.setChar(buffer + 14, 'F');
        Memories.setChar(buffer + 16, 'i');
        Memories.setChar(buffer + 18, 'e');
        Memories.setChar(buffer + 20, 'l');
        Memories.setChar(buffer + 22, 'd');
        Memories.setChar(buffer + 24, 'A');
        Memories.setChar(buffer + 26, 'c');
        Memories.setChar(buffer + 28, 'c');
        Memories.setChar(buffer + 30, 'e');
        Memories.setChar(buffer + 32, 's');
        Memories.setChar(buffer + 34, 's');
        Memories.setChar(buffer + 36, 'E');
        Memories.setChar(buffer + 38, 'v');
        Memories.setChar(buffer + 40, 'e');
        Memories.setChar(buffer + 42, 'n');
        Memories.setChar(buffer + 44, 't');
        methodId = symbols.getCharArrayIndex___3CII(buffer, 0, 23); // produceFieldAccessEvent
        Memories.setChar(buffer + 0, '(');
        Memories.setChar(buffer + 2, 'I');
        Memories.setChar(buffer + 4, 'I');
        Memories.setChar(buffer + 6, 'B');
        Memories.setChar(buffer + 8, 'I');
        Memories.setChar(buffer + 10, 'I');
        Memories.setChar(buffer + 12, 'I');
        Memories.setChar(buffer + 14, 'J');
        Memories.setChar(buffer + 16, 'B');
        Memories.setChar(buffer + 18, 'I');
        Memories.setChar(buffer + 20, 'I');
        Memories.setChar(buffer + 22, 'B');
        Memories.setChar(buffer + 24, 'I');
        Memories.setChar(buffer + 26, 'I');
        Memories.setChar(buffer + 28, ')');
        Memories.setChar(buffer + 30, 'V');
        // Descriptor (IIBIIIJBIIBII)V, sixteen chars.
        args = symbols.getCharArrayIndex___3CII(buffer, 0, 16);
        methInfo = NativeInterface.getMethod(jtype, methodId, args);
        EventDispatcher_produceFieldAccessEvent = methInfo.addr;
        
        Memories.setChar(buffer + 0, 'p');
        Memories.setChar(buffer + 2, 'r');
        Memories.setChar(buffer + 4, 'o');
        Memories.setChar(buffer + 6, 'd');
        Memories.setChar(buffer + 8, 'u');
        Memories.setChar(buffer + 10, 'c');
        Memories.setChar(buffer + 12, 'e');
        Memories.setChar(buffer + 14, 'E');
        Memories.setChar(buffer + 16, 'x');
        Memories.setChar(buffer + 18, 'c');
        Memories.setChar(buffer + 20, 'e');
        Memories.setChar(buffer + 22, 'p');
        Memories.setChar(buffer + 24, 't');
        Memories.setChar(buffer + 26, 'i');
        Memories.setChar(buffer + 28, 'o');
        Memories.setChar(buffer + 30, 'n');
        Memories.setChar(buffer + 32, 'E');
        Memories.setChar(buffer + 34, 'v');
        Memories.setChar(buffer + 36, 'e');
        Memories.setChar(buffer + 38, 'n');
        Memories.setChar(buffer + 40, 't');
        methodId = symbols.getCharArrayIndex___3CII(buffer, 0, 21); // produceExceptionEvent
        Memories.setChar(buffer + 0, '(');
        Memories.setChar(buffer + 2, 'I');
        Memories.setChar(buffer + 4, 'I');
        Memories.setChar(buffer + 6, 'B');
        Memories.setChar(buffer + 8, 'I');
        Memories.setChar(buffer + 10, 'I');
        Memories.setChar(buffer + 12, 'I');
        Memories.setChar(buffer + 14, 'J');
        Memories.setChar(buffer + 16, 'B');
        Memories.setChar(buffer + 18, 'I');
        Memories.setChar(buffer + 20, 'B');
        Memories.setChar(buffer + 22, 'I');
        Memories.setChar(buffer + 24, 'I');
        Memories.setChar(buffer + 26, 'I');
        Memories.setChar(buffer + 28, 'J');
        Memories.setChar(buffer + 30, 'I');
        Memories.setChar(buffer + 32, ')');
        Memories.setChar(buffer + 34, 'V');
        // Descriptor (IIBIIIJBIBIIIJI)V, eighteen chars.
        args = symbols.getCharArrayIndex___3CII(buffer, 0, 18);
        methInfo = NativeInterface.getMethod(jtype, methodId, args);
        EventDispatcher_produceExceptionEvent = methInfo.addr;
        
        Memories.setChar(buffer + 0, 'p');
        Memories.setChar(buffer + 2, 'r');
        Memories.setChar(buffer + 4, 'o');
        Memories.setChar(buffer + 6, 'd');
        Memories.setChar(buffer + 8, 'u');
        Memories.setChar(buffer + 10, 'c');
        Memories.setChar(buffer + 12, 'e');
        Memories.setChar(buffer + 14, 'C');
        Memories.setChar(buffer + 16, 'l');
        Memories.setChar(buffer + 18, 'a');
        Memories.setChar(buffer + 20, 's');
        Memories.setChar(buffer + 22, 's');
        Memories.setChar(buffer + 24, 'P');
        Memories.setChar(buffer + 26, 'r');
        Memories.setChar(buffer + 28, 'e');
        Memories.setChar(buffer + 30, 'p');
        Memories.setChar(buffer + 32, 'a');
        Memories.setChar(buffer + 34, 'r');
        Memories.setChar(buffer + 36, 'e');
        Memories.setChar(buffer + 38, 'E');
        Memories.setChar(buffer + 40, 'v');
        Memories.setChar(buffer + 42, 'e');
        Memories.setChar(buffer + 44, 'n');
        Memories.setChar(buffer + 46, 't');
        methodId = symbols.getCharArrayIndex___3CII(buffer, 0, 24); // produceClassPrepareEvent
        Memories.setChar(buffer + 0, '(');
        Memories.setChar(buffer + 2, 'I');
        Memories.setChar(buffer + 4, 'I');
        Memories.setChar(buffer + 6, 'B');
        Memories.setChar(buffer + 8, 'I');
        Memories.setChar(buffer + 10, 'I');
        Memories.setChar(buffer + 12, 'I');
        Memories.setChar(buffer + 14, 'I');
        Memories.setChar(buffer + 16, ')');
        Memories.setChar(buffer + 18, 'V');
        // Descriptor (IIBIIII)V, ten chars.
        args = symbols.getCharArrayIndex___3CII(buffer, 0, 10);
        methInfo = NativeInterface.getMethod(jtype, methodId, args);
        EventDispatcher_produceClassPrepareEvent = methInfo.addr;
        // Returned only after the last lookup, because every block above writes into the same
        // buffer.
        symbols.releaseBuffer(buffer);
        
    }

    @Override
    public void dispose() {
        // Also releases the shared static inspector, so disposing any instance drops it for all
        // callers, and the next stackInspector() call builds a fresh one. The null checks make a
        // second dispose() call do nothing.
        if (StackInspector != null) {
            StackInspector.dispose();
            StackInspector = null;
        }
        if (eventFilter != null) {
            eventFilter.dispose();
            eventFilter = null;
        }
    }
    
    /**
     * Posts the VM start event and then the thread start event for t, in that order. The optional
     * suspension that follows uses the all-thread suspend(), not only t.
     */
    public void startDebugInterface(Interpretor t) {
        eventFilter.produceVMStartEvent(t);
        eventFilter.produceThreadStartEvent(t);
        if(suspendAtFirst) {
            suspend();
        }
    }


    /**
     * Sends each queued event to the dispatcher once per matching request. It stops at the first
     * call that leaves an exception pending on the current thread, and events still queued stay
     * for a later call. The dispatcher is held through a pin and re-read with pinnedObject for
     * every call instead of being used as a raw address.
     */
    public void produceEvents(int dispatcher) {
        if (holdEvents) {
            return;
        }
        // Runs the filter over unsent events; the loop below then drains eventFilter.toSend.
        eventFilter.filterUnsentEvents();
        EventQueue toSend = eventFilter.toSend;
        int dispatcherHandle = NativeInterface.pin(dispatcher);

        while (!toSend.isEmpty()) {
            JDWPEvent jev = toSend.pickFirst();
            // matchedRequestsPtr is the index of the last entry, so indices run from it down to 0,
            // each entry a 4-byte request id in the int array at matchedRequests. With
            // matchedRequestsPtr 1, produceEvent is called for index 1 and then index 0.
            for (int i=jev.matchedRequestsPtr+1;--i>=0;) {
                jev.produceEvent(NativeInterface.pinnedObject(dispatcherHandle),Memories.intMemory[(jev.matchedRequests+i*4) >> 2]);
                // On a pending exception the pin is released and only the current event is
                // disposed before returning; the exception is left for the caller.
                if (S3Scheduler.currentThread().exceptionCheck()) {
                    NativeInterface.releasePin(dispatcherHandle);
                    jev.dispose();
                    return;
                }
            }
            // Disposed once every matching request has been served.
            jev.dispose();
        }
        NativeInterface.releasePin(dispatcherHandle);
    }

    /**
     * Besides setting the flag, the first call resolves the dispatcher method addresses, so it
     * must run before produceEvents can send anything.
     */
    public void holdEvents(boolean holdEvents) {
        this.holdEvents = holdEvents;
        if (EventDispatcher_produceBreakpointEvent == 0) {
            initializeDefaultSymbols();
        }
    }


    /**
     * The answer comes entirely from eventFilter.
     */
    public boolean urgentEvent() {
        return eventFilter.urgentEvent();
    }
    
    public void setBindAddr(int addr,int port) {
        this.bindAddress = addr;
        this.bindPort = port;
    }
    
    /**
     * Maps an object address to its debugger handle through the allocator's debuggerHandles table;
     * every handle helper in this class delegates to that table.
     */
    public static int getOrCreateHandle(int receiver) {
        return S3.INSTANCE.allocator.debuggerHandles.getOrCreateHandle(receiver);
    }
    
    /**
     * Looks up the handle of an address without creating one; isValidObjectId and isValidArrayId
     * treat a result below 1 as not registered.
     */
    public static int searchHandle(int objectId) {
        return S3.INSTANCE.allocator.debuggerHandles.searchHandle(objectId);
    }
    /**
     * Resolves a handle in two steps, first to a table index and then to the object address. The
     * index is not checked here; getInterpretorFromThreadId rejects a negative index before
     * calling getObjectAtIndex.
     */
    public static int getObjectAtHandleNoError(int handle) {
        final int handleIndex = getObjectIndexAtHandle(handle);
        return getObjectAtIndex(handleIndex);
    }
    
    public static int getObjectIndexAtHandle(int handle) {
        return S3.INSTANCE.allocator.debuggerHandles.getObjectIndexAtHandle(handle);
    }
    
    public static int getObjectAtIndex(int index) {
       return S3.INSTANCE.allocator.debuggerHandles.getObjectAtIndex(index);
    }

    /**
     * Used by the validity checks to reject handles whose object has been collected.
     */
    public static boolean isCollected(int handle) {
        return S3.INSTANCE.allocator.debuggerHandles.isCollected(handle);
    }

    public static void disposeHandle(int handle) {
        S3.INSTANCE.allocator.debuggerHandles.disposeHandle(handle);
    }
    
    /**
     * A thread is debuggable when it has an application thread and bit 0 of the int at
     * applicationThread+100 is clear; a set bit hides the thread from suspend, resume and the
     * thread lookups here.
     */
    public static boolean isDebuggable(Interpretor gt) {
        if (gt.applicationThread == 0) { // no application thread attached
            return false;
        }
        return (Memories.intMemory[(gt.applicationThread + 100) >> 2] & 1) == 0;
    }
    
    /**
     * True only when bits 0 and 1 of that same flags word are both set, so a thread that passes
     * this test never passes isDebuggable.
     */
    public static boolean isMainDebugThread(Interpretor gt) {
        int flags = Memories.intMemory[(gt.applicationThread + 100) >> 2];
        return ((flags&1) != 0 && (flags&2) !=0);
    }
    
    /**
     * Every suspend and resume path, and getInterpretorFromAliveThread, filters threads through
     * this test.
     */
    public static boolean isAliveAndDebuggable(Interpretor gt) {
        return (gt.isAlive() && isDebuggable(gt));
    }
    
    
    /**
     * Maps interpreter states to JDWP thread-status codes. States 1 and 2 give 1; state 3 gives 2,
     * or 4 when the thread waits on a monitor; state 4 gives 3; any other state leaves 0. Bit 8 is
     * then added while mayBeStopped is set. For example, state 3 with a monitor and mayBeStopped
     * yields 4|8 = 12.
     */
    public static int getJDWPStatus(Interpretor gt) {
        int status = 0;
        switch(gt.getState()) {
            case 1:
            case 2:
                status = 1;
                break;
            case 3: 
                if (gt.waitingOnThisMonitor == null) {
                    status = 2;
                } else {
                    status = 4;
                }
                break;
                
            case 4:
                status = 3;
                break;
        }
        if (gt.mayBeStopped) {
            status = status|8;
        }
        return status;
    }
    
    
    /**
     * Scans the thread table under the scheduler monitor, and the finally block exits the monitor
     * even if a suspension throws. allThreadsPtr is the last valid index, so the loop runs from it
     * down to 0.
     */
    public static void suspend() {
        Monitor monitor = S3Scheduler.monitorScheduler;
        monitor.enter();
        try {
            Interpretor[] allThreads = S3Scheduler.allThreads;
            for (int i=S3Scheduler.allThreadsPtr+1;--i>=0;) {
                Interpretor thread = allThreads[i];
                if (isAliveAndDebuggable(thread)) {
                    suspend(thread);
                }
            }
        } finally {
            monitor.exit();
        }
    }
    
    /**
     * Works like suspend(), but threadsMap is a byte array address whose byte i selects
     * allThreads[i]; a zero byte skips that thread. With bytes {1,0,1}, only threads 0 and 2 are
     * considered.
     */
    public static void suspend___3Z(int threadsMap) {
        Monitor monitor = S3Scheduler.monitorScheduler;
        monitor.enter();
        try {
            Interpretor[] allThreads = S3Scheduler.allThreads;
            for (int i=S3Scheduler.allThreadsPtr+1;--i>=0;) {
                Interpretor thread = allThreads[i];
                if (Memories.byteMemory[threadsMap+i*1] != 0 && isAliveAndDebuggable(thread)) {
                    suspend(thread);
                }
            }
        } finally {
            monitor.exit();
        }
    }
    
    /**
     * Suspension does not nest: an already suspended thread keeps suspendCount at 1, so one
     * resume(t) releases it. On the first suspension the remaining waitingTime is saved and
     * cleared, the code records whether the thread was in state 2, and mayBeStopped is raised,
     * which getJDWPStatus reports as bit 8.
     */
    public static void suspend(Interpretor t) {
        if (!isAliveAndDebuggable(t)) {
            return;
        }
        if (t.suspendCount > 0) {
            return;
        }
        t.suspendCount++;
        t.waitingTimeBeforeSuspend = t.waitingTime;
        t.waitingTime = 0;
        t.wasActiveBeforeSuspend = (t.getState() == 2)?true:false;
        t.mayBeStopped = true;
    }
    
    /**
     * Resumes every non-null thread under the scheduler monitor; resume(t) itself skips threads
     * that are not alive and debuggable.
     */
    public static void resume() {
        Monitor monitor = S3Scheduler.monitorScheduler;
        monitor.enter();
        try {
            Interpretor[] allThreads = S3Scheduler.allThreads;
            for (int i=S3Scheduler.allThreadsPtr+1;--i>=0;) {
                if(allThreads[i] != null) {
                    resume(allThreads[i]);
                }
            }
        } finally {
            monitor.exit();
        }
    }
    
    /**
     * Returns true when the thread was suspended and its count was lowered. When the count reaches
     * zero, the waitingTime to restore is chosen in priority order: a pending exception first,
     * then debug bits 0, 2 and 4, then whether the thread was in state 2 when suspended, and last
     * the saved waiting time. Only the debug bit 0 case also calls returningIp with the current
     * ip.
     */
    public static boolean resume(Interpretor t) {
        if (!isAliveAndDebuggable(t)) {
            return false;
        }
        if (t.suspendCount > 0) {
            t.suspendCount--;
            if (t.suspendCount == 0) {
                if (t.exceptionObject != 0) {
                    t.waitingTime = -4L;
                } else if (t.getDebugBit((byte) 0)) {
                    t.waitingTime = -3L;
                    t.returningIp(t.ip);
                } else if (t.getDebugBit((byte) 2)) {
                    t.waitingTime = -5L;
                } else if (t.getDebugBit((byte) 4)) {
                    t.waitingTime = -6L;
                } else if (t.wasActiveBeforeSuspend) {
                    t.waitingTime = -2L;
                } else {
                    t.waitingTime = t.waitingTimeBeforeSuspend;
                }
                // Cleared only when the last suspension is lifted, matching where suspend(t)
                // raised it.
                t.mayBeStopped = false;
            }
            return true;
        } 
        return false;
    }
    
    /**
     * The running thread counts its own frames from bp; any other thread is measured through the
     * shared inspector, which recomputes frames from the saved stack, sp and bp.
     */
    public static int nbStackFrames(Interpretor t) {
        if (t == S3Scheduler.currentThread()) {
           return t.nbStackFrame(t.bp);
        } else {
            return stackInspector(t.stack, t.sp, t.bp).framesPtr;
        }
      
    }
    
    /**
     * Returns the one shared inspector, reinitialized for the given stack on every call, so frames
     * from an earlier call are overwritten; callers must finish with inspector.frames before
     * calling again.
     */
    public static StackInspector stackInspector(int stack,long sp,long bp) {
        if (StackInspector == null) {
            StackInspector = new StackInspector();
        }
        StackInspector.initialize(stack, sp, bp);
        StackInspector.computeFrames();
        return StackInspector;
    }
    
    /**
     * Reads a local slot of the frame whose bottom equals frameID into value, a three-int array
     * holding JDWP tag, high word and low word or handle. Returns 0 on success, and also 0 without
     * writing for the receiver slot of a static, native or unknown method. Returns -3 for a slot
     * past max locals and -2 when the frame is not found or has no method. value is pinned because
     * the scratch allocation and handle creation happen before it is written.
     */
    public static int getValueByStackFrame(Interpretor t,long frameID,int slot,int tagByte,boolean isReceiver,int value) {
        int valuePin = NativeInterface.pin(value);
        // The first frame uses the thread's own ip and max locals. After each frame that does not
        // match, they are replaced by the values saved in that frame (bp+12 and the low 16 bits of
        // bp+20), so frame i is examined with the values saved by the frame before it.
        long walkingIp = t.ip;
        int maxLocals = t.max_locals;
        int stack = t.stack;
        
        StackInspector inspector = stackInspector(stack, t.sp, t.bp);
        StackInspectorFrame[] frames = inspector.frames;
        for (int i=-1, framesPtr=inspector.framesPtr;++i<framesPtr;) {
            long walkingBp = frames[i].bottom;
            
            if (walkingBp == frameID) {
                // A non-positive word at bp+24 means the frame has no method to resolve.
                long methodAddr = Memories.getLong(((int)walkingBp+24));
                if (methodAddr <= 0) {
                    return -2;
                }
                MethodInfo minfo = S3.INSTANCE.getMethodInfoWithIp(walkingIp);
                if (slot == 0 && isReceiver && (minfo == null || minfo.isStatic() || minfo.isNative())) {
                    return 0;   
                }
                if (minfo == null) {
                    NativeInterface.releasePin(valuePin);
                    return -2;
                }
                Loader loader = minfo.type.loader;
                if (slot > maxLocals-1) {
                    return -3;
                }
                // A three-int scratch array collects the tag and both words before they are copied
                // into value; it is freed before returning.
                int vars = SolritroRuntimeSupport.allocateArrayNoInit(3,4);
                // Locals lie below bp, with slot s at bp+(s-maxLocals)*4, so with maxLocals 4,
                // slot 0 is at bp-16 and slot 3 at bp-4.
                int localValue = Memories.intMemory[((int)walkingBp+(slot-maxLocals)*4) >> 2];
                // The method's referenceness array flags each slot, 0 for a primitive and 1 for a
                // reference. A primitive keeps the caller's tag: for 'D' and 'J' this slot and the
                // next give the high and low words, and any other tag gets high word 0 with the
                // slot as low word.
                if (!isReceiver && Memories.intMemory[(minfo.referenceness+slot*4) >> 2] == 0) {
                    Memories.intMemory[(vars+0) >> 2] = tagByte;
                    if (tagByte == 'D' || tagByte == 'J') {
                        Memories.intMemory[(vars+4) >> 2] = localValue; 
                        Memories.intMemory[(vars+8) >> 2] = Memories.intMemory[((int)walkingBp+(slot+1-maxLocals)*4) >> 2]; 
                    } else {
                        Memories.intMemory[(vars+4) >> 2] = 0; 
                        Memories.intMemory[(vars+8) >> 2] = localValue; 
                    }
                } else if (Memories.intMemory[(minfo.referenceness+slot*4) >> 2] == 1 && localValue != 0) {
                    Type localType = loader.getTypeFromId(Memories.intMemory[(localValue+4) >> 2]);
                    Memories.intMemory[(vars+0) >> 2]= Type.getJdwpTag(loader, localType.descriptor());
                    Memories.intMemory[(vars+4) >> 2] = 0;
                    Memories.intMemory[(vars+8) >> 2] = getOrCreateHandle(localValue);
                } else {
                    Memories.intMemory[(vars+0) >> 2] = 'L';
                    Memories.intMemory[(vars+4) >> 2] = 0;
                    Memories.intMemory[(vars+8) >> 2] = 0;
                }
                // The pin gives value's current address; the raw argument is not reused after the
                // allocations above.
                value = NativeInterface.pinnedObject(valuePin);
                NativeInterface.releasePin(valuePin);
                NativeInterface.putIntValueIntoArrayAtIndex(value,0,-10,Memories.intMemory[(vars+0) >> 2]);
                NativeInterface.putIntValueIntoArrayAtIndex(value,1,-10,Memories.intMemory[(vars+4) >> 2]);
                NativeInterface.putIntValueIntoArrayAtIndex(value,2,-10,Memories.intMemory[(vars+8) >> 2]);
                SolritroRuntimeSupport.free(vars);
                return 0;
                
            }
            walkingIp = Memories.getLong((int)walkingBp+12);
            maxLocals = Memories.intMemory[((int)walkingBp+20)>>2] & 0xFFFF;
            
        }
        NativeInterface.releasePin(valuePin);
        return -2;
    }
    
    
    /**
     * Writes a local slot of the frame whose bottom equals frameID; value carries raw bits for
     * primitives and a debugger handle for references. Returns 0 on success, -2 when the frame or
     * its method is missing, and -3 for a slot past max locals. Returns -4 when the slot has no
     * local variable table entry, equals the method's maxLocals, has a tag that does not match its
     * type, or gets an invalid or non-castable object.
     */
    public static int setValueByStackFrame(Interpretor t,long frameID,int slot,byte tagByte,long value) {
        long walkingIp = t.ip;
        int maxLocals = t.max_locals;
        int stack = t.stack;
        
        Loader loader = t.getLoader();
        StackInspector inspector = stackInspector(stack, t.sp, t.bp);
        StackInspectorFrame[] frames = inspector.frames;
        for (int i=-1,framesPtr=inspector.framesPtr;++i<framesPtr;) {
            long walkingBp = frames[i].bottom;
            if (walkingBp == frameID) {
                if (slot > maxLocals-1) {
                    return -3;
                }
                long methodAddr = Memories.getLong((int)walkingBp+24);
                if (methodAddr <= 0) {
                    return -2;
                }
                // The class id at methodAddr+20, together with the frame's ip, selects the method
                // through the thread's loader.
                MethodInfo minfo = loader.methodInfoWithIp(Memories.intMemory[((int)methodAddr+20) >> 2], walkingIp);
                // The table holds five longs per entry and getLocalVariableTableLength gives the
                // entry count, hence the factor 5.
                int variableTableLength = minfo.getLocalVariableTableLength()*5;
                int variableTable = SolritroRuntimeSupport.allocateArray(variableTableLength,8);
                minfo.initializeLocalVariableTable(variableTable);
                long descriptor = -1;
                // Scans the fifth long of each entry (index 4, 9, 14 and so on) for the slot
                // number and takes the descriptor from the third long of the same entry; the first
                // match wins. If slot 1 is in the second entry, it matches at var 9 and the
                // descriptor comes from index 7.
                for (int var=4;var<variableTableLength;var+=5) {
                    if (slot == Memories.getLong(variableTable+var*8)) {
                        descriptor = Memories.getLong(variableTable+(var-2)*8);
                        break;
                    }
                }
                SolritroRuntimeSupport.free(variableTable);
                if (descriptor == -1 || slot == minfo.maxLocals) {
                    return -4;
                }
                // Declared type of the local as a class id; for primitives this is one of the
                // negative ids that baseTypeMatchJdwpTag pairs with a tag.
                int localVarTypeId = FieldInfo.classIdFromDescriptor((int)descriptor, minfo.type.loader);
                if (Memories.intMemory[(minfo.referenceness+slot*4) >> 2] == 0) {
                    if(!baseTypeMatchJdwpTag(localVarTypeId,tagByte)) {
                        return -4;
                    }
                    // Ids -11 and -7 (paired with 'J' and 'D') are stored as 64 bits starting at
                    // the slot, covering it and the next one; the other primitive ids store the
                    // low 32 bits of value in the slot.
                    switch (localVarTypeId) {
                        case -11:
                        case -7:
                            Memories.setLong(((int)walkingBp+(slot-maxLocals)*4),value);
                            break;
                        case -10:
                        case -9:
                        case -8:
                        case -6:
                        case -5:
                        case -4:
                            Memories.intMemory[((int)walkingBp+(slot-maxLocals)*4) >> 2] = (int)value;
                            break;
                        default:
                            break;
                    }
                } else {
                    // For a reference slot, value is a handle turned into an address and checked
                    // with isValidObjectId, which accepts 0, so null can be stored. A non-null
                    // object must have a known type that casts to the local's declared type.
                    int objId = getObjectAtHandleNoError((int)value);
                    int objIdPin = NativeInterface.pin(objId);
                    if(!isValidObjectId(objId)) {
                        NativeInterface.releasePin(objIdPin);
                        return -4;
                    }
                    objId = NativeInterface.pinnedObject(objIdPin);
                    NativeInterface.releasePin(objIdPin);
                    if (objId != 0) {
                        Type valueType = loader.getTypeFromId(Memories.intMemory[(objId+4) >> 2]);
                        if (valueType == null) {
                            return -4;
                        }
                        Type localVarType = loader.getTypeFromId(localVarTypeId);
                        if(!valueType.checkcast(localVarType)) {
                            return -4;
                        }
                    }
                    Memories.intMemory[((int)walkingBp+(slot-maxLocals)*4) >> 2] = objId;
                }
                return 0;
            }
            walkingIp = Memories.getLong((int)walkingBp+12);
            maxLocals = Memories.intMemory[((int)walkingBp+20)>>2] & 0xFFFF;
        }
        return -2;
    }

    /**
     * Checks that a JDWP tag suits an internal primitive type id: -8 'B', -9 'S', -5 'C', -4 'Z',
     * -10 'I', -11 'J', -6 'F', -7 'D'. Any other id, reference types included, gives false.
     */
    private static boolean baseTypeMatchJdwpTag(int internalType, byte jdwpTag) {
        switch (internalType) {
            case -8:
                if (jdwpTag != 'B') {
                    return false;
                }
                break;
            case -9:
                if (jdwpTag != 'S') {
                    return false;
                }
                break;
            case -5:
                if(jdwpTag != 'C') {
                    return false;
                }
                break;
            case -4:
                if(jdwpTag != 'Z') {
                    return false;
                }
                break;
            case -10:
                if(jdwpTag != 'I') {
                    return false;
                }
                break;
            case -11:
                if(jdwpTag != 'J') {
                    return false;
                }
                break;
            case -6:
                if(jdwpTag != 'F') {
                    return false;
                }
                break;
            case -7:
                if(jdwpTag != 'D') {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }
    
    /**
     * Copies nb elements starting at from out of the array at arrayID into the int array values.
     * values[0] gets the tag and values[1] the count; each primitive element then takes two ints
     * (high, low) and each reference element three (tag, 0, handle). Returns the next free index,
     * so two ints give 2+2*2 = 6 and two objects give 2+2*3 = 8. Returns -2 when arrayID's type is
     * not an array.
     */
    public static int getArrayValues(int arrayID,int from,int nb,int values) {
        int type = Memories.intMemory[(arrayID+4) >> 2];
        Loader loader = NativeInterface.getLoaderFromId(type);
        Type jt = loader.getTypeFromId(type);
        if (!jt.isArray()) {
            return -2;
        }
        boolean isArrayOfBaseType = jt.isArrayOfBaseType();
        ArrayS3 array = (ArrayS3)jt;
        byte tagByte = (byte)'L';
        if (isArrayOfBaseType) {
            // Primitive element ids map to the same tags that baseTypeMatchJdwpTag accepts; an id
            // outside this list keeps the default 'L'.
            switch(array.elementsTypeId) {
                case -4:
                    tagByte = (byte)'Z';
                    break;
                case -8:
                    tagByte = (byte)'B';
                    break;
                case -9:
                    tagByte = (byte)'S';
                    break;
                case -5:
                    tagByte = (byte)'C';
                    break;
                case -10:
                    tagByte = (byte)'I';
                    break;
                
                case -6:
                    tagByte = (byte)'F';
                    break;
                case -11:
                    tagByte = (byte)'J';
                    break;
                case -7:
                    tagByte = (byte)'D';
                    break;
            }
        } else {
            // For reference arrays the tag comes from the declared element type, not from each
            // element. Nested arrays give '[', Class gives 'c', String 's' and Thread 't', and
            // Object and every other type give 'L'. Names are symbol ids compared with ==.
            Type jt2 = loader.getTypeFromId(array.elementsTypeId);
            int jt2name = jt2.name();
            if (jt2.isArray()) {
                tagByte = (byte)'['; 
            } else {
                if (jt2name == loader.langObjectName()) {
                    tagByte = (byte)'L';
                } else if (jt2name == loader.langClassName()) {
                    tagByte = (byte)'c';
                } else if (jt2name == loader.langStringName()) {
                    tagByte = (byte)'s';
                } else if (jt2name == loader.langThreadName()) {
                    tagByte = (byte)'t';
                } else {
                    tagByte = (byte)'L';
                }
            }
        }
        NativeInterface.putIntValueIntoArrayAtIndex(values,0,-10,tagByte);
        int end = from+nb;
        NativeInterface.putIntValueIntoArrayAtIndex(values,1,-10,nb);
        int arrayPin = NativeInterface.pin(arrayID);
        int valuesPin = NativeInterface.pin(values);
        
        int off = 2;
        for (int i=from;i<end;i++) {
            if (isArrayOfBaseType) {
                // Longs and doubles are split into high and low 32 bits; narrower values get high
                // word 0 and the value as low word, so int 7 becomes 0 then 7.
                if (array.elementsTypeId == -7 || array.elementsTypeId == -11) {
                    long value = NativeInterface.getLongValueFromArrayAtIndex(arrayID,i);                   
                    NativeInterface.putIntValueIntoArrayAtIndex(values,off,-10,(int)(value >>> 32));
                    NativeInterface.putIntValueIntoArrayAtIndex(values,off+1,-10,(int)(value&0xFFFFFFFF));
                } else {
                    long value = NativeInterface.getIntValueFromArrayAtIndex(arrayID,i,array.elementsTypeId);
                    NativeInterface.putIntValueIntoArrayAtIndex(values,off,-10,(int)0);
                    NativeInterface.putIntValueIntoArrayAtIndex(values,off+1,-10,(int)value);
                }
                off=off+2;
            }  else {
                NativeInterface.putIntValueIntoArrayAtIndex(values,off,-10,tagByte);
                off=off+1;
                NativeInterface.putIntValueIntoArrayAtIndex(values,off,-10,0);
                off++;
                // Handle creation comes between these calls, so the array and values are read
                // through their pins here rather than by raw address.
                long  value = NativeInterface.getIntValueFromArrayAtIndex(NativeInterface.pinnedObject(arrayPin),i,-10);
               int handle = getOrCreateHandle((int)value);
                NativeInterface.putIntValueIntoArrayAtIndex(NativeInterface.pinnedObject(valuesPin),off,-10,handle);
                off++;
            }
            
        }
        NativeInterface.releasePin(valuesPin);
        NativeInterface.releasePin(arrayPin);
        return off;
    }
    
    /**
     * Fills frames, a long array, with one record of THREADS_FRAME_WIDTH longs per stack frame
     * from index start on: frame bottom, JDWP type tag of the method's class, the method's type id
     * twice, the method's index in its type, and the frame's ip. Writing stops once the slot count
     * reaches the length stored at frames-4. Returns the number of records written, so 12 slots
     * give 2. Returns -1 when a frame has no method or its method cannot be found from the ip.
     */
    public static int getFramesByThread (Interpretor thread,int frames,int start) {
        int stack = thread.stack;
        StackInspector inspector = stackInspector(stack, thread.sp, thread.bp);

        StackInspectorFrame[] inspectorFrames = inspector.frames;
        int iFrames = 0;
        long currentIp = thread.ip;
        for (int i=-1,framesPtr=inspector.framesPtr; ++i<=framesPtr;) {

            long currentBp = inspectorFrames[i].bottom;
            // Frame bottoms may be stored negated; the absolute value is the address used.
            if (currentBp < 0) {
                currentBp = -currentBp;
            }
            if (i >= start) {
                if (iFrames >= Memories.intMemory[(frames-4) >> 2]) { // no room left in the frames array
                    break;
                }
                long methodAddr = Memories.getLong((int)currentBp+24);
                if (methodAddr <= 0) {
                    return -1;
                }
                int classId = Memories.intMemory[((int)methodAddr+20) >> 2];
                Type clazz = NativeInterface.getTypeFromId(classId);
                MethodInfo m = clazz.loader.methodInfoWithIp(classId, currentIp);
                if (m == null) {
                    return -1;
                }
                Memories.setLong(frames+(iFrames*8), currentBp);
                Memories.setLong(frames+((iFrames+1)*8), clazz.getJdwpTypeTag());
                Memories.setLong(frames+((iFrames+2)*8), m.type.id);
                Memories.setLong(frames+((iFrames+3)*8), m.type.id);
                Memories.setLong(frames+((iFrames+4)*8), m.type.getMethodIndex(m));
                Memories.setLong(frames+((iFrames+5)*8), currentIp);

                iFrames = iFrames + THREADS_FRAME_WIDTH;
            }
            // Frames before start are skipped but still advance currentIp, because each frame's ip
            // comes from the word at bp+12 of the frame before it.
            currentIp = Memories.getLong((int)currentBp+12);
        }
        return iFrames/THREADS_FRAME_WIDTH;
    }
    
    /**
     * Pops every frame from the current one down to and including frameID. It then gives the
     * thread the caller's bp, ip, sp and max locals and clears its exception, debug bits and
     * waiting time. Returns -2 if frameID is not on the chain of saved bp links, 0 otherwise.
     */
    public static int popFrames (Interpretor gt, long frameID) {
        final int stack = gt.stack;
        long walkingBp = gt.bp;
        long walkingIp = gt.ip;
        long walkingSp = gt.sp;
        int walkingMax_locals = gt.max_locals;
        Loader loader = gt.getLoader();
        
        // The first pass only checks that frameID can be reached by following the saved link at
        // bp+4 until it reads 0.
        while (walkingBp != 0) {
            if (walkingBp < 0) { // a frame's bp may be stored negated
                walkingBp = -walkingBp;
            }
            if (walkingBp == frameID) {
                break;
            }
            walkingBp = Memories.getLong((int)walkingBp+4);
        }
        if (walkingBp == 0) {
            return -2;
        }
        
        // The loop treats callers as having a lower bp than their callees, so it ends once the
        // link leads below frameID, right after frameID's own frame is popped.
        while (walkingBp>=frameID) {
            long addr = Memories.getLong((int)walkingBp+24);
            int accessFlags = Memories.intMemory[((int)addr+0) >> 2];
            // A synchronized method whose flags also have 8 set releases the monitor of its
            // class's reified Java type, after any exception pending on the current thread is
            // described and cleared. Any other synchronized method releases the object in slot 0,
            // at bp-maxLocals*4.
            if ((accessFlags&Classfile.AccSynchronized) != 0 && (accessFlags&8) != 0) {
                int classId = Memories.intMemory[((int)addr+20) >> 2];
                int rec = loader.getTypeFromId(classId).reifiedJavaType();
                Interpretor interpretor = S3Scheduler.currentThread();
                if (interpretor.exceptionCheck()) {
                    interpretor.exceptionDescribe();
                    interpretor.exceptionClear();
                }
                gt.monitorexit(rec, false);
            } else if ((accessFlags&Classfile.AccSynchronized) != 0) {
                gt.monitorexit(Memories.intMemory[((int)walkingBp - walkingMax_locals*4) >> 2], false);
            }
            gt.return_alloca(walkingBp);
            
            // The int at bp+20 packs the argument count in its high 16 bits and the caller's max
            // locals in its low 16 bits. The caller's sp uses the popped frame's max locals: bp
            // 1000, 2 arguments and 5 locals give 1000+(2-5-1)*4 = 984.
            final int walkingArgs = Memories.intMemory[((int)walkingBp+20)>>2] >>> 16;
            walkingIp = Memories.getLong((int)walkingBp+12);
            walkingSp = walkingBp+(walkingArgs-walkingMax_locals-1)*4; 
            walkingMax_locals = Memories.intMemory[((int)walkingBp+20)>>2] & 0xFFFF;
            // The link is read last because ip, sp and max locals all come from the frame being
            // left.
            walkingBp = Memories.getLong((int)walkingBp+4);
            if (walkingBp < 0) { // a frame's bp may be stored negated
                walkingBp = -walkingBp;
            }
        }
        gt.bp = walkingBp;
        gt.ip = walkingIp;
        gt.sp = walkingSp;
        gt.max_locals = walkingMax_locals;
        gt.exceptionObject = 0;
        gt.debugBits = S3InterpretedThread.NoDebugContext;
        gt.waitingTime = 0;
        return 0;
    }
    
    /**
     * Counts the parameter types of a method descriptor, walking its chars from index 1, just past
     * '('. A primitive takes one char, an object type runs to ';', and an array skips its '['
     * prefix and, for object elements, the class name. The closing ')' is counted too, so "(IJ)V"
     * yields 3 and "()V" yields 1. The chars are allocated on the current thread, and the alloca
     * pointer saved on entry is passed to i2j_return with the result.
     */
    public static int nbArguments(MethodInfo m) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        SymbolsTable symbols = S3.INSTANCE.symbols;
        int length = symbols.charsLength(m.descriptor);
        int chars = solritro.os.Thread.currentThread().allocateArray(length,2);
        symbols.chars__I_3C(m.descriptor, chars);
        int index = 1;
        int noArguments = 0;
        boolean notDone = true;
        while (notDone) {
            char c = Memories.getChar(chars + index * 2);
            switch (c) {
                case 'I':
                case 'Z':
                case 'B':
                case 'S':
                case 'C':
                case 'F':
                    break;
                case 'J':
                case 'D':
                    break;
                case '[':
                    // The inner loop starts on the '[' itself and leaves index on the element
                    // char; for "[[I" it stops at 'I', which the index++ below steps over.
                    while (Memories.getChar(chars + index * 2) == '[') {
                       index++; 
                    }
                    c = Memories.getChar(chars + index * 2);
                    if (c == 'L') {
                        while (Memories.getChar(chars + index * 2) != ';') {
                           index++; 
                        }
                    }
                    break;
                default:
                    // Any other char is taken as the start of an 'L' type and skipped up to its
                    // ';'.
                    while (Memories.getChar(chars + index * 2) != ';') {
                       index++; 
                    }
                    break;
                case ')':
                    notDone = false;
                    break;
            }
            index++;
            noArguments++;
        }
        return SolritroRuntimeSupport.i2j_return(noArguments,allocaPtr);
    }
    
    /**
     * Checks that a tagged argument byte array matches the method's parameters. Each argument is a
     * tag byte and a big-endian value: 4 bytes for 'I', 'F' and reference handles, 8 for 'D' and
     * 'J', 2 for 'S' and 'C', 1 for 'B' and 'Z'. Every tag must match its parameter, each
     * reference must resolve to a castable object or array, and ')' must be reached exactly at the
     * end. For "(IZ)V", the args 'I',0,0,0,5,'Z',1 reach ')' with i 7, equal to the length.
     */
    public static boolean checkTaggedArgsBeforeInvoke(MethodInfo m,int args) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        int argsPin = NativeInterface.pin(args);
        SymbolsTable symbols = S3.INSTANCE.symbols;
        int length = symbols.charsLength(m.descriptor);
        int chars = solritro.os.Thread.currentThread().allocateArray(length,2);
        symbols.chars__I_3C(m.descriptor, chars);
        int start = 1;
        int stop = start;
        Loader loader;
        int givenArgsLen = NativeInterface.getArrayLength(args);
        int i = 0;
        byte givenArgTag = 'L';
        int givenValue = 0;
        loader = m.type.loader;
        while (true) {
            // start marks the first char of the current parameter and stop its last; the stop++ at
            // the bottom moves on to the next parameter.
            start = stop;
            char c = Memories.getChar(chars + start * 2);
            if (c != ')') {
                // args is re-read through its pin on each pass, because handle resolution and the
                // validity checks run between reads.
                args = NativeInterface.pinnedObject(argsPin);
                givenArgTag =  (byte)NativeInterface.getIntValueFromArrayAtIndex(args,i,-8);
                i++;
                switch(givenArgTag) {
                    case 'I':
                    case 'F':
                        i = i + 4;
                        break;
                    case 'D':
                    case 'J':
                        i = i + 8;
                        break;
                    case 'S':
                    case 'C':
                        i = i + 2;
                        break;
                    case 'B':
                    case 'Z':
                        i++;
                        break;
                    default:
                        // For a reference the four bytes are a debugger handle, turned into the
                        // object address that the checks below use.
                        givenValue = getIntValueFromByteArrayAtIndex(args,i);
                        givenValue = getObjectAtHandleNoError(givenValue);
                        i = i + 4;
                        break;
                }
            }
            switch (c) {
                case 'I':
                    if (!baseTypeMatchJdwpTag(-10, givenArgTag)) {
                        return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                    }
                    break;
                case 'Z':
                    if(!baseTypeMatchJdwpTag(-4, givenArgTag)) {
                        return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                    }
                    break;
                case 'B':
                    if(!baseTypeMatchJdwpTag(-8, givenArgTag)) {
                        return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                    }
                    break;
                case 'S':
                    if(!baseTypeMatchJdwpTag(-9, givenArgTag)) {
                        return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                    }
                    break;
                case 'C':
                    if(!baseTypeMatchJdwpTag(-5, givenArgTag)) {
                        return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                    }
                    break;
                case 'F':
                    if(!baseTypeMatchJdwpTag(-6, givenArgTag)) {
                        return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                    }
                    break;
                case 'J':
                    if(!baseTypeMatchJdwpTag(-11, givenArgTag)) {
                        return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                    }
                    break;
                case 'D':
                    if(!baseTypeMatchJdwpTag(-7, givenArgTag)) {
                        return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                    }
                    break;
                case ')':
                    // Extra arguments leave i short of the array length and fail here.
                    if (i != givenArgsLen) {
                        return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                    }
                    NativeInterface.releasePin(argsPin);
                    return SolritroRuntimeSupport.i2j_return(true,allocaPtr);
                // No break here: once stop sits on the last char of the object or array type,
                // control falls into default, which cuts the descriptor from start to stop and
                // checks the argument against it.
                case 'L':
                case '[':
                    while (Memories.getChar(chars + stop * 2) == '[') {
                        stop++;
                    }
                    c = Memories.getChar(chars + stop * 2);
                    if (c == 'L') {
                        while (Memories.getChar(chars + stop * 2) != ';') {
                            stop++;
                        }
                    }
                default:
                    int expectedDesc = symbols.getCharArrayIndex___3CII(chars,start,stop+1);

                    // A primitive tag given for a reference parameter fails at once.
                    switch (givenArgTag) {
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'F':
                        case 'I':
                        case 'J':
                        case 'S':
                        case 'Z':
                            NativeInterface.releasePin(argsPin);
                            return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                        default:
                            // -1 means the method's loader could not resolve the declared class.
                            int expectedTypeId = FieldInfo.classIdFromDescriptor(expectedDesc, m.type.loader);
                            if (expectedTypeId == -1) {
                                NativeInterface.releasePin(argsPin);
                                return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                            }

                            Type expectedType = loader.getTypeFromId(expectedTypeId);
                            // An array parameter needs an argument that isValidArrayId accepts and
                            // whose type casts to the declared array type.
                            if (expectedType.isArray()) {
                                int givenValuePin = NativeInterface.pin(givenValue);
                                if(!isValidArrayId(m.type.loader,givenValue)) {
                                    NativeInterface.releasePin(givenValuePin);
                                    NativeInterface.releasePin(argsPin);
                                    return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                                }
                                givenValue = NativeInterface.pinnedObject(givenValuePin);
                                NativeInterface.releasePin(givenValuePin);
                                int refTypeId = Memories.intMemory[(givenValue+4) >> 2];
                                Type givenType = loader.getTypeFromId(refTypeId);
                                if (givenType != null && givenType.checkcast(expectedType)) {
                                    break;
                                }
                                NativeInterface.releasePin(argsPin);
                                return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                            } 
                            int givenValuePin = NativeInterface.pin(givenValue);
                            if(!isValidObjectId(givenValue)) {
                                NativeInterface.releasePin(givenValuePin);
                                NativeInterface.releasePin(argsPin);
                                return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                            }
                            givenValue = NativeInterface.pinnedObject(givenValuePin);
                            NativeInterface.releasePin(givenValuePin);
                            // A null object (address 0) passes isValidObjectId and skips the cast
                            // check.
                            if (givenValue != 0) {
                                int refTypeId = Memories.intMemory[(givenValue+4) >> 2];
                                Type givenType = loader.getTypeFromId(refTypeId);
                                if (givenType != null && givenType.checkcast(expectedType)) {
                                    break;
                                }
                                NativeInterface.releasePin(argsPin);
                                return SolritroRuntimeSupport.i2j_return(false,allocaPtr);
                            } 
                    }
            }
            stop++;
        }
    }
    
    /**
     * Builds a big-endian value from byte entries read with type id -8. Each byte is masked to
     * 0..255 before shifting, so bytes 0x01, 0xFF give 0x01FF = 511 rather than a sign-extended
     * result.
     */
    private static int getShortValueFromByteArrayAtIndex(int array,int index) {
        int value = (NativeInterface.getIntValueFromArrayAtIndex(array,index,-8)&255)<<8;
        value |= NativeInterface.getIntValueFromArrayAtIndex(array,index+1,-8)&255;
        return value;
    }
    
    /**
     * Four bytes, most significant first: 0x00, 0x00, 0x01, 0x02 give 258.
     */
    private static int getIntValueFromByteArrayAtIndex(int array,int index) {
        int value = (NativeInterface.getIntValueFromArrayAtIndex(array,index,-8)&255)<<24;
        value |= (NativeInterface.getIntValueFromArrayAtIndex(array,index+1,-8)&255)<<16;
        value |= (NativeInterface.getIntValueFromArrayAtIndex(array,index+2,-8)&255)<<8;
        value |= NativeInterface.getIntValueFromArrayAtIndex(array,index+3,-8)&255;
        return value;
    }
    
    /**
     * Two big-endian ints; masking each half with 0xFFFFFFFFL stops the low half's sign bit from
     * spreading into the high half.
     */
    private static long getLongValueFromByteArrayAtIndex(int array,int index) {
        long valueH = getIntValueFromByteArrayAtIndex(array ,index)&0xFFFFFFFFL;
        long valueL = getIntValueFromByteArrayAtIndex(array, index+4)&0xFFFFFFFFL;
        return (valueH<<32)|valueL;
    }

    /**
     * Runs method methodID of class classID on interpretor for the debugger. Failures push a
     * status: -1 invalid object, -2 type mismatch or class initialization trouble, -3 bad method
     * index, -8 argument mismatch, -7 allocation failure. Otherwise slot 0 of retValArrayID gets
     * the return value or handle, or slot 1 gets a thrown exception's handle. If invokerThread is
     * still alive the return type's JDWP tag is pushed; if not, a fatal error is raised.
     * invokerThread is suspended before the call.
     */
    public static void invokeMethod(Interpretor interpretor,int objectID,Interpretor invokerThread,int classID,int methodID,int argsArrayID,int retValArrayID) {
        Loader loader = NativeInterface.getLoaderFromId(classID);
        Type clazz = loader.getTypeFromId(classID);
        int pin = NativeInterface.pin(objectID);
        int argsArrayIDPin = NativeInterface.pin(argsArrayID);
        int retValArrayIDPin = NativeInterface.pin(retValArrayID);
        // Receiver checks apply only when an object is given: it must be a valid live object whose
        // type is the class or casts to it, and methodID must index the class's methods.
        if (objectID != 0) {
            if (!isValidObjectId(objectID)) {
                interpretor.push(-1);
                return;
            }
            objectID = NativeInterface.pinnedObject(pin);
            int realTypeID = Memories.intMemory[(objectID+4) >> 2];
            Type realType = loader.getTypeFromId(realTypeID);
            if (realType.id != clazz.id && !realType.checkcast(clazz)) {
                interpretor.push(-2);
                NativeInterface.releasePin(pin);
                return;
            }
            int noMethods = clazz.methods.length;
            if (methodID < 0 || methodID > noMethods - 1) {
                interpretor.push(-3);
                NativeInterface.releasePin(pin);
                return;
            }
        }
        MethodInfo m = clazz.methods[methodID];
        // While the class still needs initialization, only static methods and constructors may
        // run. They trigger initialization first, and a failure there is cleared and reported as
        // -2.
        if (m.type.needsInitialization()) {
            if(!m.isStatic() && !m.isInitializationMethod()) {
                interpretor.push(-2);
                return;
            }
            interpretor.classInitialize(m.type);
            if (interpretor.exceptionCheck()) {
                interpretor.exceptionClear();
                interpretor.push(-2);
                return;
            }
        }
        argsArrayID = NativeInterface.pinnedObject(argsArrayIDPin);
        if(!checkTaggedArgsBeforeInvoke(m, argsArrayID)) {
            NativeInterface.releasePin(argsArrayIDPin);
            NativeInterface.releasePin(retValArrayIDPin);
            interpretor.push(-8);
            return;
        }
        suspend(invokerThread);
        if(S3OptionsManager.verbose(5)) {
            invokerThread.toStringMinimal();
            S3Messages.print(solriTro.lang.support.SolritroStringSupport.internString(" is interrupted before the method invocation asked by debugger"));
        }
        
        // The interpreter's registers and the invoker's waiting time and debug bits are saved so
        // they can be put back if the invoked method throws.
        long oldSp = interpretor.sp;
        long oldIp = interpretor.ip;
        long oldBp = interpretor.bp;
        int oldEx = interpretor.exceptionObject;
        int oldML = interpretor.max_locals;
        long oldWT = invokerThread.waitingTime;
        long oldDB = invokerThread.debugBits;

        

        int newObjectHandle = 0;
        // A constructor call first allocates an instance of the class's size and pushes it as the
        // receiver, and the caller gets that instance's handle back. An instance method gets the
        // given object pushed instead, and a static method gets no receiver.
        if (m.isInitializationMethod()) {
            int newObjectAddr = S3.INSTANCE.allocator.allocateObject(((ist.s3.load.Class)clazz).size,classID);
            int newObjectPin = NativeInterface.pin(newObjectAddr);
            newObjectHandle = getOrCreateHandle(newObjectAddr);
            newObjectAddr = NativeInterface.pinnedObject(newObjectPin);
            NativeInterface.releasePin(newObjectPin);
            if (interpretor.exceptionCheck()) {
                S3Messages.errln(solriTro.lang.support.SolritroStringSupport.internString("DebugInterface::invokeMethod(): constructor invocation failed. Not enough memory."));
                interpretor.exceptionClear();
                interpretor.push(-7);
                return;
            }
            interpretor.push(newObjectAddr);
        } else if (!m.isStatic()) {
            objectID = NativeInterface.pinnedObject(pin);
            interpretor.push(objectID);
        }
        NativeInterface.releasePin(pin);
        
        argsArrayID = NativeInterface.pinnedObject(argsArrayIDPin);
        int argsLen = NativeInterface.getArrayLength(argsArrayID);
        // Arguments are decoded from the same tagged byte layout checked above and pushed in
        // order. Through case fall-through, 'Z' shares the 'B' path, 'C' the 'S' path and 'F' the
        // 'I' path, and a reference handle is pushed as its object address.
        for (int i=0;i<argsLen;) {
            int tagByte = NativeInterface.getIntValueFromArrayAtIndex(argsArrayID,i,-8);
            i++;
            switch (tagByte) {
                case 'Z':
                    
                case 'B':
                    interpretor.push(NativeInterface.getIntValueFromArrayAtIndex(argsArrayID,i,-8));
                    i = i + 1;
                    break;
                case 'C':
                
                case 'S':
                    interpretor.push(getShortValueFromByteArrayAtIndex(argsArrayID, i));
                    i = i + 2;
                    break;
                case 'D':
                case 'J':
                    interpretor.push(getLongValueFromByteArrayAtIndex(argsArrayID, i));
                    i = i + 8;
                    break;
                case 'F':
                
                case 'I':
                    interpretor.push(getIntValueFromByteArrayAtIndex(argsArrayID, i));
                    i = i + 4;
                    break;
                default:
                    int objHandle = getIntValueFromByteArrayAtIndex(argsArrayID, i);
                    interpretor.push(getObjectAtHandleNoError(objHandle));
                    i = i + 4;
                    break;
            }
        }
        NativeInterface.releasePin(argsArrayIDPin);
        long method = loader.runtimeMethodAddr(m);
        // The debugger loader is unset for the duration of the call and set again right after it.
        interpretor.unsetDebuggerLoader();
        if (m.isNative()) {
            // Native methods go through the loader with the two ints at method+52 and method+56;
            // all others are entered with callMethod.
            loader.invokeNative(Memories.intMemory[((int)method + 52)>>2], Memories.intMemory[((int)method + 56)>>2], interpretor);
        } else {
            NativeInterface.callMethod(method);
        }
        
        interpretor.setDebuggerLoader();
        // On an exception its handle goes to slot 1 and every saved register is restored.
        // Otherwise the result is popped by returness: 2 as a long, 1 as an int, and 3 as an
        // object whose handle is also exempted from collection. A constructor returns the new
        // object's handle.
        if (interpretor.exceptionCheck()) {
            S3Messages.errln(solriTro.lang.support.SolritroStringSupport.internString("DebugInterface::invokeMethod(): an exception occurred in invoked method"));
            int exceptionHandle = getOrCreateHandle(interpretor.exceptionObject);
            retValArrayID = NativeInterface.pinnedObject(retValArrayIDPin);
            NativeInterface.putLongValueIntoArrayAtIndex(retValArrayID,1,exceptionHandle);
            
            interpretor.sp = oldSp;
            interpretor.ip = oldIp;
            interpretor.bp = oldBp;
            interpretor.exceptionObject = oldEx;
            interpretor.max_locals = oldML;
            invokerThread.waitingTime = oldWT;
            invokerThread.debugBits = oldDB;            
        }else if(m.returness == 2) {
            retValArrayID = NativeInterface.pinnedObject(retValArrayIDPin);
            NativeInterface.putLongValueIntoArrayAtIndex(retValArrayID, 0,interpretor.popLong());
        } else if (m.returness == 1) {
            retValArrayID = NativeInterface.pinnedObject(retValArrayIDPin);
            NativeInterface.putLongValueIntoArrayAtIndex(retValArrayID,0, interpretor.pop());
        } else if (m.returness == 3) {
            int retHandle = getOrCreateHandle(interpretor.pop());
            disableCollection(retHandle);
            retValArrayID = NativeInterface.pinnedObject(retValArrayIDPin);
            NativeInterface.putLongValueIntoArrayAtIndex(retValArrayID,0, retHandle);
        } else  if (m.isInitializationMethod()){
            retValArrayID = NativeInterface.pinnedObject(retValArrayIDPin);
            NativeInterface.putLongValueIntoArrayAtIndex(retValArrayID,0, newObjectHandle);
        }
        NativeInterface.releasePin(retValArrayIDPin);
        if (invokerThread.isAlive()) {
            if(S3OptionsManager.verbose(5)) {
                invokerThread.toStringMinimal();
                S3Messages.print(solriTro.lang.support.SolritroStringSupport.internString(" is reactivated after method invocation"));
            }
            // The pushed tag comes from the class's descriptor for a constructor and from the
            // method descriptor otherwise.
            if (m.isInitializationMethod()) {
                interpretor.push(Type.getJdwpTag(loader,m.type.descriptor()));
            } else {
                interpretor.push(Type.getJdwpTag(loader,m.descriptor));
            }
        } else {
            NativeInterface.fatalError(solriTro.lang.support.SolritroStringSupport.internString("The thread used to launch method invocation has been killed")); 
        }
    }
    
    /**
     * Reads a field into buf, three ints holding JDWP tag, high word and low word or handle. With
     * objectID 0, finfo.addr is used as an absolute address; otherwise it is an offset from the
     * object. A long 0x0000000100000002 gives buf[1] = 1 and buf[2] = 2, and 32-bit primitives
     * leave buf[1] untouched.
     */
    public static void getFieldValue(int objectID,FieldInfo finfo,int buf) {
        int tag = Type.getJdwpTag(finfo.type.loader, finfo.descriptor);
        NativeInterface.putIntValueIntoArrayAtIndex(buf,0,-10,tag);
        long valueAsLong = 0;
        final boolean is64bits = (tag == 'D' || tag == 'J');
        if (objectID != 0) {
            if (is64bits) {
                valueAsLong = Memories.getLong(objectID + (int)finfo.addr);
            } else {
                valueAsLong = Memories.intMemory[(objectID + (int)finfo.addr) >> 2];
            }
        } else {
            if (is64bits) {
                valueAsLong = Memories.getLong((int)finfo.addr);
            } else {
                valueAsLong = Memories.intMemory[(int)finfo.addr >> 2];
            }
        }
        switch (tag) {
            case 'B':
            case 'C':
            case 'F':
            case 'I':
            case 'S':
            case 'Z':
                NativeInterface.putIntValueIntoArrayAtIndex(buf,2,-10,(int)valueAsLong);
                break;
            case 'D':
            case 'J':
                NativeInterface.putIntValueIntoArrayAtIndex(buf,1,-10,(int)(valueAsLong >>> 32));
                NativeInterface.putIntValueIntoArrayAtIndex(buf,2,-10,(int)(valueAsLong&0xFFFFFFFF));
                break;
            case '[':
            case 'l':
            case 'c':
            case 'L':
            case 's':
            case 't':
            case 'g':
                // Reference tags turn the stored address into a debugger handle; buf is re-read
                // through its pin because handle creation comes in between.
                int bufPin = NativeInterface.pin(buf);
                int handle = getOrCreateHandle((int)valueAsLong);
                NativeInterface.putIntValueIntoArrayAtIndex(NativeInterface.pinnedObject(bufPin),2,-10,handle);
                NativeInterface.releasePin(bufPin);
                break;
        }
    }
    
    /**
     * Writes a field from value, whose new bits are left-aligned in 64 bits: the top 8 for 'B' and
     * 'Z', the top 16 for 'C' and 'S', the top 32 for 'F', 'I' and a reference handle, and all 64
     * for 'D' and 'J'. For example, 'B' with 0x7F00000000000000 stores 0x7F. Narrow values are
     * stored as a full int at the field address, and objectID 0 selects absolute addressing as in
     * getFieldValue.
     */
    public static void setFieldValue(int objectID,FieldInfo finfo,long value) {
        int tag = Type.getJdwpTag(finfo.type.loader, finfo.descriptor);
        switch (tag) {
            case 'B':
            case 'Z':
                if (objectID != 0) {
                    Memories.intMemory[(objectID + (int)finfo.addr) >> 2] = (int)(value >>> 56);
                } else {
                    Memories.intMemory[(int)finfo.addr >> 2] = (int)(value >>> 56);
                }
                break;
            case 'C':
            case 'S':
                if (objectID != 0) {
                    Memories.intMemory[(objectID + (int)finfo.addr) >> 2] = (int)(value >>> 48);
                } else {
                    Memories.intMemory[(int)finfo.addr >> 2] = (int)(value >>> 48);
                }
                break;
                
            case 'D':
            case 'J':
                if (objectID != 0) {
                    Memories.setLong(objectID + (int)finfo.addr,value);
                } else {
                    Memories.setLong((int)finfo.addr,value);
                }
                break;
            case 'F':
            
            case 'I':
                if (objectID != 0) {
                    Memories.intMemory[(objectID + (int)finfo.addr) >> 2] = (int)(value >>> 32);
                } else {
                    Memories.intMemory[(int)finfo.addr >> 2] = (int)(value >>> 32);
                }
                break;
            case '[':
            case 's':
            case 't':
            case 'L':
                // The top 32 bits hold a handle, which is resolved to an address before the store.
                int obj = getObjectAtHandleNoError((int)(value >>> 32));
                if (objectID != 0) {
                    Memories.intMemory[(objectID + (int)finfo.addr) >> 2] = obj;
                } else {
                    Memories.intMemory[(int)finfo.addr >> 2] = obj;
                }
                break;
        }
    }
    
    
    /**
     * Tries the kernel loader first and then each feature's loader in order; the first loader that
     * accepts the array ends the search with true.
     */
    public static boolean isValidArrayId(int arrayId) {
        if (isValidArrayId(S3.INSTANCE.kernelLoader, arrayId)) {
            return true;
        }
        for (int i=0;i<S3.INSTANCE.features.length;i++) {
            Loader loader = S3.INSTANCE.features[i].getLoader();
            arrayId = NativeInterface.pinnedObject(arrayId);
            if (isValidArrayId(loader, arrayId)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Validates a raw array address in stages. The header up to +76 must be addressable, the type
     * at +4 must be an array type known to loader, the data end (+76 plus length times element
     * size) must be addressable, and the address needs a debugger handle that is not collected.
     * Element sizes are 8 bytes for ids -11 and -7, 2 for -9 and -5, 1 for -4 and -8, and 4
     * otherwise and for references, so an int array of 10 elements checks +116.
     */
    public static boolean isValidArrayId(Loader loader,int arrayId) {
        if (!S3Memories.isValidObjectAddress(arrayId) || !S3Memories.isValidObjectAddress(arrayId+76)) {
            return false;
        }
        int length = Memories.intMemory[(arrayId+72) >> 2];
        int arrayTypeId = Memories.intMemory[(arrayId+4) >> 2];
        Type jt = loader.getTypeFromIdOrNull(arrayTypeId);
        if (jt == null || !jt.isArray()) {
            return false;
        }
        boolean isArrayOfBaseType = jt.isArrayOfBaseType();
        if (isArrayOfBaseType) {
            switch(((ArrayS3)jt).elementsTypeId) {
                case -11:
                case -7:
                    length = length << 3;
                    break;
                case -9:
                case -5:
                    length = length << 1;
                    break;
                    
                case -4:
                case -8:
                    length = length << 0;
                    break;
                default:
                    length = length << 2;
                    break;
            }
        } else {
            length = length << 2;
        }
        if (!S3Memories.isValidObjectAddress(arrayId+76+length)) {
            return false;
        }
        final int handle = searchHandle(arrayId);
        if (handle < 1) {
            return false;
        } else if (isCollected(handle)) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Address 0 counts as valid and stands for null. Otherwise the header up to +72 must be
     * addressable, the type must resolve to a class (arrays fail here), the object's full size
     * must be addressable, and it needs a debugger handle that is not collected.
     */
    public static boolean isValidObjectId(int objectId) {
        if (objectId == 0) {
            return true;
        }
        if (!S3Memories.isValidObjectAddress(objectId) || !S3Memories.isValidObjectAddress(objectId+72)) {
            return false;
        }
        int typeId = Memories.intMemory[(objectId+4) >> 2];
        Loader loader = NativeInterface.getLoaderFromIdOrNull(typeId);
        if (loader == null) {
            return false;
        }
        Type jt = loader.getTypeFromId(typeId);
        if (!jt.isClass()) {
            return false;
        }
        if(!S3Memories.isValidObjectAddress(objectId+((ist.s3.load.Class)jt).size)) {
            return false;
        }
        final int handle = searchHandle(objectId);
        if (handle < 1) {
            return false;
        } else if (isCollected(handle)) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Valid when null, or when it is a valid object whose type name equals the loader's String
     * name; the names are symbol ids compared with !=.
     */
    public static boolean isValidString(int string) {
        if (string == 0) {
            return true;
        } else {
            int stringPin = NativeInterface.pin(string);
            if (!isValidObjectId(string)) {
                NativeInterface.releasePin(stringPin);
                return false;
            }
            string = NativeInterface.pinnedObject(stringPin);
            NativeInterface.releasePin(stringPin);
            Loader loader = NativeInterface.getLoaderFromId(Memories.intMemory[(string+4) >> 2]);
            Type jt = loader.getTypeFromId(Memories.intMemory[(string+4) >> 2]);
            if (jt.name != loader.langStringName()) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * Valid when null, or when it is a valid object whose type casts to the Thread type found by
     * its own loader.
     */
    public static boolean isValidThreadId(int threadId) {
        if (threadId == 0) {
            return true;
        } else {
            int threadPin = NativeInterface.pin(threadId);
            if (!isValidObjectId(threadId)) {
                NativeInterface.releasePin(threadPin);
                return false;
            }
            threadId = NativeInterface.pinnedObject(threadPin);
            NativeInterface.releasePin(threadPin);
            Loader loader = NativeInterface.getLoaderFromId(Memories.intMemory[(threadId+4) >> 2]);
            Type jt = loader.getTypeFromId(Memories.intMemory[(threadId+4) >> 2]);
            final Type threadClass = loader.lookForAnyTypeNamed(loader.langThreadName(),false);
            if (!jt.checkcast(threadClass)) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * The int at thread+72 identifies the interpreter thread to the scheduler; null comes back
     * when none is found or it is not alive and debuggable.
     */
    public static Interpretor getInterpretorFromAliveThread(int thread) {
        int greenThreadId = Memories.intMemory[(thread+72) >> 2];
        Interpretor gt = S3Scheduler.getS3ThreadFromApplicationThread(greenThreadId);
        if (gt != null && isAliveAndDebuggable(gt)) {
            return gt;
        } else {
            return null;
        }
    }
    
    /**
     * threadId is a debugger handle; 0 and handles whose index is negative give null.
     */
    public static Interpretor getInterpretorFromThreadId(int threadId) {
        if (threadId == 0) {
            return null;
        }
        final int threadHandleIndex = getObjectIndexAtHandle(threadId);
        if (threadHandleIndex < 0) {
            return null;
        }
        final int javaThread = getObjectAtIndex(threadHandleIndex);
        return getInterpretorFromAliveThread(javaThread);
    }
    
    /**
     * Field indices are looked up in the type and then up its superclass chain, and the first type
     * whose fields array is long enough supplies the field. With index 3, a type of 2 fields and a
     * superclass of 5, the superclass's fields[3] is returned. The result is null when no type in
     * the chain has that index.
     */
    public static FieldInfo isValidField(int refType,int field) {
        Type type = NativeInterface.getTypeFromIdOrNull(refType);
        if (type == null) {
            return null;
        }

        FieldInfo[] fields = type.fields;
        FieldInfo rightField = null;
        Type tempType = type;
        while(rightField == null && tempType != null) {
            fields = tempType.fields;
            if (fields != null && field >= 0 && field < fields.length) {
                rightField = fields[field];
            }
            tempType = tempType.superclass;
        }
        return rightField;
    }
    
    /**
     * Unlike isValidField, only the type's own methods are searched.
     */
    public static MethodInfo isValidMethod(int refType,int method) {
        Type type = NativeInterface.getTypeFromIdOrNull(refType);
        if (type == null) {
            return null;
        }
        MethodInfo[] methods = type.methods;
        if (methods != null && method >= 0 && method < methods.length) {
            return methods[method];
        } else {
            return null;
        }
    }
    
    /**
     * Copies a string owned by the debugger loader into a new string of the kernel loader. The
     * source's char count is at +80, its char array at +72 and its start offset at +76. Each char
     * is read in the debugger loader's underlying format and written in the kernel loader's.
     * Returns 0 if allocating the char array raised an exception.
     */
    public static int getApplicationStringFromSystemString(int systemString) {
        Loader appLoader = S3.INSTANCE.kernelLoader;
        int charsLength = Memories.intMemory[(systemString+80) >> 2];
        int systemStringPin = NativeInterface.pin(systemString);
        int underlyingAppStringFormat = appLoader.underlyingStringFormat;
        int objChars = NativeInterface.newArray(appLoader, underlyingAppStringFormat, charsLength, 0);
        if (S3Scheduler.currentThread().exceptionCheck()) {
            NativeInterface.releasePin(systemStringPin);
            return 0;
        }
        // The source is re-read through the pin after newArray, and its fields are read before the
        // pin is released.
        systemString = NativeInterface.pinnedObject(systemStringPin);
        int offset = Memories.intMemory[(systemString+76) >> 2];
        int systemCharArray = Memories.intMemory[(systemString+72) >> 2];
        NativeInterface.releasePin(systemStringPin);
        int underlyingSystemStringFormat = S3.INSTANCE.debuggerLoader.underlyingStringFormat;
        
        for (int i=charsLength;--i>=0;) {
            NativeInterface.putIntValueIntoArrayAtIndex(objChars,i,underlyingAppStringFormat,
            NativeInterface.getIntValueFromArrayAtIndex(systemCharArray,offset+i,underlyingSystemStringFormat));
        }
        int result = NativeInterface.newString(appLoader, objChars, 0, charsLength);
        return result;

    }

    /**
     * The debugger's thread id is the handle of the interpreter's application thread object.
     */
    public static int getThreadId(Interpretor thread) {
        return getOrCreateHandle(thread.applicationThread);
    }

    /**
     * Thin wrappers over the handle table; invokeMethod calls disableCollection on returned
     * objects.
     */
    public static int disableCollection(int handle) {
        return S3.INSTANCE.allocator.debuggerHandles.disableCollection(handle); 
    }
    
    public static int enableCollection(int handle) {
        return S3.INSTANCE.allocator.debuggerHandles.enableCollection(handle);
    }
    
}
