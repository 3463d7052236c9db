/*
 * Base of every debugger event: it holds the thread, suspend policy, id, a link to the next event
 * and a growable int array of matched request ids. Subclasses supply getISTId and produceEvent.
 * The getters for object, reference type, field and location stop the VM with a fatal error unless
 * a subclass overrides them. dispose frees the request array, and subclasses chain to it before
 * freeing their own locations.
 */
package ist.s3.debug.event;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.debug.DebugInterface;
import ist.s3.proc.NativeInterface;

import jdwp.Location;

public abstract class JDWPEvent extends solriTro.lang.Object {
    public int istID;
    /**
     * Single link set by append, so events can be chained into a list.
     */
    public JDWPEvent next;
 	/**
 	 * matchedRequests is a raw array address, and matchedRequestsPtr is the index of the last used
 	 * slot, with -1 meaning empty.
 	 */
 	public int matchedRequests;
	public int matchedRequestsPtr;
    public boolean conserve;

    public byte suspendPolicy;
    public int threadId;

    public DebugInterface debugIface;

    public JDWPEvent(DebugInterface dbgi,int threadId) {
        this.debugIface=dbgi;
        this.threadId=threadId;
        this.matchedRequests=SolritroRuntimeSupport.allocateArray(3,4);
        this.matchedRequestsPtr=-1;
        // getISTId is called during construction; every subclass shown returns a constant, so no
        // subclass field is needed yet.
        this.istID=getISTId();
    }

    public void dispose() {
        SolritroRuntimeSupport.free(this.matchedRequests);
    }

    public final void append(JDWPEvent event){
        // Overwrites any existing link, so appending to an event that already has a next one drops
        // the rest of the chain from this node.
        next=event;
    }

    public void addMatchedRequest(int reqID){
        //Avoid matching the same request multiple times
        for (int i = matchedRequestsPtr + 1; --i >= 0; ) {
            if (Memories.intMemory[(matchedRequests + (i << 2)) >> 2] == reqID) return;
        }

        // the array length is stored in the word before the array data
        int l=Memories.intMemory[(matchedRequests-4)>>2];
        matchedRequestsPtr++;
        // The array grows when the new slot index reaches the stored length. For example, with
        // length 3 the fourth id makes ptr 3, so a new array sized 5 is allocated, slots 0 to 2
        // are copied, and the old array is freed.
        if(matchedRequestsPtr>=l){
            int oldMemory=matchedRequests;
            matchedRequests=SolritroRuntimeSupport.allocateArray(matchedRequestsPtr+2,4);
            for(int j=0;j<matchedRequestsPtr;j++){
                Memories.intMemory[(matchedRequests+(j<<2))>>2]=Memories.intMemory[(oldMemory+(j<<2))>>2];
            }
            SolritroRuntimeSupport.free(oldMemory);
        }


        Memories.intMemory[(matchedRequests+(matchedRequestsPtr<<2))>>2]=reqID;


    }

    public abstract int getISTId();

    public abstract void produceEvent(int dispatcher,int reqID);

    /**
     * The default getters report a fatal error; only subclasses that carry the value override
     * them.
     */
    public int getObjID() {
        NativeInterface.fatalError(SolritroStringSupport.internString("No object ID in this event"));
        return 0;
    }

    public int getRefTypeID() {
        NativeInterface.fatalError(SolritroStringSupport.internString("No reference type ID in this event"));
        return 0;
    }

    public int getFieldID(){
        NativeInterface.fatalError(SolritroStringSupport.internString("No field ID in this event"));
        return 0;
    }

    public Location getLocation() {
        NativeInterface.fatalError(SolritroStringSupport.internString("No location in this event"));
        return null;
    }

    public boolean isVMStartEvent(){return false;}

    public boolean isFieldAccessEvent() {
        return false;
    }

    public String toString() {
        return SolritroStringSupport.toStringAndFree(i2j_toString());
    }

    public solriTro.lang.String i2j_toString(){
        solriTro.lang.StringBuilder sb=new solriTro.lang.StringBuilder(SolritroStringSupport.internString("JDWPEvent: "));
        sb.append(SolritroStringSupport.internString("this.id=")).append(istID);
        sb.append(SolritroStringSupport.internString(" reqIDs="));
		if(matchedRequestsPtr>-1){
			sb.append('[');
			// Prints slots from the last down to 1, then slot 0, so ids appear newest first. For
			// example, ids 5, 7, 9 print as [9,7,5].
			for (int i = matchedRequestsPtr + 1; --i >= 1; ) {
				sb.append(Memories.intMemory[(matchedRequests + (i << 2)) >> 2]).append(',');
			}
			sb.append(Memories.intMemory[(matchedRequests + 0) >> 2]);
			sb.append(']');
		}
        sb.append(SolritroStringSupport.internString(" conserve=")).append(conserve);
        sb.append(SolritroStringSupport.internString(" nextEvent.id=")).append(next==null?-1:next.istID);

        return sb.i2j_toString();
    }
}
