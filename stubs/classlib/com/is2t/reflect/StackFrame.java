// Part of the replacement of the class library for simulated applications (outside code that cannot be had).
package com.is2t.reflect;

// with -stackFrameReification, S3 makes one of these a frame and fills its three fields itself
public class StackFrame {
	StackFrame next;
	StackFrame previous;
	Object context;

	private StackFrame() {
	}
}
