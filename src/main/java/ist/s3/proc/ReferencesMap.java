/*
 * Computes, for one interpreted method, which operand stack slots hold references at the operands
 * whose kind needs it, and writes that bit map into the operand's own memory. The constructor
 * reads the method header at maddr, copies the exception handler ranges, and builds a table of
 * absolute operand addresses and a visited flag per operand. compute must then be called once, and
 * dispose frees those tables. compute starts a depth-first walk at operand 0 with an empty stack;
 * analyse follows control flow and recurses at branches, while analyseSingleOperand applies each
 * operand's stack effect to a byte-per-slot flag array. When a map is needed, storeStateFor__J_3ZI
 * packs the flags into an int and storeStateFor__I_3ZIJI picks where to write it.
 */
package ist.s3.proc;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.debug.breakpoint.Breakpoint;
import ist.s3.load.Classfile;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.tools.Search;

/**
 * Walks the operands of a method and stores, at each operand that needs it,
 * a bit map telling which stack slots hold references.
 */
public class ReferencesMap extends solriTro.lang.Object implements OpcodeMnemonics {

    /**
     * Address of an int array of pointers, one per exception handler, each pointing to three longs
     * (range start, range end, handler target), or 0 when the method has no handler table. The
     * array length is read from the int just before it.
     */
    private final int handlers;
    /**
     * One byte per operand, nonzero once analyse has processed it. It stops loops and shared paths
     * from being walked twice, so the first path to reach an operand fixes that operand's map.
     */
    private final int visited;
    /**
     * One long per operand holding its absolute address. Jump targets are turned back into indexes
     * by searching this array, whose length sits in the int just before it.
     */
    private final int operands;
    /**
     * Number of flag bytes allocated for each working stack copy in analyse.
     */
    private final int maxStack;
    private final MethodInfo method;
    private final Loader loader;
    /**
     * Passed to breakpoint lookups so the operand hidden under a breakpoint can be recovered.
     */
    private final Interpretor currentInterpretor;

    /**
     * Reads the method header at maddr: the max stack size at offset 8, the handler table pointer
     * at 16 and the class id at 20. The class id gives the loader and the MethodInfo whose
     * internalIPs table, prefixed by its count, lists each operand's offset.
     */
    public ReferencesMap(Interpretor currentInterpretor, long maddr) {
        super();
        this.currentInterpretor = currentInterpretor;

        this.maxStack = Memories.getInt((int) maddr + 8);

        int classId = Memories.getInt((int) maddr + 20);
        this.loader = NativeInterface.getTypeFromId(classId).loader;
        this.method = loader.methodInfoWithIp(classId, maddr);

        this.handlers = getHandlersEntryPoints(maddr);

        int nbOps = Memories.getInt(method.internalIPs - 4);
        this.visited = SolritroRuntimeSupport.allocateArray(nbOps, 1);
        this.operands = SolritroRuntimeSupport.allocateArray(nbOps, 8);
        for (int i = 0; i < nbOps; i++) {
            // Offsets are relative to maddr + 40, so an offset of 12 is stored as maddr + 52.
            // Storing absolute addresses lets handler ranges and jump targets be compared with
            // these entries directly.
            Memories.setLong(operands + i * 8, maddr + 40L + Memories.getLong(method.internalIPs + i * 8));
        }
    }

    /**
     * Copies the method's exception handler table into separately allocated records. The table at
     * maddr + 16 starts with an int count followed by 28-byte entries; the first three longs of
     * each entry go into a new 24-byte record at offsets 0, 8 and 16. Returns 0 when the table
     * pointer is 0, which the other handler methods treat as no handlers.
     */
    private int getHandlersEntryPoints(long maddr) {
        int handlers = 0;
        int hPtr = Memories.getInt((int) maddr + 16);
        if (hPtr != 0) {
            int hLength = Memories.getInt(hPtr + 0);
            handlers = SolritroRuntimeSupport.allocateArrayMultiDim(new int[]{hLength}, 8, 1, 0);
            // Skips the count so that hPtr points at the first entry.
            hPtr += 4;
            for (int i = 0; i < hLength; i++) {
                int handlerPtr = hPtr;
                int fromToTarget = SolritroRuntimeSupport.allocateArray(3, 8);
                Memories.setLong(fromToTarget + 0, Memories.getLong(handlerPtr + 0));
                Memories.setLong(fromToTarget + 8, Memories.getLong(handlerPtr + 8));
                Memories.setLong(fromToTarget + 16, Memories.getLong(handlerPtr + 16));

                Memories.setInt(handlers + i * 4, fromToTarget);
                // Entries are 28 bytes apart while only 24 bytes are copied, so the last 4 bytes
                // of each entry are left behind.
                hPtr += 28;
            }
        }
        return handlers;
    }

    /**
     * Runs the walk from operand 0 with an empty stack: stackPtr -1 means no slot is in use, and
     * the zero-length thread array only serves as the source of the first copy. Alloca objects
     * made during the walk are then released back to the mark taken first.
     */
    public void compute() {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        try {
            analyseSafe(0, solritro.os.Thread.currentThread().allocateArray(0, 1), -1);
        } catch (StackOverflowError e) {
            // analyse recurses once per branch point, so deep control flow can overflow. The
            // overflow is reported against this method and the process exits with status 0.
            S3Messages.stackOverflowError(method);

            solriTro.lang.System.exit((byte) 0);
        }
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }

    /**
     * Frees each handler record before the pointer array that lists them, then the visited and
     * operand tables; the object cannot be analysed again afterwards.
     */
    @Override
    public void dispose() {
        // handlers
        if (handlers != 0) {
            for (int i = 0; i < Memories.getInt(handlers - 4); i++) {
                SolritroRuntimeSupport.free(Memories.getInt(handlers + i * 4));
            }
            SolritroRuntimeSupport.free(handlers);
        }

        // internal objects
        SolritroRuntimeSupport.free(visited);
        SolritroRuntimeSupport.free(operands);
    }

    /**
     * Forwards to the natives instance returned by i2j_nativesInstance; compute relies on a
     * StackOverflowError escaping from here to reach its catch.
     */
    public void analyseSafe(int opIndex, int stackPrevious, int stackPtrPrevious) throws StackOverflowError {
        ((ReferencesMapI2jNatives) this.i2j_nativesInstance()).analyseSafe(opIndex, stackPrevious, stackPtrPrevious);
    }

    /**
     * Walks control flow from opIndex using a private copy of the caller's flags, with
     * stackPtrPrevious as the index of the top slot. Straight-line code and single jumps are
     * followed in this loop; when an operand has several successors, each is analysed recursively
     * and this call ends. Reaching an operand that is already visited ends the path at once.
     */
    public void analyse(int opIndex, int stackPrevious, int stackPtrPrevious) {
        if (Memories.getByte(visited + opIndex) != 0) {
            return;
        }

        // Each call owns its copy, so a caller can keep changing its own stack after recursing.
        int stack = SolritroRuntimeSupport.allocateArray(maxStack, 1);

        // Copies stackPtrPrevious + 1 flags: 0 bytes for the initial -1, 3 bytes when the top is
        // at index 2.
        Array.copy8Bits(stackPrevious, 0, stack, 0, stackPtrPrevious + 1);
        int stackPtr = stackPtrPrevious;

        // Holds operand indexes, branch targets first and handler targets after them. It is
        // reallocated whenever an operand needs one and freed on every exit.
        int successors = 0;
        int handlersLength = 0;
        int nbSuccessors = 0;
        boolean currentOpcodeIsJsr = false;

        // Re-checked on each iteration because the loop itself can jump onto an operand reached
        // earlier.
        while (true) {
            if (Memories.getByte(visited + opIndex) != 0) {
                // already visited
                SolritroRuntimeSupport.free(stack);
                if (successors != 0) {
                    SolritroRuntimeSupport.free(successors);
                }
                return;
            }
            // The stack effect is applied, and any map stored, before the operand is marked
            // visited.
            stackPtr = analyseSingle(opIndex, stack, stackPtr);
            Memories.setByte(visited + opIndex, (byte) 1);
            int operand = Memories.getInt((int) Memories.getLong(operands + opIndex * 8));
            // The successor logic must switch on the operand the breakpoint replaced, looked up by
            // the same absolute address that analyseSingleOperand uses.
            if (operand == 202) {
                // use the operand hidden by the breakpoint
                long bpIp = Memories.getLong(operands + opIndex * 8);
                operand = S3.INSTANCE.breakpointStepsOrNormalAt(bpIp, currentInterpretor).operandAtIp(bpIp);
            }

            // Every handler whose range covers this operand is an extra successor; the count is
            // added first, so that nbSuccessors - handlersLength later splits normal successors
            // from handlers.
            handlersLength = possibleHandlersFor(opIndex);
            nbSuccessors = handlersLength;
            // Default for operands that fall through; the jump cases replace it when they have a
            // single target and no covering handler.
            int theOnlyOneSuccessor = opIndex + 1;

            switch (operand) {
                // Marks the operand so that, after the switch, its two successors get different
                // stack heights.
                case 168:
                    currentOpcodeIsJsr = true;
                    // fall through: a jsr has a target and a next operand
                case 153:
                case 154:
                case 155:
                case 156:
                case 157:
                case 158:
                case 159:
                case 160:
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                case 198:
                case 199:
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
                case 268:
                case 269:
                case 270:
                case 271:
                case 272:
                case 273: {
                    // Two fixed successors: the jump target in slot 0 and the next operand in slot
                    // 1, with handlers filling from slot 2. Example: with one covering handler,
                    // nbSuccessors = 1 + 2 = 3.
                    nbSuccessors += 2;
                    if (successors != 0) {
                        SolritroRuntimeSupport.free(successors);
                    }
                    successors = SolritroRuntimeSupport.allocateArray(nbSuccessors, 4);

                    // The int at offset 4 of the operand is the absolute jump target; securePtr
                    // turns it into the long compared against the operands table.
                    long absoluteGotoAddress = S3Memories.securePtr(
                            Memories.getInt(
                                    (int) Memories.getLong(operands + opIndex * 8) + 4));

                    // The search maps the absolute address back to an operand index over the whole
                    // operands table.
                    Memories.setInt(successors + 0, Search.orderedLongArrayEqual(
                            operands, 0, Memories.getInt(operands - 4) - 1,
                            absoluteGotoAddress));
                    Memories.setInt(successors + 4, opIndex + 1);

                    if (handlersLength > 0) {
                        setPossibleHandlersFor(successors, 2, opIndex);
                    }
                    break;
                }

                // One successor, the jump target. With covering handlers the target goes into slot
                // 0 and the handlers fill from slot 1; without them the loop simply continues at
                // the target.
                case 167:
                case 237:
                    nbSuccessors++;
                    if (nbSuccessors > 1) {
                        if (successors != 0) {
                            SolritroRuntimeSupport.free(successors);
                        }
                        successors = SolritroRuntimeSupport.allocateArray(nbSuccessors, 4);

                        long absoluteGotoAddress = S3Memories.securePtr(
                                Memories.getInt(
                                        (int) Memories.getLong(operands + opIndex * 8) + 4));

                        Memories.setInt(successors + 0, Search.orderedLongArrayEqual(
                                operands, 0, Memories.getInt(operands - 4) - 1,
                                absoluteGotoAddress));

                        setPossibleHandlersFor(successors, 1, opIndex);
                    } else {
                        long absoluteGotoAddress = S3Memories.securePtr(
                                Memories.getInt(
                                        (int) Memories.getLong(operands + opIndex * 8) + 4));

                        theOnlyOneSuccessor = Search.orderedLongArrayEqual(
                                operands, 0, Memories.getInt(operands - 4) - 1,
                                absoluteGotoAddress);
                    }
                    break;

                // These operands end the path: nbSuccessors is forced to 0 whatever handlers cover
                // them, and the successor array is dropped.
                case 169:
                case 172:
                case 173:
                case 174:
                case 175:
                case 176:
                case 177:
                case 191:
                    nbSuccessors = 0;
                    if (successors != 0) {
                        SolritroRuntimeSupport.free(successors);
                    }
                    successors = 0;
                    break;

                // The default target is at offset 4, the low bound at 8 and the high bound at 12,
                // followed by one target per value. Example: low 1 and high 3 give 3 table targets
                // and nbSuccessors = handlers + 4.
                case 170: {
                    nbSuccessors++;

                    int low = Memories.getInt((int) Memories.getLong(operands + opIndex * 8) + 8);
                    int high = Memories.getInt((int) Memories.getLong(operands + opIndex * 8) + 12);

                    int nbpairs = high - low + 1;
                    nbSuccessors += nbpairs;
                    if (nbSuccessors > 1) {
                        if (successors != 0) {
                            SolritroRuntimeSupport.free(successors);
                        }
                        successors = SolritroRuntimeSupport.allocateArray(nbSuccessors, 4);

                        long absoluteGotoAddress = S3Memories.securePtr(Memories.getInt(
                                (int) Memories.getLong(operands + opIndex * 8) + 4));

                        Memories.setInt(successors + 0, Search.orderedLongArrayEqual(
                                operands, 0, Memories.getInt(operands - 4) - 1,
                                absoluteGotoAddress));

                        // gotoIndex starts at +12 and is advanced before each read, so with 3
                        // entries the targets come from +16, +20 and +24.
                        long gotoIndex = Memories.getLong(operands + opIndex * 8) + 12L;
                        for (int i = 1; i <= nbpairs; i++) {
                            gotoIndex += 4L;
                            absoluteGotoAddress = S3Memories.securePtr(
                                    Memories.getInt((int) gotoIndex));

                            Memories.setInt(successors + i * 4, Search.orderedLongArrayEqual(
                                    operands, 0, Memories.getInt(operands - 4) - 1,
                                    absoluteGotoAddress));
                        }

                        if (handlersLength > 0) {
                            setPossibleHandlersFor(successors, nbpairs + 1, opIndex);
                        }
                    } else {
                        long absoluteGotoAddress = S3Memories.securePtr(
                                Memories.getInt(
                                        (int) Memories.getLong(operands + opIndex * 8) + 4));

                        theOnlyOneSuccessor = Search.orderedLongArrayEqual(
                                operands, 0, Memories.getInt(operands - 4) - 1,
                                absoluteGotoAddress);
                    }
                    break;
                }

                // A count at offset 8 gives the number of table targets; the targets are read
                // after a block of nbpairs ints that is skipped.
                case 171: {
                    nbSuccessors++;
                    int nbpairs = Memories.getInt((int) Memories.getLong(operands + opIndex * 8) + 8);
                    nbSuccessors += nbpairs;

                    if (nbSuccessors > 1) {
                        if (successors != 0) {
                            SolritroRuntimeSupport.free(successors);
                        }
                        successors = SolritroRuntimeSupport.allocateArray(nbSuccessors, 4);

                        long absoluteGotoAddress = S3Memories.securePtr(Memories.getInt(
                                (int) Memories.getLong(operands + opIndex * 8) + 4));

                        Memories.setInt(successors + 0, Search.orderedLongArrayEqual(
                                operands, 0, Memories.getInt(operands - 4) - 1,
                                absoluteGotoAddress));

                        // The first read is at +(3 + nbpairs) * 4 because the index is advanced
                        // before reading. Example: nbpairs 2 reads targets at +20 and +24,
                        // skipping +12 and +16.
                        long gotoIndex = Memories.getLong(operands + opIndex * 8) + (2 + nbpairs) * 4;
                        for (int i = 1; i <= nbpairs; i++) {
                            gotoIndex += 4L;
                            absoluteGotoAddress = S3Memories.securePtr(
                                    Memories.getInt((int) gotoIndex));

                            Memories.setInt(successors + i * 4, Search.orderedLongArrayEqual(
                                    operands, 0, Memories.getInt(operands - 4) - 1,
                                    absoluteGotoAddress));
                        }

                        if (handlersLength > 0) {
                            setPossibleHandlersFor(successors, nbpairs + 1, opIndex);
                        }
                    } else {
                        long absoluteGotoAddress = S3Memories.securePtr(
                                Memories.getInt(
                                        (int) Memories.getLong(operands + opIndex * 8) + 4));

                        theOnlyOneSuccessor = Search.orderedLongArrayEqual(
                                operands, 0, Memories.getInt(operands - 4) - 1,
                                absoluteGotoAddress);
                    }
                    break;
                }

                // Plain operands continue to the next one. With covering handlers, slot 0 holds
                // opIndex + 1 and the handler targets follow, so the next operand is then analysed
                // recursively instead of in this loop.
                default: {
                    nbSuccessors++;
                    if (nbSuccessors > 1) {
                        if (successors != 0) {
                            SolritroRuntimeSupport.free(successors);
                        }
                        successors = SolritroRuntimeSupport.allocateArray(nbSuccessors, 4);

                        Memories.setInt(successors + 0, theOnlyOneSuccessor);
                        setPossibleHandlersFor(successors, 1, opIndex);
                    }
                    break;
                }

            }

            // An ending operand frees both arrays. A single successor continues the loop unless
            // its index is past the last operand, which is how the walk stops at the end of the
            // code.
            if (nbSuccessors == 0) {
                // no successor: return or throw
                SolritroRuntimeSupport.free(stack);
                if (successors != 0) {
                    SolritroRuntimeSupport.free(successors);
                }
                return;
            } else if (nbSuccessors == 1) {
                // only one successor => continue
                if (theOnlyOneSuccessor >= Memories.getInt(operands - 4)) {
                    SolritroRuntimeSupport.free(stack);
                    if (successors != 0) {
                        SolritroRuntimeSupport.free(successors);
                    }
                    return;
                }

                // Only the index changes; stack and stackPtr carry over as the state entering the
                // successor.
                opIndex = theOnlyOneSuccessor;
                continue;
            }

            // Slots before this index are normal successors, the rest are handler targets.
            // Example: 2 normal successors and 1 handler give nbSuccessors 3 and firstHandlerIndex
            // 2.
            int firstHandlerIndex = nbSuccessors - handlersLength;

            // For this operand analyseSingleOperand pushed one non-reference slot. The target
            // keeps that slot, while the next operand is analysed with it dropped (stackPtr - 1).
            if (currentOpcodeIsJsr) {
                analyse(Memories.getInt(successors + 0), stack, stackPtr);
                analyse(Memories.getInt(successors + 4), stack, stackPtr - 1);
            } else {
                for (int i = 0; i < firstHandlerIndex; i++) {
                    analyse(Memories.getInt(successors + i * 4), stack, stackPtr);
                }
            }

            // a handler starts with only the thrown reference on the stack
            stackPtr = 0;
            // Handlers are analysed after the normal successors because this overwrites slot 0 of
            // the shared flags; each handler call copies only that one flag.
            Memories.setByte(stack + 0, (byte) 1);

            for (int i = firstHandlerIndex; i < nbSuccessors; i++) {
                analyse(Memories.getInt(successors + i * 4), stack, stackPtr);
            }

            // Both arrays are owned by this call and freed before returning; every recursive call
            // above has already made its own copy.
            SolritroRuntimeSupport.free(stack);
            SolritroRuntimeSupport.free(successors);
            return;
        }

    }

    /**
     * Fetches the operand at the absolute address stored for opIndex and applies its stack effect,
     * returning the new top index.
     */
    private int analyseSingle(int opIndex, int stack, int stackPtr) {
        long ip = Memories.getLong(operands + opIndex * 8);
        int operand = Memories.getInt((int) ip);

        return analyseSingleOperand(operand, stack, stackPtr, ip);
    }

    /**
     * Applies one operand's effect to the flag array, one byte per slot, 1 for a reference and 0
     * otherwise, and returns the new top index (-1 when empty). Operands that need a map call
     * storeStateFor__J_3ZI before changing stackPtr, so the stored map shows the stack as that
     * operand starts.
     */
    private int analyseSingleOperand(int operand, int stack, int stackPtr, long ip) {
        switch (operand) {
            // No change to the flags or to the top index.
            case 0:
            case 116:
            case 117:
            case 118:
            case 119:
            case 132:
            case 134:
            case 138:
            case 139:
            case 143:
            case 145:
            case 146:
            case 147:
            case 167:
            case 169:
            case 191:
            case 192:
            case 211:
            case 212:
            case 215:
            case 217:
            case 220:
            case 238:
            case 239:
            case 240:
            case 262:
                break;

            // Pops two slots, then falls into the reference push: net -1 with a reference on top.
            // Example: a top at 5 becomes 3, then slot 4 is set to 1.
            case 50:
                stackPtr -= 2;
            case 1:
            case 25:
            case 42:
            case 43:
            case 44:
            case 45:
            case 266:
            case 267:
            case 276:
            case 277:
                // push a reference
                stackPtr++;
                Memories.setByte(stack + stackPtr, (byte) 1);
                break;

            // Pops two slots, then falls through to push one non-reference slot.
            case 46:
            case 48:
            case 51:
            case 52:
            case 53:
                stackPtr -= 2;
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
            case 26:
            case 27:
            case 28:
            case 29:
            case 34:
            case 35:
            case 36:
            case 37:
            case 133:
            case 135:
            case 140:
            case 141:
            case 168:
            case 213:
            case 216:
            case 218:
                // push one non reference slot
                stackPtr++;
                Memories.setByte(stack + stackPtr, (byte) 0);
                break;

            // Pops two slots, then falls through to push two non-reference slots: no change in
            // height, and both top slots are non-reference.
            case 47:
            case 49:
                stackPtr -= 2;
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
                // push two non reference slots
                stackPtr++;
                Memories.setByte(stack + stackPtr, (byte) 0);
                stackPtr++;
                Memories.setByte(stack + stackPtr, (byte) 0);
                break;

            // Only the top index moves. Flags above the new top keep their bytes and are
            // overwritten by the next push.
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
            case 221:
                stackPtr--;
                break;

            case 55:
            case 57:
            case 63:
            case 64:
            case 65:
            case 66:
            case 71:
            case 72:
            case 73:
            case 74:
                stackPtr -= 2;
                break;

            // Pops three slots.
            case 79:
            case 81:
            case 83:
            case 84:
            case 85:
            case 86:
            case 148:
            case 151:
            case 152:
            case 222:
            case 257:
            case 261:
                stackPtr -= 3;
                break;

            // Pops four slots.
            case 80:
            case 82:
                stackPtr -= 4;
                break;

            // Net removal of one slot; the remaining flags are unchanged.
            case 87:
            case 96:
            case 98:
            case 100:
            case 102:
            case 104:
            case 106:
            case 108:
            case 110:
            case 112:
            case 114:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 128:
            case 130:
            case 136:
            case 137:
            case 142:
            case 144:
            case 149:
            case 150:
            case 153:
            case 154:
            case 155:
            case 156:
            case 157:
            case 158:
            case 170:
            case 171:
            case 198:
            case 199:
            case 214:
            case 219:
            case 223:
            case 225:
                stackPtr--;
                break;

            // Net removal of two slots; the remaining flags are unchanged.
            case 88:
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
            case 159:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 181:
            case 224:
            case 226:
            case 256:
            case 274:
                stackPtr -= 2;
                break;

            // Pushes a copy of the top flag.
            case 89:
                stackPtr++;
                Memories.setByte(stack + stackPtr, (Memories.getByte(stack + (stackPtr - 1)) != 0) ? (byte) 1 : (byte) 0);
                break;

            // Copies the top flag below the second: bottom to top, s,t becomes t,s,t.
            case 90:
                stackPtr++;
                Memories.setByte(stack + stackPtr, (Memories.getByte(stack + (stackPtr - 1)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 1), (Memories.getByte(stack + (stackPtr - 2)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 2), (Memories.getByte(stack + stackPtr) != 0) ? (byte) 1 : (byte) 0);
                break;

            // Copies the top flag below the third: u,s,t becomes t,u,s,t.
            case 91:
                stackPtr++;
                Memories.setByte(stack + stackPtr, (Memories.getByte(stack + (stackPtr - 1)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 1), (Memories.getByte(stack + (stackPtr - 2)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 2), (Memories.getByte(stack + (stackPtr - 3)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 3), (Memories.getByte(stack + stackPtr) != 0) ? (byte) 1 : (byte) 0);
                break;

            // Duplicates the top two flags: s,t becomes s,t,s,t.
            case 92:
                stackPtr += 2;
                Memories.setByte(stack + stackPtr, (Memories.getByte(stack + (stackPtr - 2)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 1), (Memories.getByte(stack + (stackPtr - 3)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 2), (Memories.getByte(stack + stackPtr) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 3), (Memories.getByte(stack + (stackPtr - 1)) != 0) ? (byte) 1 : (byte) 0);
                break;

            // Copies the top two flags below the third: u,s,t becomes s,t,u,s,t.
            case 93:
                stackPtr += 2;
                Memories.setByte(stack + stackPtr, (Memories.getByte(stack + (stackPtr - 2)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 1), (Memories.getByte(stack + (stackPtr - 3)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 2), (Memories.getByte(stack + (stackPtr - 4)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 3), (Memories.getByte(stack + stackPtr) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 4), (Memories.getByte(stack + (stackPtr - 1)) != 0) ? (byte) 1 : (byte) 0);
                break;

            // Copies the top two flags below the fourth: v,u,s,t becomes s,t,v,u,s,t.
            case 94:
                stackPtr += 2;
                Memories.setByte(stack + stackPtr, (Memories.getByte(stack + (stackPtr - 2)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 1), (Memories.getByte(stack + (stackPtr - 3)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 2), (Memories.getByte(stack + (stackPtr - 4)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 3), (Memories.getByte(stack + (stackPtr - 5)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 4), (Memories.getByte(stack + stackPtr) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 5), (Memories.getByte(stack + (stackPtr - 1)) != 0) ? (byte) 1 : (byte) 0);
                break;

            // Exchanges the top two flags; the top is saved first because it is overwritten.
            case 95: {
                boolean swap = Memories.getByte(stack + stackPtr) != 0;
                Memories.setByte(stack + stackPtr, (Memories.getByte(stack + (stackPtr - 1)) != 0) ? (byte) 1 : (byte) 0);
                Memories.setByte(stack + (stackPtr - 1), (swap) ? (byte) 1 : (byte) 0);
                break;
            }

            // Stores the map only. The stack is left as it is because these operands end the path
            // in analyse.
            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177:
                storeStateFor__J_3ZI(ip, stack, stackPtr);
                break;

            // Stores the map, then pushes one non-reference slot.
            case 178:
                storeStateFor__J_3ZI(ip, stack, stackPtr);
                stackPtr++;
                Memories.setByte(stack + stackPtr, (byte) 0);
                break;

            // Stores the map, then pops one slot.
            case 179:
            case 275:
                storeStateFor__J_3ZI(ip, stack, stackPtr);
                stackPtr--;
                break;

            // Replaces the top flag with non-reference in place, keeping the height.
            case 180:
                Memories.setByte(stack + stackPtr, (byte) 0);
                break;

            // Unknown operands print their value when verbose level 7 is on, then stop the machine
            // through fatalError.
            default:
                if (S3OptionsManager.verbose(7)) {
                    S3Messages.print(SolritroStringSupport.internString("Unsupported byte in method : "));
                    S3Messages.print(' ');
                    S3Messages.print(operand);
                    S3Messages.println();
                }
                NativeInterface.fatalError(SolritroStringSupport.internString("Cannot proceed ==> virtual machine exits."));
            case 182:
            case 183:
            case 184:
            case 185: {
                // The int at offset 4 is the called method's address; that method's header holds
                // access flags at 0, the class id at 20 and a link field at 52.
                long maddress = S3Memories.securePtr(Memories.getInt((int) ip + 4));
                int linkedAddr = Memories.getInt((int) maddress + 52);
                // A native method whose link field is still -1 cannot be run, so the machine stops
                // before any map is stored.
                if ((Memories.getInt((int) maddress + 0) & Classfile.AccNative) != 0 && linkedAddr == -1) {
                    NativeInterface.fatalError(SolritroStringSupport.internString("Missing native ==> virtual machine exits."));
                }

                int classId = Memories.getInt((int) maddress + 20);
                MethodInfo m = NativeInterface.getLoaderFromId(classId).methodInfoWithIp(maddress);
                // The map is stored while the arguments are still on the stack, so they are
                // counted in it.
                storeStateFor__J_3ZI(ip, stack, stackPtr);
                // Arguments are popped by count only; returness then decides what is pushed: 1
                // gives one non-reference slot, 2 gives two, 3 gives one reference, any other
                // value nothing. Example: nbArguments 2 and returness 3 take the top from 6 to 5,
                // with a reference there.
                stackPtr -= m.nbArguments;

                switch (m.returness) {
                    case 1:
                        stackPtr++;
                        Memories.setByte(stack + stackPtr, (byte) 0);
                        return stackPtr;
                    case 2:
                        stackPtr++;
                        Memories.setByte(stack + stackPtr, (byte) 0);
                        stackPtr++;
                        Memories.setByte(stack + stackPtr, (byte) 0);
                        return stackPtr;
                    case 3:
                        stackPtr++;
                        Memories.setByte(stack + stackPtr, (byte) 1);
                        return stackPtr;
                    default:
                        return stackPtr;
                }
            }

            // Stores the map, then pushes a reference.
            case 187:
                storeStateFor__J_3ZI(ip, stack, stackPtr);
                stackPtr++;
                Memories.setByte(stack + stackPtr, (byte) 1);
                break;

            // Stores the map, then marks the current top as a reference without changing the
            // height.
            case 188:
            case 189:
                storeStateFor__J_3ZI(ip, stack, stackPtr);
                Memories.setByte(stack + stackPtr, (byte) 1);
                break;

            // Marks the current top as non-reference in place.
            case 190:
            case 193:
                Memories.setByte(stack + stackPtr, (byte) 0);
                break;

            // Stores the map, then falls through to pop one slot; 195 pops without storing.
            case 194:
                storeStateFor__J_3ZI(ip, stack, stackPtr);
            case 195:
                stackPtr--;
                break;

            // The dimension count read from offset 8 says how many slots are replaced by one
            // reference. Example: 3 dimensions with the top at 4 leave the top at 2 holding a
            // reference.
            case 197: {
                storeStateFor__J_3ZI(ip, stack, stackPtr);
                int dimensions = Memories.getInt((int) ip + 8);
                stackPtr -= (dimensions - 1);
                Memories.setByte(stack + stackPtr, (byte) 1);
                break;
            }

            // The breakpoint hides the real operand. Its effect is applied with the same ip, so
            // any map is written into the operand's own memory. A null breakpoint stops the
            // machine.
            case 202: {
                Breakpoint breakpoint = S3.INSTANCE.breakpointStepsOrNormalAt(ip, currentInterpretor);
                if (breakpoint == null) {
                    NativeInterface.fatalError(SolritroStringSupport.internString("Cannot proceed ==> virtual machine exits."));
                }
                // analyse the operand hidden by the breakpoint
                int nestedOperand = breakpoint.operandAtIp(ip);
                return analyseSingleOperand(nestedOperand, stack, stackPtr, ip);
            }

            // Stores the map, then pops one slot.
            case 227:
            case 228:
            case 268:
            case 269:
            case 270:
            case 271:
            case 272:
            case 273:
                storeStateFor__J_3ZI(ip, stack, stackPtr);
                stackPtr--;
                break;

            // Stores the map, then pops two slots.
            case 229:
            case 230:
            case 231:
            case 232:
            case 233:
            case 234:
            case 235:
            case 236:
                storeStateFor__J_3ZI(ip, stack, stackPtr);
                stackPtr -= 2;
                break;

            // Stores the map only; the height is unchanged.
            case 237:
                storeStateFor__J_3ZI(ip, stack, stackPtr);
                break;

            // Stores the map, then pushes two non-reference slots.
            case 258:
                storeStateFor__J_3ZI(ip, stack, stackPtr);
                stackPtr++;
                Memories.setByte(stack + stackPtr, (byte) 0);
                stackPtr++;
                Memories.setByte(stack + stackPtr, (byte) 0);
                break;

            // Stores the map, then pops two slots.
            case 259:
                storeStateFor__J_3ZI(ip, stack, stackPtr);
                stackPtr -= 2;
                break;

            // Turns the top slot non-reference and pushes another non-reference slot, storing no
            // map.
            case 260:
                Memories.setByte(stack + stackPtr, (byte) 0);
                stackPtr++;
                Memories.setByte(stack + stackPtr, (byte) 0);
                break;

            // Stores the map, then pushes a reference.
            case 263:
                storeStateFor__J_3ZI(ip, stack, stackPtr);
                stackPtr++;
                Memories.setByte(stack + stackPtr, (byte) 1);
                break;
        }
        return stackPtr;
    }

    /**
     * Counts the handler records whose range holds this operand's address, with the start
     * inclusive and the end exclusive. Example: ranges [100,140) and [120,200) with the operand at
     * 120 give 2. Returns 0 when there is no handler table.
     */
    public int possibleHandlersFor(int opIndex) {
        if (handlers == 0) {
            return 0;
        }

        int nb = 0;
        long absolute = Memories.getLong(operands + opIndex * 8);
        int i = Memories.getInt(handlers - 4);
        while (--i >= 0) {
            int fromToTarget = Memories.getInt(handlers + i * 4);
            if (Memories.getLong(fromToTarget + 0) <= absolute
                    && absolute < Memories.getLong(fromToTarget + 8)) {
                nb++;
            }
        }
        return nb;
    }

    /**
     * Writes the operand index of each covering handler's target into successors, from slot start
     * upward. It walks the records in the same reverse order and with the same test as
     * possibleHandlersFor, so it fills exactly that many slots. The handler table must exist; the
     * callers only call this when that count is positive.
     */
    public void setPossibleHandlersFor(int successors, int start, int opIndex) {
        long absolute = Memories.getLong(operands + opIndex * 8);
        int i = Memories.getInt(handlers - 4);
        while (--i >= 0) {
            int fromToTarget = Memories.getInt(handlers + i * 4);

            if (Memories.getLong(fromToTarget + 0) <= absolute
                    && absolute < Memories.getLong(fromToTarget + 8)) {
                long absoluteTarget = Memories.getLong(fromToTarget + 16);
                // Handler targets are turned into indexes through the method, while jump targets
                // are found by searching the operands table.
                Memories.setInt(successors + start * 4, method.indexOfOperandAtIp(absoluteTarget));
                start++;
            }
        }
    }

    /**
     * Packs the flags of slots 0 to stackPtr into an int, setting bit i when slot i holds a
     * reference. Example: flags 1,0,1 with stackPtr 2 give 0b101 = 5. An empty stack (-1) gives 0.
     */
    public int computeMap(int stack, int stackPtr) {
        // Java masks an int shift count to 5 bits, so slot 32 would set bit 0 again; a stack that
        // deep only produces a message, and only when verbose level 7 is on.
        if (stackPtr >= 32 && S3OptionsManager.verbose(7)) {
            S3ApplicationMode.messages.printS3Message(7);
        }
        int map = 0;
        for (int i = 0; i <= stackPtr; i++) {
            if (Memories.getByte(stack + i) != 0) {
                map |= 1 << i;
            }
        }
        return map;
    }

    /**
     * Computes the map for the current flags and reads the operand at ip, so that the storing
     * method can choose where to write the map.
     */
    public void storeStateFor__J_3ZI(long ip, int stack, int stackPtr) {
        int map = computeMap(stack, stackPtr);
        int operand = Memories.getInt((int) ip);
        storeStateFor__I_3ZIJI(operand, stack, stackPtr, ip, map);
    }

    /**
     * Writes the map into the operand's memory at an offset set by the operand kind: 4, 8, 12, 16
     * or 36 bytes after ip. Kinds not given a slot print message 6 and store nothing.
     */
    public void storeStateFor__I_3ZIJI(int operand, int stack, int stackPtr, long ip, int map) {
        switch (operand) {
            // No slot for these kinds; only the message is printed.
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
                S3ApplicationMode.messages.printS3Message(6);
                break;

            // Stored 4 bytes after ip.
            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177:
            case 194:
                Memories.setInt((int) ip + 4, map);
                break;

            // Stored 16 bytes after ip.
            case 178:
            case 258:
            case 263:
                Memories.setInt((int) ip + 16, map);
                break;

            // Stored 36 bytes after ip.
            case 179:
            case 259:
            case 275:
                Memories.setInt((int) ip + 36, map);
                break;

            case 180:
            case 260:
            case 262:
                S3ApplicationMode.messages.printS3Message(6);
                break;

            case 181:
            case 261:
            case 274:
                S3ApplicationMode.messages.printS3Message(6);
                break;

            case 182:
            case 183:
            case 184:
            case 185:
                // Written at ip + 12.
                Memories.setInt((int) ip + 16 - 4, map);
                break;

            // Stored 8 bytes after ip.
            case 187:
            case 188:
            case 189:
                Memories.setInt((int) ip + 8, map);
                break;

            // Stored 12 bytes after ip.
            case 197:
                Memories.setInt((int) ip + 12, map);
                break;

            // Stores under the hidden operand's rule but at the breakpoint's ip, so the offset is
            // the same as it would be without the breakpoint.
            case 202: {
                Breakpoint breakpoint = S3.INSTANCE.breakpointStepsOrNormalAt(ip, currentInterpretor);
                if (breakpoint == null) {
                    NativeInterface.fatalError(SolritroStringSupport.internString("Cannot proceed ==> virtual machine exits."));
                }
                int nestedOperand = breakpoint.operandAtIp(ip);
                storeStateFor__I_3ZIJI(nestedOperand, stack, stackPtr, ip, map);
                break;
            }

            // Stored 8 bytes after ip.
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
            case 273:
                Memories.setInt((int) ip + 8, map);
                break;

            default:
                S3ApplicationMode.messages.printS3Message(6);
                break;
        }

    }

    /**
     * Created on first use and then reused through the field below.
     */
    public Object i2j_nativesInstance() {
        if (i2j_nativesInstance == null) {
            i2j_nativesInstance = new ReferencesMapI2jNatives(this);
        }
        return i2j_nativesInstance;
    }

    /**
     * Holds the natives helper made by i2j_nativesInstance; it is null until the first call.
     */
    public Object i2j_nativesInstance;
}
