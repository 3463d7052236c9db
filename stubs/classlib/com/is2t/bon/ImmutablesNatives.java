// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package com.is2t.bon;

public final class ImmutablesNatives {
	private ImmutablesNatives() {
	}

	public static native Object get(String id);
}
