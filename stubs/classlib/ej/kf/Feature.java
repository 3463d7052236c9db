// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package ej.kf;

import com.is2t.kf.KernelNatives;

public class Feature extends Module {
	// offsets read and written by S3's KfNativesPool
	long fsd; // 80: the feature section descriptor
	int stopped; // 88
	int stopStep; // 92
	FeatureEntryPoint entryPoint; // 96

	Feature(long fsd) {
		super(KernelNatives.getData(fsd));
		KernelNatives.linkToNative(this, fsd);
	}

	// Runs the start method of the feature's entry point.
	public void start() {
		try {
			entryPoint = (FeatureEntryPoint) KernelNatives.getEntryPointClass(this).newInstance();
		} catch (InstantiationException e) {
			throw new IllegalStateException();
		} catch (IllegalAccessException e) {
			throw new IllegalStateException();
		}
		KernelNatives.setStarted(this);
		entryPoint.start();
	}
}
