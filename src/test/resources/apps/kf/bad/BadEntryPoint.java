import ej.kf.FeatureEntryPoint;

// Secret is a kernel type that kernel.kf does not expose.
public class BadEntryPoint implements FeatureEntryPoint {
	public void start() {
		// Secret is not exposed by kernel.kf, so this feature cannot link to it.
		KernelApi.log(Secret.get());
	}

	public void stop() {
	}
}
