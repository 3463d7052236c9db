package ist.s3.monitoring;

import solriTro.lang.String;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.OSSupport;

import ist.s3.proc.Interpretor;

/**
 * What the monitoring knows about an alive interpreter thread: its state, the
 * time spent in each kind of state, its allocations and its simulated stack.
 */
public class MonitoredThread extends solriTro.lang.Object {

	public Interpretor interpretor;

	/**
	 * -1 not started, 0 ready, 1 queued on a monitor, 2 waiting, 3 sleeping,
	 * 4 joining, 5 running.
	 */
	public byte currentState;

	/** Times (ms) spent running, waiting (ready, wait, sleep, join) and queued on a monitor. */
	public long runningTime;
	public long waitingTime;
	public long queueingTime;

	/** Time from which the current state is counted. */
	private long stateTime;

	public long nbAllocatedObjects;
	public long allocatedSize;

	/** Simulated stack use, and its peak. */
	public int javaStackPtr;
	public int maxJavaStackUsage;

	/** True inside a MicroJvm specific method, whose allocations are not counted. */
	public boolean insideSpecificMethod;

	public MonitoredThread(Interpretor interpretor) {
		this.interpretor = interpretor;
		currentState = -1;
		stateTime = OSSupport.currentTime();
	}

	public int getUid() {
		return interpretor.uuid;
	}

	public void changeState(byte newState) {
		computeTimes(OSSupport.currentTime());
		currentState = newState;
	}

	/**
	 * Adds the time spent in the current state until currentTime.
	 */
	public void computeTimes(long currentTime) {
		long time = currentTime - stateTime;
		switch (currentState) {
		case -1:
			break;
		case 1:
			queueingTime += time;
			break;
		case 5:
			runningTime += time;
			break;
		default:
			waitingTime += time;
		}
		stateTime = currentTime;
	}

	public void clearTimes(long currentTime) {
		runningTime = 0;
		waitingTime = 0;
		queueingTime = 0;
		stateTime = currentTime;
	}

	public void allocate(int typeId, int size) {
		nbAllocatedObjects++;
		allocatedSize += size;
	}

	public void invoke(int stackUse) {
		insideSpecificMethod = interpretor.specificMethod != null;
		javaStackPtr += stackUse;
		if (javaStackPtr > maxJavaStackUsage) {
			maxJavaStackUsage = javaStackPtr;
		}
	}

	public void return_(int stackUse) {
		insideSpecificMethod = interpretor.specificMethod != null;
		javaStackPtr -= stackUse;
	}

	/**
	 * @return the name of the current state (an interned string)
	 */
	public String getStateString() {
		switch (currentState) {
		case -1:
			return SolritroStringSupport.internString("NEW");
		case 0:
			return SolritroStringSupport.internString("READY");
		case 1:
			return SolritroStringSupport.internString("MONITOR_QUEUED");
		case 2:
			return SolritroStringSupport.internString("WAITING");
		case 3:
			return SolritroStringSupport.internString("SLEEPING");
		case 4:
			return SolritroStringSupport.internString("JOINING");
		default:
			return SolritroStringSupport.internString("RUNNING");
		}
	}

}
