/*
 * Feature entry point: start logs one line through KernelApi.log, and stop does nothing.
 */
import ej.kf.FeatureEntryPoint;

public class HelloEntryPoint implements FeatureEntryPoint {
	public void start() {
		KernelApi.log("hello from the feature");
	}

	public void stop() {
	}
}
