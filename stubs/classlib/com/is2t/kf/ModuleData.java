// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package com.is2t.kf;

// Filled by KernelNatives.getData, which creates it without a constructor.
public final class ModuleData {
	public char[] name; // at offset 72
	public char[] version; // 76
	public PrincipalData owner; // 80
	public byte[] uid; // 84

	private ModuleData() {
	}
}
