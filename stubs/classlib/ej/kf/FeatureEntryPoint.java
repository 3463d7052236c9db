// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package ej.kf;

// The class named by entryPoint in the feature's .kf file implements it and has a public no-arg constructor.
public interface FeatureEntryPoint {
	void start();

	void stop();
}
