package ist.s3;

import com.fenreren.hil.StopListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain-Java side of S3: the hooks that the mocks want run when S3 stops.
 */
public class S3I2jNatives {

  final S3 s3;

  private final List<StopListener> stopHooks = new ArrayList<StopListener>();

  public S3I2jNatives(S3 s3) {
    this.s3 = s3;
  }

  public synchronized void addStopHook(StopListener listener) {
    stopHooks.add(listener);
  }

  /** Runs the stop hooks in the order they were added. */
  public synchronized void executeStopHooks() {
    for (StopListener listener : stopHooks) {
      listener.stop();
    }
  }
}
