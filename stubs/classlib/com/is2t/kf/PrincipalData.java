// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package com.is2t.kf;

// The owner of a module, created by S3 without a constructor.
public final class PrincipalData {
	public char[][] data; // at offset 72: six fields

	private PrincipalData() {
	}
}
