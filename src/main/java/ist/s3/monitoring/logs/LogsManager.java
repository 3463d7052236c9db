/*
 * Formats each log line in a StringBuilder, and write turns it into bytes and appends them to the
 * file. The monitor covers only the file write, so lines from different threads do not mix. Event
 * lines come from storeLog; detail lines start from detail() with two spaces, and the event they
 * follow depends only on call order. Builders and temporary strings are freed here, while monitor
 * descriptions are returned for the caller to dispose.
 */
package ist.s3.monitoring.logs;

import solriTro.io.FileOutputStream;
import solriTro.lang.Integer;
import solriTro.lang.Memories;
import solriTro.lang.String;
import solriTro.lang.StringBuilder;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;

import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Monitor;

/**
 * Writes the logs, as text, in the file <base>.log. Each event is a line
 * "<ms since the logs start> <LogTexts[id]> <args>", followed by its detail
 * lines, which start with two spaces.
 */
public class LogsManager extends solriTro.lang.Object {

	private FileOutputStream out;
	private Monitor monitor;

	/**
	 * @param base
	 *            path of the log files without extension; disposed here
	 */
	public LogsManager(String base) {
		// For example, base "run/trace" gives "run/trace.log"; base is disposed, so the caller
		// must not use it afterwards.
		String fileName = new StringBuilder(base).append(SolritroStringSupport.internString(".log")).toStringAndFree();
		base.dispose();
		out = new FileOutputStream(fileName);
		fileName.dispose();
		monitor = new Monitor();
	}

	public void storeLog(int id, long time, long timeStamp, String[] args) {
		// Times are written relative to EventLogger.ReferenceTime: with a reference of 5000, time
		// 5300, id 5 and null args, the line is "300 VM_END". id must lie within LogTexts, 0 to
		// 20.
		StringBuilder line = new StringBuilder().append(time - EventLogger.ReferenceTime).append(' ')
				.append(LogConstants.LogTexts[id]);
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				line.append(' ').append(args[i]);
			}
		}
		write(line);
	}

	public void storeHeapsSize(long heap, long immortals) {
		// Only delegates, so both names write the same detail line.
		storeHeapsLog(heap, immortals);
	}

	public void storeHeapsLog(long heap, long immortals) {
		write(detail().append(SolritroStringSupport.internString("heap=")).append(heap)
				.append(SolritroStringSupport.internString(" immortals=")).append(immortals));
	}

	public void storeLoadType(String className, int size) {
		write(detail().append(className).append(SolritroStringSupport.internString(" size=")).append(size));
	}

	public void storeMarkImmortal(String className) {
		write(detail().append(className));
	}

	public void storeClassUsage(String className, int nbAllocation, int nbAlive) {
		write(detail().append(className).append(SolritroStringSupport.internString(" allocated=")).append(nbAllocation)
				.append(SolritroStringSupport.internString(" alive=")).append(nbAlive));
	}

	public void storeThreadActivity(int id, long runningTime, long waitingTime, long queueingTime) {
		write(detail().append(SolritroStringSupport.internString("thread ")).append(id)
				.append(SolritroStringSupport.internString(" running=")).append(runningTime)
				.append(SolritroStringSupport.internString(" waiting=")).append(waitingTime)
				.append(SolritroStringSupport.internString(" queueing=")).append(queueingTime));
	}

	/**
	 * The two values after the allocated size are unknown: they are not written.
	 */
	public void storeThreadLog(int id, String state, long nbAllocatedObjects, long allocatedSize, int unknown1,
			int unknown2, int stackUse, int maxStackUse) {
		// The stack use and its peak are written as "stack=40/128".
		write(detail().append(SolritroStringSupport.internString("thread ")).append(id).append(' ').append(state)
				.append(SolritroStringSupport.internString(" objects=")).append(nbAllocatedObjects)
				.append(SolritroStringSupport.internString(" bytes=")).append(allocatedSize)
				.append(SolritroStringSupport.internString(" stack=")).append(stackUse).append('/').append(maxStackUse));
	}

	/**
	 * @return "<class>@<address in hex> owner=<thread id or -1>", to dispose
	 */
	public String getMonitorDesc(S3Monitor monitor) {
		solritro.os.Thread owner = monitor.getOwner();
		// The owner is shown as -1 when there is none or when it is not an Interpretor.
		return appendSimpleMonitorDesc(new StringBuilder(), monitor)
				.append(SolritroStringSupport.internString(" owner="))
				.append(owner instanceof Interpretor ? ((Interpretor) owner).uuid : -1).toStringAndFree();
	}

	/**
	 * @return "<class>@<address in hex>", to dispose
	 */
	public String getSimpleMonitorDesc(S3Monitor monitor) {
		return appendSimpleMonitorDesc(new StringBuilder(), monitor).toStringAndFree();
	}

	private static StringBuilder appendSimpleMonitorDesc(StringBuilder sb, S3Monitor monitor) {
		Type type = NativeInterface.getObjectClass(monitor.appMonitor);
		String name = type.i2j_toString();
		// appMonitor is written as a hexadecimal number after '@'.
		String address = Integer.toHexString(monitor.appMonitor);
		sb.append(name).append('@').append(address);
		// Both strings are owned here and freed once appended.
		name.dispose();
		address.dispose();
		return sb;
	}

	private static StringBuilder detail() {
		return new StringBuilder().append(SolritroStringSupport.internString("  "));
	}

	private void write(StringBuilder line) {
		// The newline is added here, so callers build lines without it.
		String text = line.append('\n').toStringAndFree();
		int bytes = text.toByteArray();
		text.dispose();
		Monitor monitor = this.monitor;
		monitor.enter();
		try {
			// bytes is an array address, and its length is the int stored just before it.
			out.write___3BII(bytes, 0, Memories.intMemory[(bytes - 4) >> 2]);
		} finally {
			monitor.exit();
		}
		// The byte array is freed after the monitor is released, which keeps the locked section to
		// the write alone.
		SolritroRuntimeSupport.free(bytes);
	}

	@Override
	public void dispose() {
		// The stream is closed before it is disposed.
		out.close();
		out.dispose();
	}

}
