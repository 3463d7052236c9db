// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package com.is2t.bon;

// thrown by the natives of ej.bon.Constants, which set its fields at offsets 88, 92 and 96
public class InvalidConstantError extends Error {
	private int errorCode;
	private String name;
	private String value;

	public InvalidConstantError() {
	}

	public String getMessage() {
		return "constant " + name + ": error " + errorCode + (value == null ? "" : ", value " + value);
	}
}
