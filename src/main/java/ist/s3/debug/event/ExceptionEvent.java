/*
 * Describes an exception thrown on a thread, with its throw location and an optional catch
 * location. A null catch location marks the exception as uncaught. The constructor turns the raw
 * exception object into a debugger handle. produceEvent pushes the thread, throw location, a
 * tagged object id, the catch location or zeros, and the suspend policy, then calls the exception
 * producer natively. i2j_toString builds a diagnostic line from the handle, the object's type name
 * and both location indices.
 */
package ist.s3.debug.event;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.debug.DebugInterface;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

import jdwp.Location;

public class ExceptionEvent extends JDWPEvent {
    public Location throwLocation;
    public Location catchLocation;
    public int exceptionObjectID;
	public boolean caught;

    public ExceptionEvent(DebugInterface dbgi, int threadId,int exceptionObject,Location throwLocation,Location catchLocation) {
        super(dbgi, threadId);
        // Stores a handle rather than the raw object, so the event refers to the exception through
        // the debug interface's handle table.
        this.exceptionObjectID = DebugInterface.getOrCreateHandle(exceptionObject);
		// caught is derived only from whether a catch location was supplied; there is no separate
		// flag.
		this.caught=(catchLocation!=null);
        this.throwLocation = throwLocation;
        this.catchLocation = catchLocation;
    }

    public int getISTId() {
        return 8;
    }

    public int getRefTypeID() {
        return throwLocation.classID;
    }

    public void produceEvent(int dispatcher, int reqID) {

        Interpretor interpretor=S3Scheduler.currentThread();

        interpretor.push(dispatcher);		//EventDispatcher sd
        interpretor.push(reqID);			//int reqID

        interpretor.push(threadId);			//int threadId
        interpretor.push(throwLocation.typeTag);			//int loc.typeTag
        interpretor.push(throwLocation.classID);			//int loc.classId
        interpretor.push(throwLocation.realMethodClassID);			//int loc.realMethodClassId
        interpretor.push(throwLocation.methodID);			//int loc.methodId
        interpretor.push(throwLocation.index);

        // The tag marks the following id as an object reference.
        interpretor.push(76);			//byte tag='L'

        interpretor.push(exceptionObjectID);

		// For an uncaught exception, zero words stand in for the catch location so the producer
		// still receives a fixed argument list.
		if(catchLocation==null){
			for(int i=0;i<6;i++) interpretor.push(0);
		}else{
			interpretor.push(catchLocation.typeTag);			//int loc.typeTag
			interpretor.push(catchLocation.classID);			//int loc.classId
			interpretor.push(catchLocation.realMethodClassID);			//int loc.realMethodClassId
			interpretor.push(catchLocation.methodID);			//int loc.methodId
			interpretor.push(catchLocation.index);
		}

        interpretor.push(suspendPolicy);			//byte suspendPolicy

        NativeInterface.callMethod(DebugInterface.EventDispatcher_produceExceptionEvent);

        interpretor.cleanJavaErrorAfterCallMethod();
    }

    public void dispose() {
        super.dispose();
        throwLocation.i2j_free();
		// The catch location is optional and is freed only when present.
		if(catchLocation!=null) catchLocation.i2j_free();
    }

    public String toString() {
        return SolritroStringSupport.toStringAndFree(i2j_toString());
    }

    public solriTro.lang.String i2j_toString(){

		// A handle index of zero or less leaves exceptionObject at 0; the text then says
		// "collected object" instead of giving an address.
		int handleIndex=DebugInterface.getObjectIndexAtHandle(exceptionObjectID);
		int exceptionObject=0;
		if(handleIndex>0) exceptionObject=DebugInterface.getObjectAtIndex(exceptionObjectID);
        // the type id is stored in the second word of the object
        int etypeID=Memories.intMemory[(exceptionObject+4)>>2];
        int p=NativeInterface.getTypeName(etypeID);
        // Returns "ERROR" without building the text when no type name is available.
        if(p==0) return SolritroStringSupport.internString("ERROR");

        solriTro.lang.StringBuilder stream=new solriTro.lang.StringBuilder();
        stream.append(SolritroStringSupport.internString("ThreadID="));
        stream.append(threadId);
        stream.append(SolritroStringSupport.internString(" exObject="));

        if(exceptionObject==0) stream.append(SolritroStringSupport.internString(" collected object"));
		else stream.append(exceptionObject);

        stream.append(SolritroStringSupport.internString("("));
        stream.append___3B(p);
        stream.append(SolritroStringSupport.internString(") caught="));
        stream.append(caught);
        stream.append(SolritroStringSupport.internString(" ipThrow="));
        stream.append((int)throwLocation.index);
        stream.append(SolritroStringSupport.internString(" catchThrow="));
        // An uncaught exception prints -1 as its catch index.
        stream.append(catchLocation==null?-1:(int)catchLocation.index);

        // The type name buffer p is freed here, after append___3B has copied it into the builder.
        SolritroRuntimeSupport.free(p);

        return stream.toStringAndFree();
    }
}
