// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package com.is2t.kf;

import ej.kf.Feature;
import ej.kf.Module;
import ej.kf.Proxy;

// The natives of Kernel & Features, bound by S3's KfNativesPool; S3 stops on them without a kernel.kf.
public final class KernelNatives {
	private KernelNatives() {
	}

	public static native boolean initialize();

	// fsd: the feature section descriptor, the index of the feature in S3 (-1: the kernel)
	public static native ModuleData getData(long fsd);

	public static native int getMaxNbInstalledFeatures();

	public static native long getInstalledFeatureDescriptor(int index);

	public static native long loadStaticFeatureByName(char[] name, int length);

	public static native long loadFeatureByIndex(long fsd, int index);

	public static native boolean canLoadDynamicFeature();

	public static native boolean checkKernelSignature(Object signature);

	public static native void linkToNative(Feature feature, long fsd);

	public static native void unlinkToNative(Feature feature);

	public static native Class<?> getEntryPointClass(Feature feature);

	public static native void setOwner(Object object, Feature owner);

	public static native Module getOwner(Object object);

	public static native Module getContextOwner();

	public static native void enter();

	public static native void exit();

	public static native void execClinitWrapper(Object object);

	public static native void kill(Feature feature);

	public static native Feature getNextStoppedFeatureToUpdate();

	public static native Object clone(Object object, Feature owner);

	public static native boolean areEquivalentSharedInterfaces(Class<?> si1, Class<?> si2);

	public static native boolean isSharedInterface(Class<?> c);

	public static native boolean isAPI(Class<?> c);

	public static native Class<?> getImplementedSharedInterface(Class<?> c, Class<?> topInterface);

	public static native Class<?> getTargetSharedInterface(Class<?> c, Class<?> topInterface, Feature target);

	public static native Proxy newAnonymousProxy(Object reference, Class<?> targetInterface);

	public static native void setStarted(Feature feature);

	public static native int getState(Feature feature);

	public static native int getCriticality(Feature feature);

	public static native void setCriticality(Feature feature, int criticality);
}
