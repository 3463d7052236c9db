// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package ej.kf;

import com.is2t.kf.KernelNatives;

public final class Kernel {
	private Kernel() {
	}

	// The features that S3 loaded from -featureclasspath and -dynamicFeaturesDir.
	public static Feature[] getAllLoadedFeatures() {
		Feature[] features = new Feature[KernelNatives.getMaxNbInstalledFeatures()];
		for (int i = 0; i < features.length; i++) {
			features[i] = new Feature(KernelNatives.getInstalledFeatureDescriptor(i));
		}
		return features;
	}
}
