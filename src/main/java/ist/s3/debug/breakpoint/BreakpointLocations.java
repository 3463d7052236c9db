/*
 * Keeps the code addresses of one breakpoint as parallel arrays in native memory, one slot per
 * address. Each slot holds the 8-byte ip, its saved operand, a resolution method, a reference
 * count and a referenceness value, and a Java array adds a pending Type per slot. Slots 0..ipsPtr
 * are in use; a slot whose ip is -1 is free, and addIp reuses such a slot before appending a new
 * one. Every lookup scans from ipsPtr down to 0, and the setters update each slot holding the ip
 * instead of stopping at the first match. Element i of an array at base b lives at b + i*size,
 * read through Memories.intMemory[addr >> 2] or Memories.getLong.
 */
package ist.s3.debug.breakpoint;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.load.Type;

/**
 * Hold information about one breakpoint, for all positions where it was set.
 * This class is just a sequence and quickly iterated on for each execution
 * step, this class is optimized for performance while executing a breakpoint. 
 *
 */
public class BreakpointLocations extends solriTro.lang.Object {
    // Holds the number of breakpoints set to the ip at the same index. Thus, 
    // IP can be discarded when reaching zero.
    private int count;
    /**
     * Holds the native address of an 8-byte-per-slot array, not a Java array; operands,
     * unresolved, count and referenceness are addresses of 4-byte-per-slot arrays in the same way.
     */
    public int ips;
    public int operands;
    private int unresolved;
    public Type[] pendingOn;
    public int referenceness;
    
    // Index of allocated ptrs (0 to ipsPtr).
    public int ipsPtr;
    /**
     * These values are stored in the unresolved array; RESOLVE_NONE, zero, marks an ordinary
     * resolved location.
     */
    public final static int RESOLVE_NONE    = 0;
    public final static int RESOLVE_METHOD_ENTRY  = 1;
    public final static int RESOLVE_ANY_THROW = 2;
    public final static int RESOLVE_NEXT_EXHANDLER = 3;
    private final static int MAX_LOCATIONS = 300;
    
    public BreakpointLocations() {
        // Allocates 300 slots. Unlike the sized constructor, this one does not preset
        // referenceness to -1.
        this.ips = SolritroRuntimeSupport.allocateArray(MAX_LOCATIONS, 8);
        this.operands = SolritroRuntimeSupport.allocateArray(MAX_LOCATIONS, 4);
        this.unresolved = SolritroRuntimeSupport.allocateArray(MAX_LOCATIONS, 4);
        this.count = SolritroRuntimeSupport.allocateArray(MAX_LOCATIONS, 4);
        this.pendingOn = new Type[MAX_LOCATIONS];
        this.referenceness = SolritroRuntimeSupport.allocateArray(MAX_LOCATIONS, 4);
        // An ipsPtr of -1 means no slot is in use yet.
        this.ipsPtr = -1;
    }

    public BreakpointLocations(int initialNbLocations) {
        this.ips = SolritroRuntimeSupport.allocateArray(initialNbLocations, 8);
        this.operands = SolritroRuntimeSupport.allocateArray(initialNbLocations, 4);
        this.unresolved = SolritroRuntimeSupport.allocateArray(initialNbLocations, 4);
        this.count = SolritroRuntimeSupport.allocateArray(initialNbLocations, 4);
        this.pendingOn = new Type[initialNbLocations];
        this.referenceness = SolritroRuntimeSupport.allocateArray(initialNbLocations, 4);
        // Counts down from the last slot and presets each referenceness entry to -1, the same
        // value referencenessAtIp returns for an unknown ip.
        for (int i = initialNbLocations; --i >= 0;) {
            Memories.intMemory[this.referenceness + i * 4 >> 2] = -1;
        }
        this.ipsPtr = -1;
    }
    
    @Override
    public void dispose() {
        SolritroRuntimeSupport.free(this.ips);
        SolritroRuntimeSupport.free(this.operands);
        SolritroRuntimeSupport.free(this.referenceness);
        SolritroRuntimeSupport.free(this.unresolved);
        SolritroRuntimeSupport.free(this.count);
    }
    
    
    public boolean isUnresolvedAtIp(long ip) {
        return (this.resolutionMethodAtIp(ip) != RESOLVE_NONE);
    }
    
    /**
     * Returns the resolution method for executing an unresolved breakpoint
     * (RESOLVE_NONE, RESOLVE_NEXT..)
     */
    public int resolutionMethodAtIp(long ip) {
        // Starting at ipsPtr+1 and pre-decrementing visits ipsPtr down to 0. When ipsPtr is -1 the
        // loop never runs and RESOLVE_NONE is returned.
        int i = this.ipsPtr + 1;
        while(--i >= 0)
            if (Memories.getLong(this.ips + i * 8) == ip)
                return Memories.intMemory[this.unresolved + i * 4 >> 2];
        return RESOLVE_NONE;
    }

    /**
     * Each matching slot gets the method and one more count, so each such call needs one extra
     * removeIp before that slot is released.
     */
    public void setResolutionMethodAtIp(long ip, int resolutionMethod) {
        int i = this.ipsPtr + 1;
        while(--i >= 0)
            if (Memories.getLong(this.ips + i * 8) == ip) {
                Memories.intMemory[this.unresolved + i * 4 >> 2] = resolutionMethod;
                Memories.intMemory[this.count + i * 4 >> 2]++;
            }
    }

    public void setReferencenessAtIp(long ip, int referenceness) {
        int i = this.ipsPtr + 1;
        while(--i >= 0)
            if (Memories.getLong(this.ips + i * 8) == ip)
                Memories.intMemory[this.referenceness + i * 4 >> 2] = referenceness;
    }

    private int addIp(long ip) {
        // The int word just before the ips array is read as its capacity in slots.
        int length = Memories.intMemory[this.ips - 4 >> 2];
        // search for recycled IP (for performance not memory). 
        for (int i = this.ipsPtr + 1; --i >= 0;) {
            if (Memories.getLong(this.ips + i * 8) == -1L) {
                Memories.setLong(this.ips + i * 8, ip);
                Memories.intMemory[this.operands + i * 4 >> 2] = 0;
                Memories.intMemory[this.unresolved + i * 4 >> 2] = 0;
                Memories.intMemory[this.count + i * 4 >> 2] = 1;
                return i;
            }
        }
        // With no free slot and a full array the result is -1; for example, capacity 300 and
        // ipsPtr 299 gives 299+1 >= 300.
        if (this.ipsPtr + 1 >= length)
            return -1;
        // Add new IP.
        Memories.setLong(this.ips + ++this.ipsPtr * 8, ip);
        Memories.intMemory[this.operands + this.ipsPtr * 4 >> 2] = 0;
        Memories.intMemory[this.unresolved + this.ipsPtr * 4 >> 2] = 0;
        Memories.intMemory[this.count + this.ipsPtr * 4 >> 2] = 1;
        return this.ipsPtr;
    }
    
    /**
     * @param ip
     * @return true if the ip has been removed or was not found.
     */
    public boolean removeIp(long ip) {
        int i = this.ipsPtr + 1;
        while(--i >= 0)
            if (Memories.getLong(this.ips + i * 8) == ip) {
                if (--Memories.intMemory[this.count + i * 4 >> 2] == 0) {
                    Memories.setLong(this.ips + i * 8, -1L);
                    return true;
                }
                return false;
            }
        return true;
    }
    
    /**
     * Every slot holding ip gets the operand, because the loop does not stop at the first match.
     */
    public void setOperandAtIp(long ip, int operand) {
        int i = this.ipsPtr + 1;
        while(--i >= 0)
            if (Memories.getLong(this.ips + i * 8) == ip)
                setOperandAtIndex(i, operand);
    }
    
    public void setOperandAtIndex(int index, int operand) {
        Memories.intMemory[this.operands + index * 4 >> 2] = operand;
    }

    /**
     * The resolution method is written only when addIp found a slot; when the array is full, -1
     * goes back to the caller.
     */
    public int addUnresolvedIp(long ip, int resolutionMethod) {
        int index = this.addIp(ip);
        if (index != -1)
            Memories.intMemory[this.unresolved + index * 4 >> 2] = resolutionMethod;
        return index;
    }

    /**
     * A result of -1 means either that no slot holds ip or that the stored referenceness is -1.
     */
    public int referencenessAtIp(long ip) {
        int i = this.ipsPtr + 1;
        while(--i >= 0)
            if (Memories.getLong(this.ips + i * 8) == ip)
                return Memories.intMemory[this.referenceness + i * 4 >> 2];
        return -1;
    }
    
    @Override
    public String toString() {
        return SolritroStringSupport.toStringAndFree(i2j_toString());
    }
    
    public solriTro.lang.String i2j_toString() {
        // Lists ips from slot ipsPtr down to 0, skipping freed slots and marking unresolved ones
        // with "(*)". For example, slots 0=10 and 1=20, both resolved, give "ips[20, 10]".
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder(SolritroStringSupport.internString("ips["));
        if (this.ipsPtr > -1) {
            for (int i = this.ipsPtr + 1; --i > 0;) {
                if (Memories.getLong(this.ips + i * 8) != -1L) {
                    sb.append(Memories.getLong(this.ips + i * 8));
                    if (Memories.intMemory[this.unresolved + i * 4 >> 2] != RESOLVE_NONE)
                        sb.append(SolritroStringSupport.internString("(*)"));
                    sb.append(SolritroStringSupport.internString(", "));
                }
            }
            // Index 0 is printed last, without a trailing separator.
            if (Memories.getLong(this.ips + 0) != -1L) {
                sb.append(Memories.getLong(this.ips + 0));
                if (Memories.intMemory[this.unresolved + 0 * 4 >> 2] != RESOLVE_NONE)
                    sb.append(SolritroStringSupport.internString("(*)"));
            }
            sb.append(']');
        } else {
            sb.append(']');
        }
        return sb.toStringAndFree();
        
    }
}
