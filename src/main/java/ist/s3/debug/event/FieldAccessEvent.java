/*
 * Describes a field read on a thread: the code location, the declaring type with its tag, the
 * field id and the receiver object. produceEvent pushes the location, type tag, type id, field id,
 * receiver tag and receiver handle, then the suspend policy, and calls the field-access producer
 * natively. FieldModificationEvent extends this class, reuses its fields and adds the new value.
 */
package ist.s3.debug.event;

import ist.s3.debug.DebugInterface;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

import jdwp.Location;

public class FieldAccessEvent extends JDWPEvent{
    public Location location;
    public int refTypeTag;
    public int typeID;
    public int fieldID;
    public int receiverID;
    public int receiverTag;

    public FieldAccessEvent(DebugInterface dbgi, int threadId,Location location,int refTypeTag,int typeID,int fieldID,int receiver,int receiverTag) {
        super(dbgi, threadId);
        this.location=location;
        this.refTypeTag=refTypeTag;
        this.typeID=typeID;
        this.fieldID=fieldID;
        // The receiver is kept as a debugger handle, as ExceptionEvent does with its exception
        // object.
        this.receiverID=DebugInterface.getOrCreateHandle(receiver);
        this.receiverTag=receiverTag;
    }

    public int getISTId() {
        return 6;
    }

    public int getRefTypeID() {
        return typeID;
    }

    public int getFieldID() {
        return fieldID;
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
        interpretor.push(location.index);

        // The type tag, type id and field id follow the location in this fixed order to match the
        // producer's parameters.
        interpretor.push(refTypeTag);
        interpretor.push(typeID);
        interpretor.push(fieldID);

        // The receiver goes out as a tag followed by its handle.
        interpretor.push(receiverTag);			//byte tag
        interpretor.push(receiverID);


        interpretor.push(suspendPolicy);			//byte suspendPolicy

        NativeInterface.callMethod(DebugInterface.EventDispatcher_produceFieldAccessEvent);

        interpretor.cleanJavaErrorAfterCallMethod();
    }

    /**
     * Overrides the base answer of false so callers can tell field events apart without checking
     * istID.
     */
    public boolean isFieldAccessEvent() {
        return true;
    }

    public void dispose() {
        super.dispose();
        location.i2j_free();
    }
}
