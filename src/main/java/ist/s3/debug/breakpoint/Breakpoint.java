/*
 * Models a breakpoint at one code address, optionally bound to a single Interpretor, and keeps
 * that address together with the operand word the breakpoint displaced. execute asks mayStop
 * whether the running interpreter should halt. On a hit it raises the stop debug bits and, for
 * non-step breakpoints, clears the interpreter's step breakpoints. Setting ip to the -1 sentinel
 * marks the object free for reuse. Pending-type tracking lets a location wait on a Type, and
 * unsetPendingAtIp later rearms it by writing opcode 202 back into code memory.
 */
package ist.s3.debug.breakpoint;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.load.Type;
import ist.s3.proc.Interpretor;

public class Breakpoint  extends solriTro.lang.Object{
    //only one thread is enough.
    public Interpretor thread;
    
    private Type pendingOn;
    private int operand;
    private long ip;
    //recycled breakpoint
    private static final long REUSABLE_IP = -1L;
    public byte __solritro__id__;
    
    public Breakpoint() {}
    
    /**
     * Delegates to initialize so that an instance built with the empty constructor can be set up
     * the same way later.
     */
    public Breakpoint(long ip, int operand, Interpretor interpretor) {
        initialize(ip, operand, interpretor);
    }
    
    public void initialize(long ip, int operand, Interpretor interpretor) {
        setOperandAtIp(ip, operand);
        this.thread = interpretor;
    }
    
    /**
     * Only the ip sentinel changes; operand and thread are kept, and both isReusable and
     * isSetOnIp(-1) become true.
     */
    public void recycle() {
        this.ip = REUSABLE_IP;
    }
    
    public boolean isReusable() {
        return this.ip == REUSABLE_IP;
    }
    
    public boolean isSetOnIp(long ip) {
        return this.ip == ip;
    }

    /**
     * Returns the breakpoint ip when it waits on exactly this Type instance (a reference
     * comparison), else -1; a null argument matches a breakpoint that waits on nothing.
     */
    public long isPendingOn(Type type) {
        if (this.pendingOn == type) {
            return this.ip;
        }
        return -1L;
    }

    /**
     * The current code word at ip is saved as the operand before it is overwritten with 202;
     * swapping the two steps would store 202 as the original instruction. The address is cast to
     * int before shifting, so it must fit in an int and be 4-byte aligned.
     */
    public void unsetPendingAtIp(long ip) {
        int operand = Memories.intMemory[(int) ip >> 2];
        setOperandAtIp(ip, operand);
        // 202 is the breakpoint opcode
        Memories.intMemory[(int) ip >> 2] = 202;
        this.pendingOn = null;
    }
    
    /**
     * The ip argument is not consulted; the one stored operand is returned.
     */
    public int operandAtIp(long ip) {
        return this.operand;
    }
    
    public void setOperandAtIp(long ip, int operand) {
        this.ip = ip;
        this.operand = operand;
    }
    
    public boolean isStep() {
        return false;
    }
    
    public boolean isUnresolvedAtIp(long ip) {
        return false;
    }
    
    /**
     * Does nothing unless ip matches this breakpoint's address, so a call for another location
     * leaves pendingOn as it was.
     */
    public void setPendingOnAtIp(Type type, long ip) {
        if (this.ip == ip) {
            this.pendingOn = type;
        }
    }
    
    public boolean isPendingAtIp(int ip) {
        if (this.ip == ip) {
            return this.pendingOn != null;
        }
        return false;
    }
    
    public void resolve(Interpretor interpretor,  Interpretor currentThread) {}
    
    public boolean execute(Interpretor currentThread) {
        boolean hit = mayStop(currentThread);
        if (hit) {
            sendStopEvent(currentThread);
            //remove any other breakpoint step, else if this breakpoint is an step
            //all previous soft breakpoints are removed.
            if (!isStep()) {
                currentThread.breakpointClearSteps(-1L);
            }
        }
        return hit;
    }
    
    public boolean mayStop(Interpretor currentThread) {
        //stop anyway if thread is null (else breakpoint is specified for one thread)
        if (this.thread != null)
            if (this.thread != currentThread)
                return false;
        return true;
    }
    
    /**
     * Bit 0 is raised and bit 1 lowered, so a breakpoint stop replaces the step state that
     * BreakpointSteps.init announces through bit 1.
     */
    public void sendStopEvent(Interpretor currentThread) {
        //0 for BP
        currentThread.setDebugBit((byte)0, true);
        currentThread.setDebugBit((byte)1, false);
    }

    @Override
    public String toString() {
        return SolritroStringSupport.toStringAndFree(i2j_toString());
    }
    /**
     * Builds "Thread: <applicationThread or null> ip=<ip> operand=<operand>"; toString converts it
     * and frees the native string.
     */
    public solriTro.lang.String i2j_toString() {
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder(SolritroStringSupport.internString("Thread: "));
        if (this.thread == null) {
            sb.append(SolritroStringSupport.internString("null"));
        } else {
            sb.append(this.thread.applicationThread);
        }
        sb.append(SolritroStringSupport.internString(" ip=")).append(this.ip)
            .append(SolritroStringSupport.internString(" operand=")).append(operand);
        return sb.toStringAndFree();
    }

    
}
