/*
 * Reports VM start for a given thread. It sets conserve true and overrides isVMStartEvent to
 * return true. produceEvent pushes the dispatcher, request id, thread id and suspend policy, then
 * calls the VM-start producer natively.
 */
package ist.s3.debug.event;

import ist.s3.debug.DebugInterface;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

public class VMStartEvent extends JDWPEvent {
    public VMStartEvent(DebugInterface dbgi, int threadId) {
        super(dbgi,threadId);
        conserve=true;
    }

    public int getISTId() {
        return 0;
    }

    public boolean isVMStartEvent() {
        // This is the only shown class returning true, so callers can find the start event without
        // comparing ids.
        return true;
    }

    public void produceEvent(int dispatcher,int reqID) {

        Interpretor interpretor=S3Scheduler.currentThread();

        interpretor.push(dispatcher);		//EventDispatcher sd
        interpretor.push(reqID);			//int reqID

        interpretor.push(threadId);			//int threadId
        interpretor.push(suspendPolicy);			//byte suspendPolicy

        NativeInterface.callMethod(DebugInterface.EventDispatcher_produceVMStartEvent);

        interpretor.cleanJavaErrorAfterCallMethod();
    }
}
