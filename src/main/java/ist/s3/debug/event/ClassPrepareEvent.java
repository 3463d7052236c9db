/*
 * Carries a class-prepare event for the debugger. When asked to produce it, pushes its fields as
 * arguments on the current interpreter thread and calls the event dispatcher's
 * produceClassPrepareEvent through the native interface.
 */
package ist.s3.debug.event;

import ist.s3.debug.DebugInterface;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

public class ClassPrepareEvent extends JDWPEvent {
    public byte typeTag;
    public int typeID;
    public int name;
    public int status;

    public ClassPrepareEvent(DebugInterface dbgi,int threadId,int status,byte typeTag,int typeID,int name) {
        super(dbgi,threadId);
        this.status=status;
        this.typeTag=typeTag;
        this.typeID=typeID;
        this.name=name;
        conserve=false;
    }

    public int getISTId() {
        return 4;
    }

    public int getRefTypeID() {
        return typeID;
    }

    public void produceEvent(int dispatcher, int reqID) {

        Interpretor interpretor=S3Scheduler.currentThread();

        // The push order must follow the parameter order of the called method: dispatcher and
        // request id first, suspend policy last.
        interpretor.push(dispatcher);		//EventDispatcher sd
        interpretor.push(reqID);			//int reqID

        interpretor.push(threadId);			//int threadId
        interpretor.push(typeTag);			//byte refTypeTag
        interpretor.push(typeID);			//int typeId
        interpretor.push(name);			//int name (symbol)
        interpretor.push(status);			//int status

        interpretor.push(suspendPolicy);			//byte suspendPolicy

        NativeInterface.callMethod(DebugInterface.EventDispatcher_produceClassPrepareEvent);

        // Called right after callMethod, as MethodEntryEvent also does.
        interpretor.cleanJavaErrorAfterCallMethod();
    }
}
