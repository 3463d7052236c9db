/*
 * Extends the field access event with the value the field is about to receive, held as a 64-bit
 * long. produceEvent pushes the same prefix as the access event. It then pushes the field's JDWP
 * tag, looked up from the type's field table, and the value as two 32-bit words before calling the
 * modification producer.
 */
package ist.s3.debug.event;

import ist.s3.debug.DebugInterface;
import ist.s3.load.FieldInfo;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

import jdwp.Location;

public class FieldModificationEvent extends FieldAccessEvent {
    public long valueToBe;

    public FieldModificationEvent(DebugInterface dbgi, int threadId,Location location,int refTypeTag,int typeID,int fieldID,int receiver,int receiverTag,long valueToBe) {
        super(dbgi, threadId, location, refTypeTag, typeID, fieldID, receiver, receiverTag);
        this.valueToBe=valueToBe;
    }

    public int getISTId() {
        return 7;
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

        interpretor.push(refTypeTag);
        interpretor.push(typeID);
        interpretor.push(fieldID);

        interpretor.push(receiverTag);			//byte tag
        interpretor.push(receiverID);

        // fieldID is used as an index into the type's fields array, so it must lie within that
        // array's range.
        FieldInfo finfo=NativeInterface.getTypeFromId(typeID).fields[fieldID];

        interpretor.push(finfo.getJdwpTag());
        // The long is split with the high word first. For example, 0x0000000100000002 pushes 1 and
        // then 2.
        interpretor.push((int)(valueToBe>>>32));
        interpretor.push((int)(valueToBe & 0xffffffffL));

        interpretor.push(suspendPolicy);			//byte suspendPolicy

        NativeInterface.callMethod(DebugInterface.EventDispatcher_produceFieldModificationEvent);

        interpretor.cleanJavaErrorAfterCallMethod();
    }
}
