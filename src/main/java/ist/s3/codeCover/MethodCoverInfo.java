/*
 * Records which opcodes of one method have executed, one byte flag per opcode in an array
 * allocated by the constructor. ithOpcodeWasExecuted maps an instruction index to its rank in the
 * method's internalIPs table and sets the flag at that rank. generate writes one description line
 * and one coverage line for the code-cover file. dispose frees the name and the flag array.
 */
package ist.s3.codeCover;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.load.MethodInfo;

public class MethodCoverInfo extends solriTro.lang.Object {

    // name of the method
    public int name;

    // index of the method in the file.
    public int methodIndex;

    // number of opcode of the method
    public int nbOpCode;

    // an array of size <nbOpCode>, the value are 0 (not executed) or 1 (executed)
    public int executedOpcode;

    public long ip;

    /**
     * Incremented by increaseCallNumber and written out by generate as the last field of the
     * description line.
     */
    private int nbCall;

    public MethodInfo minfo;

    public int tempNbOfOpcodeExecuted;

    public MethodCoverInfo(int name, byte[] signature, int nbOpCode, int methodIndex, long ip, MethodInfo minfo) {
        super();
        this.name = name;
        this.methodIndex = methodIndex;
        this.nbOpCode = nbOpCode;
        this.executedOpcode = SolritroRuntimeSupport.allocateArray(nbOpCode, 1);
        this.ip = ip;
        this.minfo = minfo;
    }

    @Override
    public void dispose() {
        // Both the name buffer and the flag array are freed here, so the object must not be used
        // after dispose.
        SolritroRuntimeSupport.free(name);
        SolritroRuntimeSupport.free(executedOpcode);
    }

    // find the rank of the code at "index" in the internalIPs array
    public int indexToRank(int index) {
        // The entry count is stored in the int just before the table start, and the entries are
        // longs at an 8-byte stride. The search runs from the last entry to the first and returns
        // -1 when nothing matches.
        int n = Memories.intMemory[minfo.internalIPs - 4 >> 2];
        while (--n >= 0) {
            if (Memories.getLong(minfo.internalIPs + n * 8) == index)
                return n;
        }
        return -1;
    }

    /**
     * Indexes missing from the table are ignored, and marking the same opcode twice has no further
     * effect.
     */
    public void ithOpcodeWasExecuted(int index) {
        int rank;
        if ((rank = indexToRank(index)) != -1) {
            Memories.byteMemory[executedOpcode + rank * 1] = 1;
        }
    }

    /**
     * Writes "methodId name methodIndex nbOpCode nbCall" to constantPool, then the methodId
     * followed by one unseparated digit per opcode to methodCover. For example, id 7 with three
     * opcodes where the first and third ran gives "7 101".
     */
    public void generate(int methodId, solriTro.lang.StringBuilder constantPool, solriTro.lang.StringBuilder methodCover) {
        constantPool.append(methodId).append(' ').append___3B(name).append(' ').append(methodIndex).append(' ')
                .append(nbOpCode);
        constantPool.append(' ').append(nbCall).append('\n');
        methodCover.append(methodId).append(' ');
        int i = -1;
        while (++i < nbOpCode) {
            int val = Memories.byteMemory[executedOpcode + i * 1];
            methodCover.append(val != 0 ? 1 : 0);
        }
        methodCover.append('\n');
    }

    public void increaseCallNumber() {
        this.nbCall++;
    }

}
