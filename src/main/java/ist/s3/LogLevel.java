package ist.s3;

/**
 * Nested &lt;logLevel&gt; element of the S3 Ant task: each attribute set to true
 * selects a kind of logs, a bit of the -log mask (see EventLogger).
 */
public class LogLevel {

  public boolean system;

  public boolean threadsLifeCycle;

  public boolean schedule;

  public boolean threadsActivity;

  public boolean monitorsUse;

  public boolean memoryAllocation;

  public void setSystem(boolean system) {
    this.system = system;
  }

  public void setThreadsLifeCycle(boolean threadsLifeCycle) {
    this.threadsLifeCycle = threadsLifeCycle;
  }

  public void setSchedule(boolean schedule) {
    this.schedule = schedule;
  }

  public void setThreadsActivity(boolean threadsActivity) {
    this.threadsActivity = threadsActivity;
  }

  public void setMonitorsUse(boolean monitorsUse) {
    this.monitorsUse = monitorsUse;
  }

  public void setMemoryAllocation(boolean memoryAllocation) {
    this.memoryAllocation = memoryAllocation;
  }

  /**
   * @return the -log mask of the selected kinds of logs
   */
  public int computeLevelValue() {
    return (system ? 1 : 0) | (threadsLifeCycle ? 2 : 0) | (schedule ? 4 : 0) | (threadsActivity ? 8 : 0)
        | (monitorsUse ? 0x10 : 0) | (memoryAllocation ? 0x20 : 0);
  }

}
