package ist.s3.proc;

import solriTro.lang.Memories;
import solriTro.lang.Struct;

import ist.s3.S3;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;

/**
 * This class represents the S3 layout for a convention call for a fake C
 * context. S3 uses a family of stack frames on top of the Java stack.
 */
public class ConventionCallSP extends Struct {

    /** The offset within the fake C context stack frame to reach the bp value */
    public static final int BP_OFFSET = 4;
    /** Flag set when an AOP stub is to be allocated */
    public static final int FLAG_ALLOCATEAOPSTUB = 2;
    /** True if an initialization creation is in progress */
    public static final int FLAG_INITCREATION = 1;
    /** The flags field */
    public static final int FLAGS_OFFSET = 0;
    /** The size of the structure representing the fake C context stack frame */
    public static final int STRUCT_sizeOf = 44;

    /**
     * @param offset Indicates the kernel's entry mark
     */
    public static final int OFFSET_kernelEnter = 40;
    /**
     * @param offset Points to the owner of the current C0 context
     */
    public static final int OFFSET_currentContextOwnerIndex = 36;
    /**
     * @param offset A data used by the S3 stack frames to describe the current
     * FamilyOfS3StackFrames
     */
    public static final int OFFSET_alloca_ = 32;
    /**
     * @param offset The address of the method invoked by this context (C0context)
     */
    public static final int OFFSET_methodAddr = 24;
    /**
     * @param offset The number of arguments of the invoked method (0 or 1) plus
     * the number of locals
     */
    public static final int OFFSET_argsAndLocals = 20;
    /**
     * @param offset The offset within the fake C context stack frame to reach
     * the ip value
     */
    public static final int OFFSET_ip = 12;

    /**
     * @param offset The offset within the fake C context stack frame to reach
     * the bp value
     */
    public static final int OFFSET_bp = 4;

    /**
     * @param offset The offset within the stack frame to reach the flags
     */
    public static final int OFFSET_flags = 0;

    /**
     * @param offset A data used by the S3 stack frames to describe the stack
     * of family of S3StackFrames
     */
    public static final int ALLOCA_OFFSET = 32;
    /**
     * @param offset The address of the method invoked by this context (C0context)
     */
    public static final int METHOD_ADDR_OFFSET = 24;
    /**
     * @param offset The number of arguments of the invoked method (0 or 1) plus the number
     * of locals
     */
    public static final int ARGS_AND_LOCALS_OFFSET = 20;
    /**
     * @param offset The offset within the fake C context stack frame to reach the ip value
     */
    public static final int IP_OFFSET = 12;

    /**
     * Constructor
     * @param pointer The address of the memory to represent
     */
    public ConventionCallSP (int pointer) {
        // The pointer is a byte address. Every field is read as intMemory[address >> 2], so it
        // must be 4-byte aligned for the offsets to land on whole words.
        super (pointer);
    }

    /**
     * To get the base pointer of the family of S3 stack frames
     *
     * @param current The convention call
     */
    public static int getS3StackFrameSP (int current) {
        // Reads the 32-bit word at offset 32 (alloca_), the same slot as OFFSET_alloca_.
        return Memories.intMemory [(int)(current + ALLOCA_OFFSET) >> 2];
    }

    /**
     * @param it Sets the flag indicating initialization creation
     */
    public static void setFlagInitCreation (int it) {
        // Sets only FLAG_INITCREATION and leaves FLAG_ALLOCATEAOPSTUB and any other flag bits as
        // they are. The current flags word is passed along with the bit to OR in.
        Memories.setBitwiseOrInt (it + OFFSET_flags, Memories.intMemory [(int)(it + OFFSET_flags) >> 2], FLAG_INITCREATION);
    }

    /**
     * @param it true if there is an initialization creation in progress, false otherwise
     */
    public static boolean isInitCreation (int it) {
        // Tests only bit 1. Other flags set in the same word do not affect the result.
        return (Memories.intMemory [(int)(it + OFFSET_flags) >> 2] & FLAG_INITCREATION) != 0;
    }

    /**
     * @return The current owner of the current context
     */
    public static Module getCurrentContextOwner (int current) {
        // A zero address means there is no convention call yet, and that is treated as running in
        // the kernel.
        if (current == 0)
            return Kernel.getInstance ();

        // Any nonzero kernelEnter (1 or 2) means the kernel owns the context, whatever index is
        // stored. The module index is used only when kernelEnter is 0.
        if (Memories.intMemory [(int)(current + OFFSET_kernelEnter) >> 2] == 0) {
            // The stored index can be -1 (no owner) when the receiver had no owner. With
            // kernelEnter 0 it is still passed to getModuleByIndex as is.
            return S3.INSTANCE.getModuleByIndex (Memories.intMemory [(int)(current + OFFSET_currentContextOwnerIndex) >> 2]);
        } else
            return Kernel.getInstance ();
    }

    /**
     * Computes the current context owner for a given convention call
     *
     * @param newConventionCall The new convention call
     * @param previousConventionCall The preceding convention call or 0 to indicate the very first one
     * @param receiver The prototype to invoke
     */
    public static void setContextOwner (int newConventionCall, int previousConventionCall, int receiver) {
        // Each branch writes both currentContextOwnerIndex and kernelEnter, so every new frame
        // gets fully initialized owner state.
        Kernel kernel = Kernel.getInstance ();
        // First frame -> takes the kernel
        if (previousConventionCall == 0) {
            // The very first frame is owned by the kernel's module index, but kernelEnter stays 0,
            // so getCurrentContextOwner resolves it through the index.
            Memories.intMemory [(int)(newConventionCall + OFFSET_currentContextOwnerIndex) >> 2] = kernel.getIndex();
            Memories.intMemory [(int)(newConventionCall + OFFSET_kernelEnter) >> 2] = 0;
            return;
        }
        // Here for static methods invocation (no receiver)
        if (receiver == 0) {
            // A static call has no receiver to take an owner from, so it keeps the caller's owner.
            Memories.intMemory [(int)(newConventionCall + OFFSET_currentContextOwnerIndex) >> 2] = Memories.intMemory [(int)(previousConventionCall + OFFSET_currentContextOwnerIndex) >> 2];
            // kernelEnter is normalized: 0 stays 0 and any other value becomes 2. For example, a
            // caller with kernelEnter 1 gives the new frame 2.
            Memories.intMemory [(int)(newConventionCall + OFFSET_kernelEnter) >> 2] = Memories.intMemory [(int)(previousConventionCall + OFFSET_kernelEnter) >> 2] == 0 ? 0 : 2;
            return;
        }
        // Here we have a receiver and a previous context
        if (Memories.intMemory [(int)(previousConventionCall + OFFSET_kernelEnter)>> 2] == 0
            && Memories.intMemory [(int)(previousConventionCall + OFFSET_currentContextOwnerIndex)>> 2] != -1) {
            // The word at offset 44 of the receiver holds its owner index, with -1 meaning the
            // receiver has no owner.
            if (Memories.intMemory [(int)(receiver + 44) >> 2] == -1) {
                // An ownerless receiver inherits the caller's owner. For example, a caller with
                // owner 3 and a receiver with -1 gives owner 3.
                Memories.intMemory [(int)(newConventionCall + OFFSET_currentContextOwnerIndex) >> 2] = Memories.intMemory [(int)(previousConventionCall + OFFSET_currentContextOwnerIndex) >> 2];
            } else {
                Memories.intMemory [(int)(newConventionCall + OFFSET_currentContextOwnerIndex) >> 2] = Memories.intMemory [(int)(receiver + 44) >> 2];
            }
        } else { // Here the kernel has been entered or the previous context has no owner
            // Here the receiver's index is copied even when it is -1. kernelEnter is then set from
            // the caller below, so a caller in the kernel keeps the new frame in the kernel.
            Memories.intMemory [(int)(newConventionCall + OFFSET_currentContextOwnerIndex) >> 2] = Memories.intMemory [(int)(receiver + 44) >> 2];
        }
        // A receiver with an owner always leaves the kernel (kernelEnter 0). For example, a caller
        // with kernelEnter 1 and a receiver owner of 5 gives owner 5 and kernelEnter 0.
        if (Memories.intMemory [(int)(receiver + 44) >> 2] != -1) {
            Memories.intMemory [(int)(newConventionCall + OFFSET_kernelEnter) >> 2] = 0;
        }else {
            // Without a receiver owner, the caller's kernel state carries over, normalized to 0 or
            // 2 as for static calls.
            Memories.intMemory [(int)(newConventionCall + OFFSET_kernelEnter) >> 2] = Memories.intMemory [(int)(previousConventionCall + OFFSET_kernelEnter) >> 2] == 0 ? 0 : 2;
        }
    }

    /**
     * Displays the contents of this struct for debugging purpose
     *
     * @param sb The string builder
     */
    @Override
    public void i2j_toString (StringBuilder sb) {
        sb.append ("flags=").append(Memories.intMemory [(int)(i2j_startAddress + OFFSET_flags) >> 2]);
        // bp, ip and methodAddr are 8-byte values. bp spans 4 to 11, ip 12 to 19 and methodAddr 24
        // to 31, which is why argsAndLocals sits at 20 and alloca_ at 32.
        sb.append (",bp=").append(Memories.getLong (i2j_startAddress + OFFSET_bp));
        sb.append (",ip=").append(Memories.getLong (i2j_startAddress + OFFSET_ip));
        sb.append (",argsAndLocals=").append(Memories.intMemory [(int)(i2j_startAddress + OFFSET_argsAndLocals) >> 2]);
        sb.append (",methodAddr=").append(Memories.getLong (i2j_startAddress + OFFSET_methodAddr));
        sb.append (",alloca_=").append(Memories.intMemory [(int)(i2j_startAddress + OFFSET_alloca_) >> 2]);
        sb.append (",currentContextOwnerIndex=").append(Memories.intMemory [(int)(i2j_startAddress +OFFSET_currentContextOwnerIndex) >> 2]);
        sb.append (",kernelEnter=").append(Memories.intMemory [(int)(i2j_startAddress + OFFSET_kernelEnter) >> 2]);
    }
}
