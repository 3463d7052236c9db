/*
 * Splits a thread stack into frames by following its chain of saved base pointers, and prints them
 * through StackInspectorFrame. initialize must set the stack start, sp and bp before computeFrames
 * runs. Frame objects in frames are kept between runs and reinitialized, with framesPtr marking
 * the last valid one.
 */
package ist.s3.tool;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3Memories;

public class StackInspector extends solriTro.lang.Object {

    public StackInspectorFrame[] frames = new StackInspectorFrame[20];
    /**
     * Index of the last valid frame; -1 means none.
     */
    public int framesPtr;

    private long bp;
    private long sp;
    private int stack;

    public StackInspector(){ framesPtr = -1; }

    @Override
    public void dispose(){
        for (int i = framesPtr; i>=0; i--){
            if (frames[i] != null) frames[i].i2j_free();
        }
        SolritroRuntimeSupport.free(frames);
    }

    public void initialize(int stack, long sp, long bp){
        framesPtr = -1;
        this.stack = stack;
        this.sp = sp;
        this.bp = bp;
    }

    /**
     * Walks from sp down to the stack start in 4-byte steps. When sp meets bp it records a frame
     * from bp up to top, loads the previous bp from bp + 4 and starts the next frame 4 bytes
     * lower. Whatever remains down to the stack start becomes the final frame.
     */
    public void computeFrames(){

        long sp = this.sp;
        // Clamps sp to the end of the thread stack region.
        if (sp >= S3Memories.securePtr(this.stack + S3Memories.ThreadStackSize)) sp = S3Memories.securePtr(this.stack + S3Memories.ThreadStackSize);
        long bp = 0;
        // bp is kept as its absolute value because a negative bp marks a native frame.
        if (this.bp >= 0) bp = this.bp; else bp = -this.bp;
        long top = sp;
        long stackBottom = S3Memories.securePtr(this.stack);
        while (sp >= stackBottom){

            if (sp == bp){
                addFrame(sp, top);

                // next previous bp (a negative bp marks a native frame)
                bp = Memories.getLong((int)bp + 4);
                if (bp <0) bp =-bp;
                sp = sp - 4;
                top = sp;
            } else {
                sp -= 4;
            }
        }
        addFrame(this.stack, top);
    }

    private void addFrame(long bottom, long top){
        // When full, the array grows to framesPtr + 20 entries: with 20 slots, the 21st frame
        // gives framesPtr 20 and a 40-entry array holding the 20 old frames.
        if (++framesPtr >= frames.length){
            StackInspectorFrame[] oldFrames = frames;
            frames = new StackInspectorFrame[framesPtr + 20];
            System.arraycopy(oldFrames, 0, frames, 0, framesPtr);
            SolritroRuntimeSupport.free(oldFrames);
            frames[framesPtr] = new StackInspectorFrame(bottom, top, stack, null);
        } else
        if (frames[framesPtr] != null) {
            frames[framesPtr].initialize(bottom, top, stack);
        } else {
            frames[framesPtr] = new StackInspectorFrame(bottom, top, stack, null);
        }
    }

    @Override
    public String toString(){
        return SolritroStringSupport.toStringAndFree(i2j_toString());
    }

    public solriTro.lang.String i2j_toString(){
        solriTro.lang.StringBuilder stream = new solriTro.lang.StringBuilder();
        for (int i=-1; (++i)<=framesPtr;){
            frames[i].toString(stream);
            stream.append(SolritroStringSupport.internString("--------------------\n"));
        }
        stream.append(SolritroStringSupport.internString("----stack bottom----"));
        return stream.i2j_toString();
    }


}
