/*
 * Carries a method-entry event and its location, and produces it the same way: pushes the fields
 * on the current interpreter thread, then calls the dispatcher's produceMethodEntryEvent. The
 * event owns the location and frees it in dispose.
 */
package ist.s3.debug.event;

import ist.s3.debug.DebugInterface;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

import jdwp.Location;

public class MethodEntryEvent extends JDWPEvent {
    public Location location;

    public MethodEntryEvent(DebugInterface dbgi, int threadId,Location location) {
        super(dbgi, threadId);
        this.location=location;
    }

    public int getISTId() {
        return 11;
    }

    public int getRefTypeID() {
        // Uses the class of the location as the reference type, not realMethodClassID.
        return location.classID;
    }

    public void produceEvent(int dispatcher, int reqID) {

        Interpretor interpretor=S3Scheduler.currentThread();

        interpretor.push(dispatcher);		//EventDispatcher sd
        interpretor.push(reqID);			//int reqID

        interpretor.push(threadId);			//int threadId
        interpretor.push(location.typeTag);			//int loc.typeTag
        interpretor.push(location.classID);			//int loc.classId
        interpretor.push(location.realMethodClassID);			//int loc.realMethodClassId
        interpretor.push(location.methodID);			//int loc.methodId
        // The location index goes after the method id and before the suspend policy.
        interpretor.push(location.index);

        interpretor.push(suspendPolicy);			//byte suspendPolicy

        NativeInterface.callMethod(DebugInterface.EventDispatcher_produceMethodEntryEvent);

        interpretor.cleanJavaErrorAfterCallMethod();
    }

    public void dispose() {
        super.dispose();
        // Frees the location after the superclass cleanup.
        location.i2j_free();
    }
}
