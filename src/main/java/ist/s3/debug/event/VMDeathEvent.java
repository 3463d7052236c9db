/*
 * Reports VM shutdown. It is built with thread id 0, and produceEvent pushes only the dispatcher,
 * request id and suspend policy before calling the VM-death producer natively.
 */
package ist.s3.debug.event;

import ist.s3.debug.DebugInterface;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

public class VMDeathEvent extends JDWPEvent {
    public VMDeathEvent(DebugInterface dbgi) {
        // Thread id 0 is passed because this event belongs to no particular thread.
        super(dbgi,0);
    }

    public int getISTId() {
        return 1;
    }

    public void produceEvent(int dispatcher,int reqID) {

        Interpretor interpretor=S3Scheduler.currentThread();

        interpretor.push(dispatcher);		//EventDispatcher sd
        interpretor.push(reqID);			//int reqID

        // No thread id is pushed; the producer receives three arguments.
        interpretor.push(suspendPolicy);			//byte suspendPolicy

        NativeInterface.callMethod(DebugInterface.EventDispatcher_produceVMDeathEvent);

        interpretor.cleanJavaErrorAfterCallMethod();
    }
}
