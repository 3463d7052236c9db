// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package com.is2t.kf;

import ej.kf.Feature;

// The natives that install (.fs3 transfer) and uninstall dynamic features, bound by S3's KfNativesPool.
public final class DynamicLoaderNatives {
	private DynamicLoaderNatives() {
	}

	public static native int openDynamicFeatureTransfer();

	public static native void transferDynamicFeature(int id, byte[] data, int length);

	// the descriptor of the feature loaded, -1 if it could not be loaded
	public static native long closeDynamicFeatureTransfer(int id);

	public static native boolean unloadDynamicFeature(Feature feature);
}
