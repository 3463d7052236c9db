package com.fenreren.hil;

/**
 * Told when S3 stops (added by a mock through S3Interface.addStopListener).
 */
public interface StopListener {

	void stop();
}
