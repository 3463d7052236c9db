package ist.s3.monitoring;

import solriTro.lang.support.SolritroRuntimeSupport;

import solritro.os.Monitor;

import ist.s3.proc.Interpretor;

/**
 * Registry of the alive interpreter threads. A thread's logId is its slot in
 * AliveThreads while it is alive, -1 otherwise (reset by EventLogger.afterEnds).
 */
public class ThreadMonitoring extends solriTro.lang.Object {

	/** Guards everything here and the logs. */
	public static Monitor ThreadsMonitor;

	public static MonitoredThread[] AliveThreads;

	/** Highest used slot of AliveThreads, -1 if none. */
	public static int AliveThreadsPtr;

	public static int NbAliveThreads;
	public static int MaxNbAliveThreads;
	public static int NbLaunchedThreads;

	public static void initialize() {
		ThreadsMonitor = new Monitor();
		AliveThreads = new MonitoredThread[10];
		AliveThreadsPtr = -1;
		NbAliveThreads = 0;
		MaxNbAliveThreads = 0;
		NbLaunchedThreads = 0;
	}

	/**
	 * Registers a thread that starts, in the first free slot.
	 */
	public static void starts(Interpretor thread) {
		Monitor monitor = ThreadsMonitor;
		monitor.enter();
		try {
			MonitoredThread[] threads = AliveThreads;
			int id = 0;
			while (id < threads.length && threads[id] != null) {
				id++;
			}
			if (id == threads.length) {
				AliveThreads = new MonitoredThread[id * 2];
				System.arraycopy(threads, 0, AliveThreads, 0, id);
				SolritroRuntimeSupport.free(threads);
			}
			AliveThreads[id] = new MonitoredThread(thread);
			thread.logId = id;
			if (id > AliveThreadsPtr) {
				AliveThreadsPtr = id;
			}
			NbLaunchedThreads++;
			if (++NbAliveThreads > MaxNbAliveThreads) {
				MaxNbAliveThreads = NbAliveThreads;
			}
		} finally {
			monitor.exit();
		}
	}

	/**
	 * Unregisters a thread that ends.
	 */
	public static void ends(Interpretor thread) {
		if (thread.logId < 0) { // never registered: S3 stopped before main
			return;
		}
		Monitor monitor = ThreadsMonitor;
		monitor.enter();
		try {
			int id = thread.logId;
			if (id < 0) {
				return;
			}
			AliveThreads[id].dispose();
			AliveThreads[id] = null; // logId stays until EventLogger.afterEnds has logged the stop
			while (AliveThreadsPtr >= 0 && AliveThreads[AliveThreadsPtr] == null) {
				AliveThreadsPtr--;
			}
			NbAliveThreads--;
		} finally {
			monitor.exit();
		}
	}

	/**
	 * @return the monitored thread running the given java.lang.Thread object, or
	 *         null
	 */
	public static MonitoredThread getMonitoredThreadFromApplicationThread(int applicationThread) {
		for (int i = AliveThreadsPtr; i >= 0; i--) {
			MonitoredThread thread = AliveThreads[i];
			if (thread != null && thread.interpretor.applicationThread == applicationThread) {
				return thread;
			}
		}
		return null;
	}

}
