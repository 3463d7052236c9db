// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package com.is2t.vm.support.lang;

// the text of floats and doubles, made by S3
public final class SupportNumber {
	private SupportNumber() {
	}

	public static native String toStringFloat(float f);

	public static native String toStringDouble(double d);
}
