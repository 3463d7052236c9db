/*
 * Names the logged events: the position of each string in LogTexts is the id that callers pass, as
 * the trailing numbers mark. i2j_clinitCall builds the table, and freeLogConstants frees it and
 * sets it to null.
 */
package ist.s3.monitoring.logs;

import solriTro.lang.String;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

/**
 * The log ids: LogTexts[id] names the event in the log files.
 */
public class LogConstants extends solriTro.lang.Object {

	public static String[] LogTexts;

	public static void i2j_clinitCall() {
		// Order is significant: inserting or moving an entry shifts every later id. For example,
		// storeLog with id 5 must write VM_END.
		LogTexts = new String[] { SolritroStringSupport.internString("THREAD_START"), // 0
				SolritroStringSupport.internString("THREAD_STOP"), // 1
				SolritroStringSupport.internString("GC_START"), // 2
				SolritroStringSupport.internString("GC_STOP"), // 3
				SolritroStringSupport.internString("GC_FREE_SPACE"), // 4
				SolritroStringSupport.internString("VM_END"), // 5
				SolritroStringSupport.internString("ALIVE_THREADS"), // 6
				SolritroStringSupport.internString("SCHEDULE"), // 7
				SolritroStringSupport.internString("THREADS_ACTIVITY"), // 8
				SolritroStringSupport.internString("THREAD_ACTIVITY"), // 9
				SolritroStringSupport.internString("ACQUIRE_MONITOR"), // 10
				SolritroStringSupport.internString("RELEASE_MONITOR"), // 11
				SolritroStringSupport.internString("MONITOR_ENTER"), // 12
				SolritroStringSupport.internString("MONITOR_EXIT"), // 13
				SolritroStringSupport.internString("SLEEP"), // 14
				SolritroStringSupport.internString("WAIT"), // 15
				SolritroStringSupport.internString("NOTIFY"), // 16
				SolritroStringSupport.internString("MEMORY"), // 17
				SolritroStringSupport.internString("HEAPS_SIZE"), // 18
				SolritroStringSupport.internString("LOAD_TYPE"), // 19
				SolritroStringSupport.internString("MARK_IMMORTAL") }; // 20
	}

	public static void freeLogConstants() {
		// The null check makes a repeated call do nothing, and also covers a table that was never
		// built.
		if (LogTexts != null) {
			SolritroRuntimeSupport.free(LogTexts);
			LogTexts = null;
		}
	}

}
