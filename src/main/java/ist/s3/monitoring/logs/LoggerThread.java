package ist.s3.monitoring.logs;

import solritro.os.OSSupport;
import solritro.os.ThreadRunMethod;

import ist.s3.S3Memories;

/**
 * Wakes up each period and stores in the logs the alive threads, their activity
 * and the memory, as the flags of EventLogger say.
 */
public class LoggerThread extends ist.s3.threads.S3Thread {

	/** Cleared when the VM stops. */
	public static boolean isRunning;

	private static final int Priority = 5;

	private int period;

	public LoggerThread(int period) {
		super(new ThreadRunMethod() {
			@Override
			public void call() {
				RunLogger();
			}
		}, Priority, S3Memories.MinimalStackSize);
		this.period = period;
	}

	public static void RunLogger() {
		int period = ((LoggerThread) solritro.os.Thread.currentThread()).period;
		// sleep returns 1 when the thread is interrupted
		while (isRunning && solritro.os.Thread.sleep(period) == 0 && isRunning) {
			if (EventLogger.LogThreadsLifeCycle) {
				EventLogger.storeAliveThreads();
			}
			if (EventLogger.LogThreadsActivity) {
				EventLogger.storeThreadsActivity(OSSupport.currentTime());
			}
			if (EventLogger.LogMemoryAllocation) {
				EventLogger.storeMemory();
			}
		}
	}

	public static void i2j_clinitCall() {
		isRunning = true;
	}

}
