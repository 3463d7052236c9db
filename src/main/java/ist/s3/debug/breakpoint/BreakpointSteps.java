/*
 * Implements a step breakpoint that can sit on many code addresses at once, keeping them in a
 * BreakpointLocations. At each location opcode 202 replaces the instruction word, and the original
 * is stored as that location's operand. init records the depth and the owning interpreter's bp and
 * raises debug bit 1, and mayStop then filters hits by comparing the running interpreter's bp with
 * the saved one. For an unresolved location, resolve inspects the instruction at the interpreter's
 * ip and has the owning interpreter clear steps and add concrete ones: the entry of an invoked
 * method, the next exception handler, or unresolved steps spread over a callee by
 * setUnresolvedStepsInMethod. The OP* helpers compute those target addresses from code, frame and
 * vtable words.
 */
package ist.s3.debug.breakpoint;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.load.Classfile;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.OpcodesConstantes;

/**
 * This breakpoint is an instruction (opcode OPbp) and it fully replaces the
 * real instruction. Just before executing opcodes OPbp, a breakpoint detection
 * test is needed.
 *
 *This is a step breakpoint.
 */
public class BreakpointSteps extends Breakpoint {
    
    //frame pointer of the frame where this step was created.
    public long bp;
    //For step, when depth is 1 stop step into calls
    public int depth;
    public int size;
    /**
     * A table with the default 300 slots.
     */
    public BreakpointLocations locations = new BreakpointLocations();
    
    /**
     * Only binds the owning interpreter; init must follow, since it reads this.thread.
     */
    public BreakpointSteps(Interpretor interpretor) {
        this.thread = interpretor;
    }
    
    @Override
    public void dispose() {
        this.locations.dispose();
    }
    
    public boolean isStep() {
        return true;
    }
    
    /**
     * Relies on thread being set by the constructor: it copies thread.bp and raises debug bit 1 on
     * that interpreter.
     */
    public void init(int size, int depth) {
        this.size = size;
        this.depth = depth;
        this.bp = this.thread.bp;
        this.thread.setDebugBit((byte) 1, true);
    }
    
    /**
     * Scans every slot up to the capacity read from the word before ips, not only up to ipsPtr,
     * and sets the type on each matching slot.
     */
    public void setPendingOnAtIp(Type type, long ip) {
        int ips = this.locations.ips;
        for (int i = Memories.intMemory[ips - 4 >> 2]; --i >= 0;) {
            if (Memories.getLong(ips + i * 8) == ip)
                this.locations.pendingOn[i] = type;
        }
    }
    
    /**
     * Scans pendingOn from the last slot and returns the ip of the highest slot waiting on this
     * exact Type, or -1.
     */
    public long isPendingOn(Type type) {
        Type[] waitingForTypes = this.locations.pendingOn;
        for (int length = waitingForTypes.length; --length >= 0;) {
            if (waitingForTypes[length] == type)
                return Memories.getLong(this.locations.ips + length * 8);
        }
        return -1L;
    }
    
    /**
     * If the code word already holds 202, the original opcode is taken from the breakpoint
     * returned by breakpointAt(ip) and code memory is left alone. Otherwise the current word is
     * saved first and then replaced with 202. Pending types are cleared on all matching slots
     * afterwards.
     */
    public void unsetPendingAtIp(long ip) {
        int operand = Memories.intMemory[(int) ip >> 2];
        // 202 is the breakpoint opcode
        if (operand == 202) {
            operand = S3.INSTANCE.breakpointAt(ip).operandAtIp(ip);
            this.setOperandAtIp(ip, operand);
        } else {
            this.setOperandAtIp(ip, operand);
            Memories.intMemory[(int) ip >> 2] = 202;
        }
            
        int ips = this.locations.ips;
        for (int i = Memories.intMemory[ips - 4 >> 2]; --i >= 0;)
            if (Memories.getLong(ips + i * 8) == ip)
                this.locations.pendingOn[i] = null;
    }
    
    /**
     * Only slots 0..ipsPtr are checked; freed slots hold -1 and so match only an ip of -1.
     */
    public boolean isSetOnIp(long ip) {
        int ips = this.locations.ips;
        for (int i = this.locations.ipsPtr + 1; --i >= 0;) {
            if (Memories.getLong(ips + i * 8) == ip)
                return true;
        }
        return false;
    }
    
    /**
     * With depth 0 a hit stops in any frame. Otherwise it stops only when the current bp is below
     * the saved one, or equal to it with depth 1; for example, with depth 2 a hit at an equal bp
     * is ignored.
     */
    public boolean mayStop(Interpretor currentThread) {
        return super.mayStop(currentThread) &&
        (this.depth == 0 || 
                currentThread.bp < this.bp ||
                (currentThread.bp == this.bp && this.depth == 1));
    }
    
    /**
     * For a known address this returns the original opcode saved when 202 was written there; for
     * an address not in the table it returns -1.
     */
    public int operandAtIp(long ip) {
        int ips = this.locations.ips;
        for (int i = this.locations.ipsPtr  + 1; --i >= 0;)
            if (Memories.getLong(ips + i * 8) == ip)
                return Memories.intMemory[this.locations.operands + i * 4 >> 2];
        return -1;
    }
    
    public void setOperandAtIp(long ip, int operand) {
        this.locations.setOperandAtIp(ip, operand);
    }
    
    public boolean isUnresolvedAtIp(long ip) {
        return this.locations.isUnresolvedAtIp(ip);
    }
    
    public int referencenessAtIp(long ip) {
        return this.locations.referencenessAtIp(ip);
    }

    public void setReferencenessAtIp(long ip, int referenceness) {
        this.locations.setReferencenessAtIp(ip, referenceness);
    }
    
    /**
     * Acts only for the interpreter that owns this step. It examines the saved original opcode
     * rather than the 202 in code, and the resolution method chooses one of three rewrites;
     * RESOLVE_NONE does nothing.
     */
    public void resolve(Interpretor interpretor,  Interpretor currentThread) {
        if (this.thread != currentThread) 
            return;
        long ip = interpretor.ip;
        long sp = interpretor.sp;
        Loader loader = interpretor.getLoader();
        int stack = interpretor.stack;
        int opcode = this.operandAtIp(ip);
        int resMethod = this.locations.resolutionMethodAtIp(ip);
        switch (resMethod) {
            case BreakpointLocations.RESOLVE_NEXT_EXHANDLER:
            {
                //resolve next exception handler
                this.thread.breakpointClearSteps(-1L);
                // The handler search uses the step depth. Its result, which is -1 when no handler
                // is found, becomes the only step, since all steps were cleared just before.
                long newIp = this.OPathrow_handlerIp(interpretor, this.depth);
                this.thread.breakpointAddStep(newIp);
                
                break;
            }
            case BreakpointLocations.RESOLVE_ANY_THROW:
            {
                //resolve any throw
                this.thread.breakpointClearOneStep(ip);
                
                // Only this location is dropped; the invoke's callee is then found so that its
                // calls and throws can become unresolved steps.
                MethodInfo minfo = null;
                if (opcode == 182) { // invokevirtual
                    // The word at ip+4 is read as an address whose first int holds access flags;
                    // native callees add no steps.
                    int accessFlags = Memories.intMemory[Memories.intMemory[(int) ip + 4 >> 2] + 0 >> 2];
                    if ((accessFlags & Classfile.AccNative) != 0) //retour si c'est une methode native
                        return;
                    // The packed word splits into bits 21 and up for the vtable slot and the low
                    // 10 bits for the argument size. The receiver is read at sp + (1 -
                    // argumentsSize)*4, so an argumentsSize of 3 reads sp - 8.
                    int offsetAndArgsize = Memories.intMemory[(int) ip + 8 >> 2];
                    int vtblOffset = offsetAndArgsize >>> 21;
                    int argumentsSize = offsetAndArgsize & 0x3FF;
                    int receiver = Memories.intMemory[(int) sp + (1 - argumentsSize) * 4 >> 2]; //addr du receiver
                    // With a null receiver no callee can be found, so nothing is added.
                    if (receiver == 0)
                        return;
                    int clazzId = Memories.intMemory[receiver + 4 >> 2];
                    Type clazz = loader.getTypeFromId(clazzId);
                    // ip is reused here to hold the callee's code address, the vtable entry plus
                    // 40 as the inline note says.
                    ip = Memories.getLong(clazz.vtable + vtblOffset * 8) + 40;          // addr: loadedMethod+40 = addr of method code
                    minfo = loader.methodInfoWithIp(clazzId, ip);
                } else
                        if (opcode == 185) { // invokeinterface
                            // The callee is found by name and descriptor on the receiver's runtime
                            // class; the argument count is read at method+12.
                            long method = Memories.intMemory[(int) ip + 4 >> 2];
                            int nbArguments = Memories.intMemory[(int) method + 12 >> 2];
                            int receiver = Memories.intMemory[(int) sp + (1 - nbArguments) * 4 >> 2];
                            if (receiver == 0)
                                return;
                            int clazzIndex = Memories.intMemory[receiver + 4 >> 2];
                            Type clazz = loader.getTypeFromId(clazzIndex);
                            int name = Memories.intMemory[(int) method + 40 >> 2];
                            int descriptor = Memories.intMemory[(int) method + 44 >> 2];
                            minfo = clazz.lookForMethod(name, descriptor);
                        } else {
                            // The other invokes hold the method start at ip+4; a negative value
                            // makes the case return without adding steps.
                            int methodStart = Memories.intMemory[(int) ip + 4 >> 2];
                            if (methodStart < 0)
                                return;
                            minfo = loader.methodInfoWithIp(methodStart);
                        }
                
                // No steps are seeded when the callee is the method that
                // interpretor.currentMethodInfo(0) reports.
                if (minfo != null && minfo != interpretor.currentMethodInfo(0)) {
                    this.setUnresolvedStepsInMethod(interpretor, minfo);
                }
                
                break;
            }
            case BreakpointLocations.RESOLVE_METHOD_ENTRY:
            {
                //resolve nextIp
                long newIp;
                long newMethodAddress;
                // Any opcode other than 182 is handled as invokeinterface here.
                if (opcode == 182) { // invokevirtual
                    newMethodAddress = this.OPinvokevirtual_method(interpretor);
                } else { // invokeinterface
                    newMethodAddress = this.OPinvokeinterface_method(interpretor);
                }
                // The helpers return ip+16 as a marker for an unbound method, so it is mapped to
                // -1, the same as a null receiver.
                if (newMethodAddress == ip + 16) // method not linked yet, no method address
                    newMethodAddress = -1L;
                int accessFlags = 0;
                if (newMethodAddress != -1L)
                    accessFlags = Memories.intMemory[(int) newMethodAddress + 0 >> 2];
                this.thread.breakpointClearSteps(-1L);
                // A native, unbound or null-receiver target sends the step to the instruction
                // after the invoke, internalOperandSize words further on. Otherwise the step lands
                // on the callee's first instruction at address+40.
                if ((accessFlags & Classfile.AccNative) != 0 || newMethodAddress == -1L)
                    newIp = ip + OpcodesConstantes.internalOperandSize(opcode) * 4L;
                else // addr = loadedMethod + 40 = address of method code = execution address
                    newIp = newMethodAddress + 40;
                this.thread.breakpointAddStep(newIp);
                
                break;
            }
            default:
        }
    }
    
    /**
     * Walks the method's code from addr+40. It registers a RESOLVE_ANY_THROW step on each of the
     * four invoke opcodes and a RESOLVE_NEXT_EXHANDLER step on athrow; native methods add nothing.
     */
    public void setUnresolvedStepsInMethod(Interpretor interpretor, MethodInfo m) {
        if (m.isNative())
            return;
        long end = m.addrEnd();
        // The int at addr+16 is the handler table address, as in OPathrow_handlerIp; when it is
        // present, the scan stops 4 bytes before it.
        int addrHandlers = Memories.intMemory[(int) m.addr + 16 >> 2];
        // If there are handlers then the end of code is before the exception handlers
        if (addrHandlers != 0) {
            end = addrHandlers - 4;
        }
        long ip = m.addr + 40;
        while (ip <= end) {
            int opcode = Memories.intMemory[(int) ip >> 2];
            // 202 is the breakpoint opcode, the real one is kept by the breakpoint
            if (opcode == 202) {
                // Using the original opcode keeps the instruction length right, so the walk stays
                // aligned on instruction boundaries.
                Breakpoint bp = S3.INSTANCE.breakpointAt(ip);
                opcode = bp.operandAtIp(ip);
            }
                
            switch (opcode) {
            case 182: // invokevirtual
            case 183: // invokespecial
            case 184: // invokestatic
            case 185: // invokeinterface
                {
                    this.thread.breakpointAddUnresolvedStep(ip, BreakpointLocations.RESOLVE_ANY_THROW);
                    break;
                }
            case 191: // athrow
                {
                    this.thread.breakpointAddUnresolvedStep(ip, BreakpointLocations.RESOLVE_NEXT_EXHANDLER);
                    break;
                }
            }
            // 171 is lookupswitch, 170 is tableswitch
            if (opcode == 171 || opcode == 170) {
                // from the entry in the table
                if (opcode == 171) {
                    // A lookupswitch takes 3 words plus 2 per pair; for example, npairs 2 advances
                    // 7 words, which is 28 bytes.
                    int npairs = Memories.intMemory[(int) ip + 8 >> 2];
                    ip += (3 + 2 * npairs) * 4;
                } else {
                    // A tableswitch takes 4 words plus one per case; for example, low 1 and high 3
                    // give nb 3 and a 28-byte advance.
                    int low = Memories.intMemory[(int) ip + 8 >> 2];
                    int high = Memories.intMemory[(int) ip + 12 >> 2];
                    int nb = high - low + 1;
                    ip += (4 + nb) * 4;
                }
            } 
            else {
                // Every other opcode advances by its internal operand size in 4-byte words.
                ip += OpcodesConstantes.internalOperandSize(opcode) * 4;
            }
        }
    }
    
    
    /**
     * Returns the vtable entry for the receiver's class, -1 for a null receiver, or ip+16 when the
     * entry is negative. Callers must treat ip+16 as a marker, not as an address.
     */
    public long OPinvokevirtual_method(Interpretor interpretor) {
        long ip = interpretor.ip;
        long sp = interpretor.sp;
        Loader loader = interpretor.getLoader();
        int stack = interpretor.stack;
        
        int offsetAndArgsize = Memories.intMemory[(int) ip + 8 >> 2];
        int vtblOffset = offsetAndArgsize >>> 21;
        int argumentsSize = offsetAndArgsize & 0x3FF;
        int receiver = Memories.intMemory[(int) sp + (1 - argumentsSize) * 4 >> 2];
        if (receiver == 0)  
            return -1L; //null pointer, return immediately, addr will throw the NPE exception
        int clazzIndex = Memories.intMemory[receiver + 4 >> 2];
        Type clazz = loader.getTypeFromId(clazzIndex);
        if (Memories.getLong(clazz.vtable + vtblOffset * 8) < 0L) //method not already binded
            return ip + 16; //retour si la methode n'est pas encore loaded (linked)
        return Memories.getLong(clazz.vtable + vtblOffset * 8);
    }
    
    /**
     * Has the same contract as OPinvokevirtual_method but resolves by name and descriptor. -1 also
     * covers a method that the class lookup does not find.
     */
    public long OPinvokeinterface_method(Interpretor interpretor) {
        long ip = interpretor.ip;
        long sp = interpretor.sp;
        int stack = interpretor.stack;
        long method = Memories.intMemory[(int) ip + 4 >> 2];
        int nbArguments = Memories.intMemory[(int) method + 12 >> 2];
        int receiver = Memories.intMemory[(int) sp + (1 - nbArguments) * 4 >> 2];
        if (receiver == 0)      
            return -1L; //null pointer, return immediately, addr will throw the NPE exception
        int clazzIndex = Memories.intMemory[receiver + 4 >> 2];
        Type clazz = interpretor.getLoader().getTypeFromId(clazzIndex);
        int name = Memories.intMemory[(int) method + 40 >> 2];
        int descriptor = Memories.intMemory[(int) method + 44 >> 2];
        MethodInfo m = clazz.lookForMethod(name, descriptor);
        if (m == null) 
            return -1L; //class not linked, address is unavailable at this point, it will be raised by the Interpretor
        if (m.addr < 0) //method not binded
            return ip + 16;
        return m.addr;
    }
    
    /**
     * Walks frames from the interpreter's bp along the dynamic links and tests each handler of
     * each frame's method against the thrown object's class and the ip active in that frame. It
     * returns the first matching handler whose frame bp is not above this step's saved bp, or -1.
     */
    public long OPathrow_handlerIp(Interpretor interpretor, int stepDepth) {
        int stack = interpretor.stack;
        long ip = interpretor.ip;
        long sp = interpretor.sp;
        long bp = interpretor.bp;
        //get exception
        int exceptionObject = Memories.intMemory[(int) sp >> 2];
        // No handler can be resolved when throwing null
        if (exceptionObject == 0) {
            return -1L;
        }
        Type clazz = interpretor.getLoader().getTypeFromId(Memories.intMemory[exceptionObject + 4 >> 2]);
        while (bp != 0L) {
            // A negative bp is made positive before it is used.
            if (bp < 0L)
                bp = -bp;
            // The long at bp+24 is read as the frame's method address, whose int at +16 is the
            // handler table: a length word followed by 28-byte entries.
            long addr = Memories.getLong((int) bp + 24);
            int handlers = Memories.intMemory[(int) addr + 16 >> 2];
            if (handlers != 0) {
                int length = Memories.intMemory[handlers + 0 >> 2];
                int handlerPtr = handlers + 4;
                for (int i = -1; ++i < length;) {
                    int handler = handlerPtr;
                    // An entry applies when ip lies in [start, end), the longs at +0 and +8, and
                    // the exception class passes checkcast against the type id at +24; the handler
                    // ip is the long at +16.
                    if (ip >= Memories.getLong(handler + 0)) {
                        if (ip < Memories.getLong(handler + 8)) {
                            int caughtId = Memories.intMemory[handler + 24 >> 2];
                            Type caughtType = interpretor.getLoader().getTypeFromId(caughtId);
                            if (clazz.checkcast(caughtType)) {
                                if (bp <= this.bp) {
                                    // With depth 0 the step stops right on the handler start.
                                    if (stepDepth == 0) {
                                        return Memories.getLong(handler + 16);
                                    } else {
                                        // skip the instruction storing the exception at the
                                        // handler start to prevent stopping on it
                                        long firstHandlerIp = Memories.getLong(handler + 16);
                                        int opcode = Memories.intMemory[(int) firstHandlerIp >> 2];
                                        switch (opcode) {
                                            case 58: // astore
                                            case 75: // astore_0
                                            case 76: // astore_1
                                            case 77: // astore_2
                                            case 78: // astore_3
                                                return firstHandlerIp + OpcodesConstantes.internalOperandSize(opcode) * 4;
                                        }
                                        return firstHandlerIp;
                                    }
                                }
                            }
                        }
                    }
                    handlerPtr += 7 * 4;
                }
            }
            // Moves to the caller frame: its ip comes from the long at bp+12 and the next bp from
            // the long at bp+4.
            ip = Memories.getLong((int) bp + 12);
            //get dynamic link from bp
            bp = Memories.getLong((int) bp + 4);
        }
        return -1L;
    }
    
    
    /**
     * Reads the long at bp+12, the same slot OPathrow_handlerIp uses as a frame's ip, and adds 16;
     * a negative sum gives -1.
     */
    public long OPreturn_nextIp(Interpretor interpretor) {
        long ip = Memories.getLong((int) interpretor.bp + 12) + 16;
        if (ip < 0) {
            return -1L;
        }
        return ip;
    }
    
    @Override
    public String toString() {
        return SolritroStringSupport.toStringAndFree(i2j_toString());
    }
    /**
     * Prints the thread's ptr followed by the locations table, for example "Thread: <ptr> ips[20,
     * 10]".
     */
    public solriTro.lang.String i2j_toString() {
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder(SolritroStringSupport.internString("Thread: "));
        if (this.thread == null) {
            sb.append(SolritroStringSupport.internString("null"));
        } else {
            sb.append(this.thread.ptr);
        }
        sb.append(SolritroStringSupport.internString(" ")).append(this.locations);
        return sb.toStringAndFree();
    }
}
