/*
 * Prints one stack frame slot by slot, from its top address down to its bottom, as address and int
 * value. Frames whose bottom is not the stack start are treated as having a header at fixed
 * offsets above bottom, and those slots get notes. The notes are flags at 0, previous bp at 4 and
 * 8, previous ip at 12 and 16, packed counters at 20, method address at 24 and 28, and the alloca
 * list at 32. For the previous ip it looks up the containing method through the class loader of
 * the frame's method.
 */
package ist.s3.tool;

import solriTro.lang.Memories;
import solriTro.lang.Ram;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.load.MethodInfo;
import ist.s3.proc.NativeInterface;

public class StackInspectorFrame extends solriTro.lang.Object{
    public int stack;
    public long top, bottom;

    public StackInspectorFrame(long bottom, long top, int stack, Ram i2j_stack){
        super();
        initialize(bottom, top, stack);
    }

    public void initialize(long bottom, long top, int stack){
        this.bottom = bottom;
        this.top = top;
        this.stack = stack;
    }

    /**
     * Appends one line per 4-byte slot; both top and bottom are included.
     */
    public void toString(solriTro.lang.StringBuilder stream){
        long stop = bottom;
        for (long p = top; p >= stop; p = p - 4L) {
            solriTro.lang.String s = solriTro.lang.String.valueOf(p);
            // Left-pads the address to five chars, so 1000 gets one space and 36 gets three;
            // longer addresses are not cut.
            for (int i = 5 - s.length(); i>0; i--) stream.append(SolritroStringSupport.internString(" "));
            stream.append(s).append(SolritroStringSupport.internString(" : "));
            int v;
            stream.append(v =
                Memories.intMemory[(int)p >> 2]
            );
            // The last frame, whose bottom is the stack start, has no header, so its slots are
            // printed without notes.
            if (bottom == stack) {
                // nothing to do
            } else {
                // alloca list slot
                if (p == bottom + 32L){
                    if (v == 0)
                        stream.append(SolritroStringSupport.internString(" (no alloca objects)"));
                    else
                        stream.append(SolritroStringSupport.internString(" : ")).append(ObjectInspector.allocaList(v));
                }
                { boolean methodLow = false;
                // The 64-bit method address spans two slots; offset 24 is printed as HIGH and
                // offset 28 as LOW.
                if (
                    p == bottom + 24L
                    ||
                    (methodLow = p == bottom + 24L + 4L)
                    ) {
                    // Reads a long starting at p, and a zero value is flagged as an error.
                    if (Memories.getLong((int)p) == 0) {
                        stream.append(SolritroStringSupport.internString(" ****ERROR**** "));
                    }
                    stream.append(SolritroStringSupport.internString("	(method addr "))
                      .append(
                        (methodLow)
                        ?
                        SolritroStringSupport.internString("LOW")
                        :
                        SolritroStringSupport.internString("HIGH")
                      )
                      .append(SolritroStringSupport.internString(")"));

                } }
                // The upper 16 bits are currentArgs and the lower 16 are previousMaxLocals, so
                // 0x00030005 prints 3 and 5.
                if (p == bottom + 20L){
                    stream.append(SolritroStringSupport.internString("	(currentArgs="))
                    .append(v >>> 16)
                    .append(SolritroStringSupport.internString(" previousMaxLocals="))
                    .append(v & 0xffff)
                    .append(SolritroStringSupport.internString(")"))
                    ;
                }
                { boolean ipLow = false;
                if (
                    p == bottom + 12L
                    ||
                    (ipLow = p == bottom + 12L + 4L)
                    ){
                    stream.append(SolritroStringSupport.internString("	(previous ip"))
                    .append(
                      (ipLow)
                      ?
                      SolritroStringSupport.internString("LOW")
                      :
                      SolritroStringSupport.internString("HIGH")
                    )
                    .append(SolritroStringSupport.internString(")"));
                    // Only a positive ip is looked up: the method address comes from bottom + 24,
                    // its int at offset 20 is a class id, and that class's loader finds the method
                    // whose code holds the ip.
                    if (v > 0) {
                        stream.append(SolritroStringSupport.internString("["));
                        long methodAddress = Memories.getLong((int)bottom + 24);
                        int classId = Memories.intMemory[(int)methodAddress + 20 >> 2];
                        MethodInfo m = NativeInterface.getTypeFromId(classId).loader.methodInfoWithIp(v);
                        if (m == null) {
                            stream.append(SolritroStringSupport.internString(" ****ERROR**** ???unknown method??? "))
                                  .append(SolritroStringSupport.internString("]"));
                        } else {
                            stream.append(S3.INSTANCE.symbols.toString(m.type.name))
                                  .append(SolritroStringSupport.internString("::"))
                                  .append(S3.INSTANCE.symbols.toString(m.name))
                                  .append(S3.INSTANCE.symbols.toString(m.descriptor))
                                  .append(SolritroStringSupport.internString("]"));
                        }
                    }
                } }
                { boolean bpLow = false;
                if (
                    p == bottom + 4L
                    ||
                    (bpLow = p == bottom + 4L + 4L)
                    ){
                    stream.append(SolritroStringSupport.internString("	(previous bp"))
                    .append(
                      (bpLow)
                      ?
                      SolritroStringSupport.internString("LOW")
                      :
                      SolritroStringSupport.internString("HIGH")
                    )
                    .append(SolritroStringSupport.internString(")"));
                    // A negative saved bp is the native-frame mark, as also handled in
                    // StackInspector.computeFrames.
                    if (v < 0) {
                        stream.append(SolritroStringSupport.internString(" [native code]"));
                    }
                } }
                if (p == bottom + 0L){
                    stream.append(SolritroStringSupport.internString("	"));

                    if (v == 0)
                        stream.append(SolritroStringSupport.internString("NO FLAGS"));
                    else {
                        stream.append(SolritroStringSupport.internString("FLAGS: "));
                        // Bit 0 prints INIT and bit 1 prints ALLOC_AOP; other bits are not shown.
                        if ((v & 1) != 0) {
                            stream.append(SolritroStringSupport.internString("INIT"))
                                  .append(SolritroStringSupport.internString(" "));
                        }
                        if ((v & 2) != 0) {
                            stream.append(SolritroStringSupport.internString("ALLOC_AOP"))
                                  .append(SolritroStringSupport.internString(" "));
                        }
                    }
                }
            }

            stream.append(SolritroStringSupport.internString("\n"));
        }
    }

}
