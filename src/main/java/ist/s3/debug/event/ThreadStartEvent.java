/*
 * Reports that a thread has started. It sets conserve true, and produceEvent pushes the
 * dispatcher, request id, thread id and suspend policy before calling the thread-start producer
 * natively.
 */
package ist.s3.debug.event;

import ist.s3.debug.DebugInterface;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

public class ThreadStartEvent extends JDWPEvent {
    public ThreadStartEvent(DebugInterface dbgi,int threadId) {
        super(dbgi,threadId);
        conserve=true;
    }

    public int getISTId() {
        return 2;
    }

    public void produceEvent(int dispatcher, int reqID) {

        Interpretor interpretor=S3Scheduler.currentThread();

        interpretor.push(dispatcher);		//EventDispatcher sd
        interpretor.push(reqID);			//int reqID

        // The pushes match the thread death layout, but a different producer method is called.
        interpretor.push(threadId);			//int threadId
        interpretor.push(suspendPolicy);			//byte suspendPolicy

        NativeInterface.callMethod(DebugInterface.EventDispatcher_produceThreadStartEvent);

        interpretor.cleanJavaErrorAfterCallMethod();
    }
}
